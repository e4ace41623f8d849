package com.telrivex.jarvis

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// App-wide dark neon palette
val bgDark = Color(0xFF070B18)
val bgCard = Color(0xFF111A33)
val textMain = Color(0xFFF2F5FF)
val textDim = Color(0xFF9AA3C0)
val neonCyan = Color(0xFF00E5FF)
val neonPurple = Color(0xFFB388FF)
val red = Color(0xFFFF5C6C)

// Background of every full screen: deep navy fading into violet.
val appGradient = Brush.verticalGradient(listOf(bgDark, Color(0xFF10163A), Color(0xFF1C1240)))

// AI tools palette
val BgDeep = Color(0xFF060A17)
val BgMid = Color(0xFF121A3A)
val CardBorder = Color(0xFF2A3566)
val AccentBlue = Color(0xFF4F8CFF)
val AccentGreen = Color(0xFF3DDC97)
val AccentOrange = Color(0xFFFF9F43)
val OnDarkHint = Color(0xFF8C95B8)
val OnDarkText = Color(0xFFE8ECFF)
