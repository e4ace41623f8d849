package com.telrivex.jarvis

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

class FeatureScreensLambda20 (
	private val enabled: Boolean,
	private val context: Context,
	private val picker: ManagedActivityResultLauncher<*, *>,
	private val selected: MutableState<String>,
	private val pending: MutableState<Boolean>,
	private val error: MutableState<String>
) : () -> Any? {
	/**
	 * Passes the captured values to launchImagePicker. The launcher is star-projected, so a
	 * launcher of any input or output type is accepted.
	 */
	override fun invoke(): Any? = launchImagePicker(enabled, context, picker, selected, pending, error)
}
