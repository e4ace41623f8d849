/*
 * Holds the project-switch action as a no-argument function. Calling it passes the scope, eight UI
 * states and the context to onProjectSwitch in the order they were captured.
 */
package com.telrivex.jarvis

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class WebDeveloperStudioScreenKtExternalSyntheticLambda42(private val scope: CoroutineScope, private val firstState: MutableState<*>, private val secondState: MutableState<*>, private val thirdState: MutableState<*>, private val fourthState: MutableState<*>, private val fifthState: MutableState<*>, private val sixthState: MutableState<*>, private val context: Context, private val seventhState: MutableState<*>, private val eighthState: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? {
        // Here the scope leads the argument list, and the order must match onProjectSwitch
        // exactly.
        return onProjectSwitch(scope, firstState, secondState, thirdState, fourthState, fifthState, sixthState, context, seventhState, eighthState)
    }
}
