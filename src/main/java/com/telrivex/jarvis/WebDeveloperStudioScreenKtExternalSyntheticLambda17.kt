/*
 * Binds the generate action to a no-argument function: a context, a coroutine scope, twelve UI
 * states and two throttle arrays are held here and handed to onGenerateClick on every call, in
 * constructor order.
 */
package com.telrivex.jarvis

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The two LongArray fields are kept by reference, so any slot written during one call is still
 * there on the next invocation of this same instance.
 */
class WebDeveloperStudioScreenKtExternalSyntheticLambda17(private val context: Context, private val scope: CoroutineScope, private val firstState: MutableState<*>, private val secondState: MutableState<*>, private val thirdState: MutableState<*>, private val fourthState: MutableState<*>, private val fifthState: MutableState<*>, private val streamThrottle: LongArray, private val previewThrottle: LongArray, private val sixthState: MutableState<*>, private val seventhState: MutableState<*>, private val eighthState: MutableState<*>, private val ninthState: MutableState<*>, private val tenthState: MutableState<*>, private val eleventhState: MutableState<*>, private val twelfthState: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? {
        return onGenerateClick(context, scope, firstState, secondState, thirdState, fourthState, fifthState, streamThrottle, previewThrottle, sixthState, seventhState, eighthState, ninthState, tenthState, eleventhState, twelfthState)
    }
}
