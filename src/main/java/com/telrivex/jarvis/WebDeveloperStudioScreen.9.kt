package com.telrivex.jarvis

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

private val StudioPink = Color(0xFFF06292)
private val StudioOrange = Color(0xFFFFB74D)

// Lightweight, regex-based syntax colouring: quoted strings, tag names,
// tag ends and attribute names each get their own colour.
private fun highlightLine(line: String): AnnotatedString {
    val pattern = Regex(
        """("[^"]*")|(</?[a-zA-Z!][a-zA-Z0-9-]*)|(/?>)|([a-zA-Z-]+=)"""
    )
    return buildAnnotatedString {
        var i = 0
        for (m in pattern.findAll(line)) {
            if (m.range.first > i) withStyle(SpanStyle(color = TextMain)) {
                append(line.substring(i, m.range.first))
            }
            // Strings match first, so tags inside quotes stay orange.
            val color = when {
                m.groups[1] != null -> StudioOrange
                m.groups[2] != null || m.groups[3] != null -> StudioPink
                else -> NeonCyan
            }
            withStyle(SpanStyle(color = color)) { append(m.value) }
            // range.last is inclusive.
            i = m.range.last + 1
        }
        if (i < line.length) withStyle(SpanStyle(color = TextMain)) {
            append(line.substring(i))
        }
    }
}

// Very small HTML re-indenter. Not a full formatter — just enough to make
// pasted HTML readable.
private fun tidyHtml(code: String): String {
    // Drop the existing indentation of a tag that starts a new line.
    val broken = code
        .replace(Regex(">\n\\s*<"), ">\n<")
    val out = StringBuilder()
    var depth = 0
    var blankRun = 0
    for (raw in broken.lines()) {
        val line = raw.trim()
        if (line.isEmpty()) {
            // Collapse runs of blank lines into a single one
            if (++blankRun <= 1) out.append("\n"); continue
        }
        blankRun = 0
        val closers = Regex("</").findAll(line).count()
        // The second alternative catches one-letter tags like "<p>", which the first misses
        // because it needs a non-slash character before ">".
        val openers = Regex("<[a-zA-Z][^>]*[^/]>|<[a-zA-Z]>").findAll(line).count()
        val selfClose = Regex("/>").findAll(line).count()
        val leadingClose = line.startsWith("</")
        // A line starting with "</" is printed one level out; depth itself changes only after
        // printing.
        val d = if (leadingClose) (depth - 1).coerceAtLeast(0) else depth
        out.append("  ".repeat(d)).append(line).append("\n")
        // For "<div><p>hi</p>": 2 openers, 1 closer, so depth rises by one. Stray closers never
        // push it below zero.
        depth = (depth + openers - closers - selfClose).coerceAtLeast(0)
    }
    return out.toString().trim()
}
