/*
 * Asks GeminiClient a coding question, writes the reply or error message into answer, and clears
 * busy in every outcome.
 */
package com.telrivex.jarvis

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException

internal suspend fun askDeveloper(q: String, answer: MutableState<String>, busy: MutableState<Boolean>) {
	try {
		answer.value = GeminiClient.generateReplyStream(
			"Coding question, answer briefly with a short code example: $q",
			emptyList(),
			null
		)
	} catch (e: CancellationException) {
		// Rethrown so that cancellation isn't shown as an error.
		throw e
	} catch (e: Exception) {
		answer.value = e.message ?: "Kuch gadbad hui."
	} finally {
		busy.value = false
	}
}
