/*
 * Adapts micDisposableEffect to the (DisposableEffectScope) -> Any? shape that a disposable effect
 * supplies. The captured mic and four states go first, and the incoming scope goes last.
 */
package com.telrivex.jarvis

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

class WebDeveloperStudioScreenKtExternalSyntheticLambda69(private val mic: OneShotMic, private val firstState: MutableState<*>, private val secondState: MutableState<*>, private val thirdState: MutableState<*>, private val fourthState: MutableState<*>) : (DisposableEffectScope) -> Any? {
    override fun invoke(effectScope: DisposableEffectScope): Any? {
        return micDisposableEffect(mic, firstState, secondState, thirdState, fourthState, effectScope)
    }
}
