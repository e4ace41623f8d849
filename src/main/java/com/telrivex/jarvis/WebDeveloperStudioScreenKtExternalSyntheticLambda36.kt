/*
 * Defers the dropdown action: the six captured states, the scope and the context go to
 * onDropdownAction each time the function is invoked.
 */
package com.telrivex.jarvis

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class WebDeveloperStudioScreenKtExternalSyntheticLambda36(private val firstState: MutableState<*>, private val secondState: MutableState<*>, private val thirdState: MutableState<*>, private val scope: CoroutineScope, private val fourthState: MutableState<*>, private val context: Context, private val fifthState: MutableState<*>, private val sixthState: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? {
        // The same state objects are passed on every call.
        return onDropdownAction(firstState, secondState, thirdState, scope, fourthState, context, fifthState, sixthState)
    }
}
