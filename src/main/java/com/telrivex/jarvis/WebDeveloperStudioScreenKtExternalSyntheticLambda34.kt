/*
 * Captures nine UI states, a coroutine scope and a context so the model action can run later as a
 * no-argument call to onModelAction.
 */
package com.telrivex.jarvis

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class WebDeveloperStudioScreenKtExternalSyntheticLambda34(private val firstState: MutableState<*>, private val secondState: MutableState<*>, private val thirdState: MutableState<*>, private val fourthState: MutableState<*>, private val scope: CoroutineScope, private val fifthState: MutableState<*>, private val context: Context, private val sixthState: MutableState<*>, private val seventhState: MutableState<*>, private val eighthState: MutableState<*>, private val ninthState: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? {
        // The compiler cannot catch two states passed in the wrong slot, so keep this list aligned
        // with onModelAction's parameters.
        return onModelAction(firstState, secondState, thirdState, fourthState, scope, fifthState, context, sixthState, seventhState, eighthState, ninthState)
    }
}
