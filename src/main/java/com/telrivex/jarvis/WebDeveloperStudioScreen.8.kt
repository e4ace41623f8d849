package com.telrivex.jarvis

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val StudioPink = Color(0xFFF06292)
private val StudioGreen = Color(0xFF35D0A0)
private val StudioCodeBg = Color(0xFF0A0E1E)
private val StudioRed = Color(0xFFFF5252)

/** Live Preview mock-up with an error console underneath. */
@Composable
fun StudioErrorConsoleGolden() {
    // Fixed 220×430 dp mock-up; border and background share the 14 dp shape so the fill stays
    // inside the rounded outline.
    Column(
        Modifier
            .width(220.dp)
            .height(430.dp)
            .border(1.5.dp, StudioPink.copy(0.8f), RoundedCornerShape(14.dp))
            .background(StudioCodeBg, RoundedCornerShape(14.dp))
            .padding(8.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            StudioChipIcon("eye", StudioPink, Modifier.size(13.dp))
            Spacer(Modifier.width(4.dp))
            Text("Live Preview", color = textMain, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            // Weighted spacer takes the free row width, pushing both badges to the right edge.
            Spacer(Modifier.weight(1f))
            Text("● Live", color = StudioGreen, fontSize = 8.sp,
                modifier = Modifier
                    .border(1.dp, StudioGreen, RoundedCornerShape(8.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp))
            Spacer(Modifier.width(4.dp))
            // The count 2 is hard-coded and only matches the two messages listed below; change
            // both together.
            Text("⚠ 2", color = StudioRed, fontSize = 8.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .border(1.dp, StudioRed, RoundedCornerShape(8.dp))
                    .padding(horizontal = 5.dp, vertical = 2.dp))
        }
        Spacer(Modifier.height(6.dp))
        // Takes whatever height is left: 430 minus 16 dp padding, 6 + 4 dp spacers and the 96 dp
        // console leaves 308 dp, less the header row.
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(Color(0xFF101C3A), RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text("(website chal rahi hai)", color = textDim, fontSize = 9.sp)
        }
        Spacer(Modifier.height(4.dp))
        // error console strip
        Column(
            Modifier
                .fillMaxWidth()
                .height(96.dp)
                .verticalScroll(rememberScrollState())
                .background(Color(0xFF2A0A12), RoundedCornerShape(8.dp))
                .padding(6.dp),
        ) {
            // Background and padding sit after verticalScroll, so they scroll with the messages
            // rather than staying fixed in the 96 dp strip.
            listOf(
                "Uncaught ReferenceError: buyNow is not defined  (line 214)",
                "Failed to load resource: banner.png 404  (line 57)",
            ).forEach { e ->
                Text(e, color = Color(0xFFFF8A80), fontSize = 7.sp,
                    fontFamily = FontFamily.Monospace, lineHeight = 9.sp)
            }
            // The button is inside the scrolling column, so it scrolls out of view once the
            // messages grow past the strip height.
            Spacer(Modifier.height(4.dp))
            Text(
                "AI se theek karao",
                color = Color.White, fontSize = 8.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .background(StudioPink, RoundedCornerShape(6.dp))
                    .padding(horizontal = 8.dp, vertical = 3.dp)
            )
        }
    }
}
