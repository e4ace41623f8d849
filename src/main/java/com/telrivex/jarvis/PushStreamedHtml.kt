/*
 * Throttles streamed output before it reaches Compose state. Caller-owned LongArrays carry the
 * last push time, the last pushed length and the last preview time from one call to the next.
 */
package com.telrivex.jarvis

import androidx.compose.runtime.MutableState

internal suspend fun pushStreamedHtml(
    partialHtml: String, streamThrottle: LongArray, previewThrottle: LongArray,
    streamingCode: MutableState<String>, autoRun: MutableState<Boolean>,
    streamTick: MutableState<Int>,
) {
    // For example, with streamThrottle [1000, 200], a 450-char partialHtml arriving at 1500 has 250 new
    // chars after 500 ms, so nothing is pushed. At 520 chars, the length test passes.
    val now = System.currentTimeMillis()
    // Push the streamed text to the UI after 300 new chars or 900 ms, whichever comes first.
    if (partialHtml.length - streamThrottle[1] > 300 || now - streamThrottle[0] > 900) {
        streamThrottle[0] = now
        streamThrottle[1] = partialHtml.length.toLong()
        streamingCode.value = partialHtml
        // With auto-run on, refresh the live preview at most every 2.5 s once the page is large enough.
        if (autoRun.value && partialHtml.length > 1500 && now - previewThrottle[0] > 2500) {
            previewThrottle[0] = now
            streamTick.value += 1
        }
    }
}
