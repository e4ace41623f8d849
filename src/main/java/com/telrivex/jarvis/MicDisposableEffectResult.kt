/*
 * Stops the captured mic when the owning DisposableEffect leaves composition or restarts.
 */
package com.telrivex.jarvis

import androidx.compose.runtime.DisposableEffectResult

class MicDisposableEffectResult(private val mic: OneShotMic) : DisposableEffectResult {
    override fun dispose() {
        mic.stop()
    }
}
