package com.telrivex.jarvis

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val StudioPink = Color(0xFFF06292)
private val StudioOrange = Color(0xFFFFB74D)
private val StudioCodeBg = Color(0xFF0A0E1E)
private val StudioLineNo = Color(0xFF4A5470)

// Code editor pane: a header row, file tabs and numbered, highlighted lines of sample HTML.
@Composable
private fun EditorPane(modifier: Modifier = Modifier) {
    // Padding comes last in the chain, so it insets only the content. Border and background share
    // the 14.dp shape, so the fill follows the rounded outline.
    Column(
        modifier = modifier
            .border(1.5.dp, neonCyan.copy(0.7f), RoundedCornerShape(14.dp))
            .background(StudioCodeBg, RoundedCornerShape(14.dp))
            .padding(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            StudioChipIcon("code", neonCyan, modifier = Modifier.size(13.dp))
            Spacer(Modifier.width(4.dp))
            Text("Code Editor", color = textMain, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            // The weighted spacer takes the leftover width and pushes the copy and expand icons to
            // the right edge.
            Spacer(Modifier.weight(1f))
            StudioChipIcon("copy", textDim, modifier = Modifier.size(12.dp))
            Spacer(Modifier.width(6.dp))
            StudioChipIcon("expand", textDim, modifier = Modifier.size(12.dp))
        }
        Spacer(Modifier.height(6.dp))
        // Only index.html gets a filled background, which marks it as the open tab. These tabs are
        // plain Text with no click handling.
        Row(verticalAlignment = Alignment.Top) {
            Text(
                "index.html", color = Color.White, fontSize = 7.5.sp,
                fontFamily = FontFamily.Monospace,
                modifier = Modifier.background(Color(0xFF5B2EFF), RoundedCornerShape(6.dp))
                    .padding(horizontal = 6.dp, vertical = 3.dp)
            )
            Spacer(Modifier.width(3.dp))
            Text(
                "style.css", color = textDim, fontSize = 7.5.sp,
                fontFamily = FontFamily.Monospace,
                modifier = Modifier.border(1.dp, textDim.copy(0.5f), RoundedCornerShape(6.dp))
                    .padding(horizontal = 6.dp, vertical = 3.dp)
            )
            Spacer(Modifier.width(3.dp))
            Text(
                "script.js", color = textDim, fontSize = 7.5.sp,
                fontFamily = FontFamily.Monospace,
                modifier = Modifier.border(1.dp, textDim.copy(0.5f), RoundedCornerShape(6.dp))
                    .padding(horizontal = 6.dp, vertical = 3.dp)
            )
            Spacer(Modifier.width(3.dp))
            Text("+", color = textDim, fontSize = 8.sp, modifier = Modifier.padding(2.dp))
        }
        Spacer(Modifier.height(6.dp))
        // Long tags such as the viewport meta and the stylesheet link are split across several
        // entries. Each entry is one numbered row, so the split decides the displayed line count.
        val lines = listOf(
            codeLine(CS("<!DOCTYPE html>", neonPurple)),
            codeLine(CS("<html ", StudioPink), CS("lang", neonCyan), CS("=", textMain), CS("\"hi\"", StudioOrange), CS(">", StudioPink)),
            codeLine(CS("<head>", StudioPink)),
            codeLine(CS("  <meta ", StudioPink), CS("charset", neonCyan), CS("=", textMain), CS("\"UTF-8\"", StudioOrange), CS(">", StudioPink)),
            codeLine(CS("  <meta ", StudioPink), CS("name", neonCyan), CS("=", textMain), CS("\"viewport\"", StudioOrange)),
            codeLine(CS("      content", neonCyan), CS("=", textMain), CS("\"width=device-width,", StudioOrange)),
            codeLine(CS("      initial-scale=1.0\"", StudioOrange), CS(">", StudioPink)),
            codeLine(CS("  <title>", StudioPink), CS("NovaSite", textMain), CS("</title>", StudioPink)),
            codeLine(CS("  <link ", StudioPink), CS("rel", neonCyan), CS("=", textMain), CS("\"stylesheet\"", StudioOrange)),
            codeLine(CS("      href", neonCyan), CS("=", textMain), CS("\"style.css\"", StudioOrange), CS(">", StudioPink)),
            codeLine(CS("</head>", StudioPink)),
            codeLine(CS("<body>", StudioPink)),
            codeLine(CS("  <header ", StudioPink), CS("class", neonCyan), CS("=", textMain), CS("\"navbar\"", StudioOrange), CS(">", StudioPink)),
            codeLine(CS("    <div ", StudioPink), CS("class", neonCyan), CS("=", textMain), CS("\"logo\"", StudioOrange), CS(">", StudioPink), CS("NovaSite", textMain), CS("</div>", StudioPink)),
            codeLine(CS("    <nav>", StudioPink)),
            codeLine(CS("      <a ", StudioPink), CS("href", neonCyan), CS("=", textMain), CS("\"#\"", StudioOrange), CS(">", StudioPink), CS("Home", textMain), CS("</a>", StudioPink)),
            codeLine(CS("      <a ", StudioPink), CS("href", neonCyan), CS("=", textMain), CS("\"#\"", StudioOrange), CS(">", StudioPink), CS("Videos", textMain), CS("</a>", StudioPink)),
            codeLine(CS("      <a ", StudioPink), CS("href", neonCyan), CS("=", textMain), CS("\"#\"", StudioOrange), CS(">", StudioPink), CS("Earn", textMain), CS("</a>", StudioPink)),
            codeLine(CS("    </nav>", StudioPink)),
            codeLine(CS("  </header>", StudioPink)),
        )
        // Line numbers are 1-based positions in the list, so inserting or removing an entry
        // renumbers every line after it. The fixed 12.dp width keeps the code column at the same x
        // whether the number has one digit or two.
        lines.forEachIndexed { i, line ->
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    text = (i + 1).toString(),
                    color = StudioLineNo, fontSize = 6.5.sp, fontFamily = FontFamily.Monospace,
                    modifier = Modifier.width(12.dp)
                )
                // maxLines = 1 stops a long entry from wrapping onto a second row with no number
                // beside it.
                Text(
                    text = line, fontSize = 6.5.sp, fontFamily = FontFamily.Monospace,
                    maxLines = 1
                )
            }
            // The spacer also follows the last row, leaving the same 2.dp gap before the "...".
            Spacer(Modifier.height(2.dp))
        }
        // The trailing "..." has no line number, which marks the sample as cut off rather than
        // ending here.
        Text("...", color = StudioLineNo, fontSize = 7.sp, fontFamily = FontFamily.Monospace)
    }
}
