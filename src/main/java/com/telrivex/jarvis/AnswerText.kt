/*
 * Renders the answer state as full-width 13sp text in a rounded box with a translucent purple
 * outline and a dark fill, and re-reads the state on each recomposition.
 */
package com.telrivex.jarvis

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.AnswerText(answer: MutableState<String>) {
	Text(
		text = answer.value,
		color = textMain,
		fontSize = 13.sp,
		modifier = Modifier
			.fillMaxWidth()
			.border(
				width = 1.dp,
				color = neonPurple.copy(alpha = 0.7f),
				shape = RoundedCornerShape(10.dp)
			)
			.background(
				color = Color(0xFF0B1226),
				shape = RoundedCornerShape(10.dp)
			)
			.padding(all = 10.dp)
	)
}
