/*
 * Wraps the connect action as a no-argument function that holds ten UI states, a coroutine scope
 * and a context. Each call runs onConnectAction with them and returns its result.
 */
package com.telrivex.jarvis

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class WebDeveloperStudioScreenKtExternalSyntheticLambda31(private val firstState: MutableState<*>, private val secondState: MutableState<*>, private val scope: CoroutineScope, private val thirdState: MutableState<*>, private val fourthState: MutableState<*>, private val fifthState: MutableState<*>, private val sixthState: MutableState<*>, private val seventhState: MutableState<*>, private val eighthState: MutableState<*>, private val context: Context, private val ninthState: MutableState<*>, private val tenthState: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? {
        // The scope goes third and the context tenth. Because every state is MutableState<*>, a
        // swapped pair would still compile.
        return onConnectAction(firstState, secondState, scope, thirdState, fourthState, fifthState, sixthState, seventhState, eighthState, context, ninthState, tenthState)
    }
}
