package com.telrivex.jarvis

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun aiTransform(
    scope: CoroutineScope, current: MutableState<StudioProject?>, status: MutableState<String>,
    busy: MutableState<Boolean>, history: MutableState<List<String>>, hIndex: MutableState<Int>,
    projects: MutableState<List<StudioProject>>, context: Context,
    autoRun: MutableState<Boolean>, runTick: MutableState<Int>,
    instruction: String, label: String
) {
    val proj = current(current) ?: run { setStatus(status, "Pehle koi website banao ya kholo."); return }
    // Only one request runs at a time; busy is cleared in finally, including on failure and
    // cancellation.
    if (isBusy(busy)) return
    setBusy(busy, true); setStatus(status, "$label chal raha hai... (1-2 min)")
    // Reset before the call so the flag reflects only this request when it is checked afterwards.
    GeminiClient.studioUsedLite = false
    scope.launch {
        try {
            val r = GeminiClient.transformCodeFull(proj.html, instruction)
            // A reply without any '<' cannot be HTML and is reported as a failure.
            if (!r.contains("<")) throw Exception("$label abhi nahi ho paaya. Dobara try karo.")
            // Only replace the current code when the returned HTML is complete
            if (GeminiClient.looksCompleteHtml(r)) {
                pushHtml(current, history, hIndex, scope, projects, context, autoRun, runTick, r)
                setStatus(status, "$label ka naya code taiyaar. Preview mein check karo.")
            } else {
                setStatus(status, "$label ka code adhoora aaya. Purana code safe hai; dobara try karo.")
            }
            // Appends to whichever status was set just above, so it must stay after both branches.
            if (GeminiClient.studioUsedLite) setStatus(status, "${getStatus(status)} (Smart ki aaj ki limit khatam thi - Fast model se kiya.)")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            setStatus(status, e.message ?: "Kuch gadbad hui.")
        } finally { setBusy(busy, false) }
    }
}

private fun analyze(
    scope: CoroutineScope, current: MutableState<StudioProject?>, status: MutableState<String>,
    busy: MutableState<Boolean>, report: MutableState<String>
) {
    // With no project open, this returns before busy is set.
    val proj = current(current) ?: run { setStatus(status, "Pehle koi website banao ya kholo."); return }
    if (isBusy(busy)) return
    setBusy(busy, true); setStatus(status, "Code ki jaanch ho rahi hai...")
    // Cleared here so a fallback from an earlier request is not reported for this analysis.
    GeminiClient.studioUsedLite = false
    scope.launch {
        try {
            val r = GeminiClient.analyzeCode(proj.html)
            setReport(report, r)
            setStatus(status, "")
            if (GeminiClient.studioUsedLite) setStatus(status, "(Smart ki aaj ki limit khatam thi - Fast model se analyze kiya.)")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            setStatus(status, e.message ?: "Kuch gadbad hui.")
        } finally { setBusy(busy, false) }
    }
}

private fun exportHtml(context: Context, current: MutableState<StudioProject?>, status: MutableState<String>) {
    val proj = current(current) ?: run { setStatus(status, "Pehle koi website banao ya kholo."); return }
    try {
        val dir = File(context.cacheDir, "webexports"); dir.mkdirs()
        // File name: project name reduced to letters, digits and dashes
        val name = proj.name.filter { it.isLetterOrDigit() || it == ' ' }.trim().replace(' ', '-').ifBlank { "website" }
        val file = File(dir, "$name.html")
        file.writeText(proj.html)
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val share = Intent(Intent.ACTION_SEND).apply {
            type = "text/html"; putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the receiving app read the cached file through the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(share, "HTML file share/save karo"))
    } catch (e: Exception) {
        setStatus(status, "File export nahi ho paayi.")
    }
}

private fun saveDraft(
    draft: MutableState<String>, current: MutableState<StudioProject?>,
    history: MutableState<List<String>>, hIndex: MutableState<Int>,
    scope: CoroutineScope, projects: MutableState<List<StudioProject>>, context: Context,
    autoRun: MutableState<Boolean>, runTick: MutableState<Int>,
    showSaveDialog: MutableState<Boolean>, status: MutableState<String>
) {
    pushHtml(current, history, hIndex, scope, projects, context, autoRun, runTick, draftHtml(draft))
    setShowSaveDialog(showSaveDialog, false); setStatus(status, "Save ho gaya.")
}

private fun createNewProject(
    projects: MutableState<List<StudioProject>>, scope: CoroutineScope, context: Context,
    current: MutableState<StudioProject?>, history: MutableState<List<String>>,
    hIndex: MutableState<Int>, runTick: MutableState<Int>, showNewDialog: MutableState<Boolean>,
    status: MutableState<String>
) {
    val p = StudioProject(
        "Naya Project ${projects(projects).size + 1}",
        "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n<title>Naya Project</title>\n</head>\n<body>\n\n</body>\n</html>",
        System.currentTimeMillis()
    )
    // Newest first, keeping at most 20 projects
    setProjects(projects, (listOf(p) + projects(projects)).take(20)); persist(scope, projects, context)
    // A new project starts with a one-entry history, so there is nothing to undo.
    setCurrentProject(current, p); setHistory(history, listOf(p.html)); setHistoryIndex(hIndex, 0)
    setRunTick(runTick, getRunTick(runTick) + 1)
    setShowNewDialog(showNewDialog, false); setStatus(status, "Naya project ban gaya.")
}
