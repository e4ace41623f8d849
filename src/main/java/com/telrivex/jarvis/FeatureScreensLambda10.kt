package com.telrivex.jarvis

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class FeatureScreensLambda10 (
	private val onRetry: () -> Any?,
	private val isBusy: Boolean,
	private val onCancel: () -> Any?,
	private val isReady: Boolean,
	private val onSubmit: () -> Any?,
	private val answer: MutableState<String>,
	private val draft: MutableState<String>,
	private val status: MutableState<String>,
	private val history: MutableState<String>,
	private val error: MutableState<String>,
	private val progress: MutableState<String>,
	private val context: Context,
	private val scope: CoroutineScope,
	private val imageUrl: MutableState<String>,
	private val waitUntil: MutableState<Long>
) : (Any?) -> Any? {
	/**
	 * The argument is cast unchecked to LazyListScope, so any other value throws
	 * ClassCastException. The Boolean and lambda values are fixed at construction, while the
	 * MutableState fields stay shared with their owner.
	 */
	override fun invoke(reference: Any?): Any? = featureScreenContent(
		onRetry, isBusy, onCancel, isReady, onSubmit,
		answer, draft, status, history, error, progress,
		context, scope, imageUrl, waitUntil,
		reference as LazyListScope
	)
}
