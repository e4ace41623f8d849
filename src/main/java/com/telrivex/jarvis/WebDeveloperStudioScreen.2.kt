package com.telrivex.jarvis

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun StudioChip(icon: String, label: String, color: Color, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so its size bounds the bordered box; border precedes
    // background, so the fill shares the 12dp rounded shape, and padding keeps content inside the
    // edge.
    Row(
        modifier = modifier
            .border(1.5.dp, color.copy(alpha = 0.9f), RoundedCornerShape(12.dp))
            .background(Color(0xFF0B1226), RoundedCornerShape(12.dp))
            .padding(horizontal = 3.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        StudioChipIcon(icon, color, Modifier.size(10.dp))
        Spacer(Modifier.width(2.dp))
        // One line only, so a long label is cut off instead of making the chip taller.
        Text(
            label,
            color = color,
            fontSize = 7.2.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

// Helper for colored code lines: each span is appended in its own color
private fun codeLine(vararg spans: CS): AnnotatedString = buildAnnotatedString {
    // Spans are appended in the order given; with no spans the result is an empty string.
    for (cs in spans) {
        withStyle(SpanStyle(color = cs.c)) {
            append(cs.t)
        }
    }
}

@Composable
private fun AiTile(icon: String, title: String, caption: String, color: Color, modifier: Modifier = Modifier) {
    // Same layering as StudioChip: caller's modifier outermost, then border, shape-matched fill,
    // inner padding.
    Column(
        modifier = modifier
            .border(1.5.dp, color.copy(alpha = 0.9f), RoundedCornerShape(12.dp))
            .background(Color(0xFF0B1226), RoundedCornerShape(12.dp))
            .padding(horizontal = 3.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        StudioChipIcon(icon, color, Modifier.size(15.dp))
        Spacer(Modifier.height(4.dp))
        Text(
            title,
            color = TextMain,
            fontSize = 7.8.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 2
        )
        Spacer(Modifier.height(2.dp))
        // With 7sp line height and four lines at most, the caption adds no more than about 28sp of
        // height.
        Text(
            caption,
            color = TextDim,
            fontSize = 5.8.sp,
            textAlign = TextAlign.Center,
            lineHeight = 7.sp,
            maxLines = 4
        )
    }
}
