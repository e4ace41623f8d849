/*
 * Turns the preview action into a no-argument function that forwards its captured scope, context
 * and seven UI states to onPreviewAction.
 */
package com.telrivex.jarvis

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class WebDeveloperStudioScreenKtExternalSyntheticLambda2(private val firstState: MutableState<*>, private val scope: CoroutineScope, private val context: Context, private val secondState: MutableState<*>, private val thirdState: MutableState<*>, private val fourthState: MutableState<*>, private val fifthState: MutableState<*>, private val sixthState: MutableState<*>, private val seventhState: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? {
        // Arguments pass through in exactly the constructor order, so a reordered constructor must
        // be mirrored here.
        return onPreviewAction(firstState, scope, context, secondState, thirdState, fourthState, fifthState, sixthState, seventhState)
    }
}
