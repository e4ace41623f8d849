/*
 * Packages a mic click as a no-argument function that passes its captured mic, context, launcher
 * and three states to onMicClick.
 */
package com.telrivex.jarvis

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

class WebDeveloperStudioScreenKtExternalSyntheticLambda14(private val mic: OneShotMic, private val context: Context, private val launcher: ManagedActivityResultLauncher<*, *>, private val firstState: MutableState<*>, private val secondState: MutableState<*>, private val thirdState: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? {
        // The result of onMicClick is returned unchanged to whoever invokes this function.
        return onMicClick(mic, context, launcher, firstState, secondState, thirdState)
    }
}
