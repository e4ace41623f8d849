package com.telrivex.jarvis

import android.content.Context
import androidx.compose.runtime.MutableState

class FeatureScreensLambda15 (
	private val enabled: Boolean,
	private val context: Context,
	private val message: String,
	private val input: MutableState<String>,
	private val output: MutableState<String>,
	private val busy: MutableState<Boolean>
) : () -> Any? {
	/**
	 * Passes the captured values to runAction unchanged. enabled and message are fixed when this
	 * object is built.
	 */
	override fun invoke(): Any? = runAction(enabled, context, message, input, output, busy)
}
