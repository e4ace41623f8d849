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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val StudioPink = Color(0xFFF06292)
private val StudioGreen = Color(0xFF35D0A0)
private val StudioCodeBg = Color(0xFF0A0E1E)

/**
 * The preview draws fixed sample content: every label, colour and icon is a literal, and the "●
 * Live" badge is plain text.
 */
@Composable
private fun PreviewPane(modifier: Modifier = Modifier) {
    val pink = StudioPink
    Column(
        modifier
            .border(1.5.dp, pink.copy(alpha = 0.8f), RoundedCornerShape(14.dp))
            .background(StudioCodeBg, RoundedCornerShape(14.dp))
            .padding(8.dp),
    ) {
        // Header
        Row(verticalAlignment = Alignment.CenterVertically) {
            StudioChipIcon("eye", pink, Modifier.size(13.dp)); Spacer(Modifier.width(4.dp))
            Text("Live Preview", color = textMain, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            // The weighted spacer pushes the badge and the expand icon to the right edge of the
            // header.
            Spacer(Modifier.weight(1f))
            Text("● Live", modifier = Modifier.border(1.dp, StudioGreen, RoundedCornerShape(8.dp)).padding(horizontal = 6.dp, vertical = 2.dp), color = StudioGreen, fontSize = 8.sp)
            Spacer(Modifier.width(4.dp))
            StudioChipIcon("expand", textDim, Modifier.size(12.dp))
        }
        Spacer(Modifier.height(6.dp))
        // Browser chrome
        Column(
            Modifier.fillMaxWidth()
                .border(1.dp, neonPurple.copy(alpha = 0.7f), RoundedCornerShape(10.dp))
                .background(Color(0xFF070B18), RoundedCornerShape(10.dp)).padding(6.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Two Text calls with no spacer between them, so "NovaWave" reads as one word with
                // its second half in pink.
                Text("Nova", color = textMain, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                Text("Wave", color = pink, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                StudioChipIcon("dots", textDim, Modifier.size(9.dp))
            }
            Spacer(Modifier.height(4.dp))
            // Hero banner
            Box(
                Modifier.fillMaxWidth().height(190.dp)
                    .background(Brush.verticalGradient(listOf(Color(0xFF7B2FF7), Color(0xFF2E5BFF), Color(0xFF0B1226))), RoundedCornerShape(8.dp))
                    .padding(8.dp),
            ) {
                // Inside the Box the text column and the circle badge are aligned on their own, at
                // start and end, both centred vertically in the fixed 190 dp banner.
                Column(Modifier.align(Alignment.CenterStart)) {
                    Text("Welcome to", color = textMain, fontSize = 10.sp)
                    Text("NovaWave", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("Create • Share • Earn", color = textDim, fontSize = 8.sp)
                }
                Box(Modifier.align(Alignment.CenterEnd).size(26.dp).background(pink, CircleShape), contentAlignment = Alignment.Center) {
                    StudioChipIcon("run", Color.White, Modifier.size(12.dp))
                }
            }
            Spacer(Modifier.height(6.dp))
            // Cards
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                // Each Triple destructures as icon key, label and tint; weight(1f) splits the row
                // width equally among the three cards after the two 5 dp gaps.
                listOf(Triple("run", "Videos", pink), Triple("profile", "Community", neonCyan), Triple("layers", "Earning", neonPurple))
                    .forEach { (i, t, col) ->
                        Column(
                            Modifier.weight(1f).border(1.dp, col.copy(alpha = 0.7f), RoundedCornerShape(8.dp)).padding(vertical = 7.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            StudioChipIcon(i, col, Modifier.size(14.dp))
                            // maxLines = 1 keeps a long label such as "Community" from wrapping in
                            // a narrow card, so the cards stay the same height.
                            Text(t, color = textMain, fontSize = 8.sp, maxLines = 1)
                        }
                    }
            }
            Spacer(Modifier.height(6.dp))
            // Bottom navigation; the "doc" entry is drawn with the "layers" icon
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // Only "home" takes the accent colour, so it reads as the selected tab; the other
                // tabs share textDim except "doc".
                listOf("home" to StudioPink, "search" to textDim, "doc" to neonPurple, "bell" to textDim, "profile" to textDim).forEach { (i, c) ->
                    StudioChipIcon(if (i == "doc") "layers" else i, c, Modifier.size(12.dp))
                }
            }
        }
    }
}
