/*
 * Pairs a string with a Compose Color, with data-class equality.
 */
package com.telrivex.jarvis

import androidx.compose.ui.graphics.Color

internal data class CS(val t: String, val c: Color)
