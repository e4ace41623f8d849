package com.telrivex.jarvis

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Generates an image for the trimmed prompt. The prompt is translated by Gemini
// first when it is available; if translation fails the original text is used.
private fun imageGenGenerate(
    scope: CoroutineScope,
    prompt: MutableState<String>,
    busy: MutableState<Boolean>,
    status: MutableState<String>,
    waitUntilMs: MutableState<Long>,
    bitmap: MutableState<Bitmap?>
) {
    val text = prompt.value.trim()
    // Ignores taps while a request runs and blank prompts; busy is set before launch, so a second
    // quick tap returns here.
    if (busy.value || text.isEmpty()) return
    busy.value = true
    status.value = "Ban rahi hai... (30-60 second lag sakte hain)"
    scope.launch {
        try {
            val textToRender =
                try {
                    if (GeminiClient.available) {
                        GeminiClient.translatePrompt(text)
                    } else {
                        text
                    }
                } catch (e: CancellationException) {
                    // Rethrown so cancelling the scope stops the coroutine instead of being
                    // treated as a failed translation and continuing with the original text.
                    throw e
                } catch (e: Exception) {
                    text
                }
            val url =
                "https://image.pollinations.ai/prompt/" +
                    Uri.encode(textToRender) +
                    "?width=768&height=768&nologo=false"
            val bmp =
                withContext(Dispatchers.IO) {
                    loadPollinationsBitmap(url, waitUntilMs)
                }
            // The previous image is replaced only on success; on any error it stays shown.
            bitmap.value = bmp
            status.value = ""
        } catch (e: CancellationException) {
            // Rethrown for the same reason; the finally block still clears busy.
            throw e
        } catch (e: ImgException) {
            // ImgException carries a user-facing message; the fallback covers a null one.
            status.value = e.message ?: "Kuch gadbad hui."
        } catch (e: Exception) {
            status.value = "Network nahi chal raha. Internet check karo."
        } finally {
            busy.value = false
        }
    }
}

// -------- Tasks --------
private fun tasksSetText(s: MutableState<String>, v: String) {
    s.value = v
}

// -------- Memory --------
private fun memorySetText(s: MutableState<String>, v: String) {
    s.value = v
}

// -------- Files --------
private fun filesSetText(s: MutableState<String>, v: String) {
    s.value = v
}

// -------- Web --------
private fun webSetText(s: MutableState<String>, v: String) {
    s.value = v
}

private fun webSetText2(s: MutableState<String>, v: String) {
    s.value = v
}

// -------- Developer --------
private fun developerSetText(s: MutableState<String>, v: String) {
    s.value = v
}

private fun developerSetText2(s: MutableState<String>, v: String) {
    s.value = v
}

// -------- Automation state --------
private fun automationSetText(s: MutableState<String>, v: String) {
    s.value = v
}

private fun automationSetText2(s: MutableState<String>, v: String) {
    s.value = v
}

private fun automationSetText3(s: MutableState<String>, v: String) {
    s.value = v
}

private fun automationSetText4(s: MutableState<String>, v: String) {
    s.value = v
}

private fun automationSetText5(s: MutableState<String>, v: String) {
    s.value = v
}

private fun automationSetText6(s: MutableState<String>, v: String) {
    s.value = v
}

// -------- AI Tools state --------
private fun aiToolsSetText(s: MutableState<String>, v: String) {
    s.value = v
}

private fun aiToolsSetText2(s: MutableState<String>, v: String) {
    s.value = v
}

private fun aiToolsSetText3(s: MutableState<String>, v: String) {
    s.value = v
}

private fun aiToolsSetText4(s: MutableState<String>, v: String) {
    s.value = v
}

private fun aiToolsSetBitmap(s: MutableState<Bitmap?>, v: Bitmap?) {
    s.value = v
}

private fun aiToolsSetText5(s: MutableState<String>, v: String) {
    s.value = v
}

private fun aiToolsSetText6(s: MutableState<String>, v: String) {
    s.value = v
}

// -------- Image generator state --------
private fun imageGenSetPrompt(s: MutableState<String>, v: String) {
    s.value = v
}

private fun imageGenSetStatus(s: MutableState<String>, v: String) {
    s.value = v
}

private fun imageGenSetBitmap(s: MutableState<Bitmap?>, v: Bitmap?) {
    s.value = v
}
