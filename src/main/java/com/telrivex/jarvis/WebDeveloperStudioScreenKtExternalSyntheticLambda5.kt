/*
 * Binds one StudioProject to a click, so each project needs its own instance. Each call hands that
 * project, the scope, the context and two states to onProjectClick.
 */
package com.telrivex.jarvis

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class WebDeveloperStudioScreenKtExternalSyntheticLambda5(private val project: StudioProject, private val firstState: MutableState<*>, private val scope: CoroutineScope, private val context: Context, private val secondState: MutableState<*>, private val thirdState: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? {
        return onProjectClick(project, firstState, scope, context, secondState, thirdState)
    }
}
