package com.telrivex.jarvis

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The generate routine asks the model for a full website, stores the result in the
// project list and history, and updates the status text.

private fun studioScreenRealGenerate(
    context: Context,
    scope: CoroutineScope,
    input: MutableState<String>,
    busy: MutableState<Boolean>,
    status: MutableState<String>,
    streamingCode: MutableState<String?>,
    streamLog: MutableState<List<String>>,
    streamThrottle: LongArray,
    previewThrottle: LongArray,
    autoRun: MutableState<Boolean>,
    streamTick: MutableState<Int>,
    projects: MutableState<List<StudioProject>>,
    current: MutableState<StudioProject?>,
    history: MutableState<List<String>>,
    hIndex: MutableState<Int>,
    runTickState: MutableState<Int>,
) {
    val req = input.value.trim()
    if (busy.value) return
    if (req.isEmpty()) { status.value = "Pehle apna idea likho ya bolo."; return }
    // Busy is set before launching, so a second tap is rejected by the check above.
    busy.value = true
    status.value = PersonaGender.say(PersonaGender.isGirl(context), "Poora code likh rahi hoon... (1-2 min lag sakte hain)", "Poora code likh raha hoon... (1-2 min lag sakte hain)")
    streamingCode.value = ""
    streamLog.value = emptyList()
    // Reset so the notice below reflects only this run.
    GeminiClient.studioUsedLite = false
    scope.launch {
        try {
            val html = GeminiClient.generateWebsiteFull(req, {
                status.value = PersonaGender.say(PersonaGender.isGirl(context), "Code likh rahi hoon... (${it} likh diye)", "Code likh raha hoon... (${it} likh diye)")
            }) { partial ->
                // Throttle the streamed code display and the live preview refresh
                val now = System.currentTimeMillis()
                // Streamed code is shown at most every 120 ms; partials arriving in between are
                // skipped.
                if (now - streamThrottle[0] > 120) {
                    streamThrottle[0] = now
                    streamingCode.value = partial
                }
                // The live preview refreshes at most every 1.5 s, and only when auto-run is on.
                if (autoRun.value && now - previewThrottle[0] > 1500) {
                    previewThrottle[0] = now
                    streamTick.value = streamTick.value + 1
                }
            }
            // A result with no "<" is a failure; its message reaches status through the catch.
            if (!html.contains("<")) throw Exception("Website nahi ban paayi. Dobara try karo.")
            val proj = StudioProject(title = req.replace("\n", " ").take(28).trim(), html = html, createdAt = System.currentTimeMillis())
            // Newest project first; the list keeps at most 20, dropping the oldest.
            val newList = (listOf(proj) + projects.value).take(20)
            projects.value = newList
            studioScreenRealPersist(scope, projects, context)
            current.value = proj
            // Undo history restarts with just this version.
            history.value = listOf(proj.html)
            hIndex.value = 0
            runTickState.value = runTickState.value + 1
            status.value = if (GeminiClient.looksCompleteHtml(html)) "Website ban gayi! Live Preview mein dekho."
                else "Code bahut bada tha, poora nahi bana. Dobara Generate dabao ya idea thoda chhota karo."
            if (GeminiClient.studioUsedLite) {
                status.value = status.value + " (Smart model ki aaj ki limit khatam thi - Fast model se banayi.)"
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine actually stops instead of showing its
            // message as status text.
            if (e is CancellationException) throw e
            status.value = e.message ?: "Kuch gadbad hui."
        } finally {
            // Runs on success, failure or cancel, so the screen never stays busy.
            busy.value = false
            streamingCode.value = null
        }
    }
}
