package com.telrivex.jarvis

import android.content.Context
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import org.json.JSONArray
import org.json.JSONObject

private val StudioLineNo = Color(0xFF4A5470)

private fun studioLoad(ctx: Context): List<StudioProject> = try {
    val s = ctx.getSharedPreferences("webdev_store", Context.MODE_PRIVATE).getString("projects", "[]") ?: "[]"
    // Any parse failure makes the whole load return an empty list, and entries with blank html are
    // discarded.
    val array = JSONArray(s)
    (0 until array.length()).map { val obj = array.getJSONObject(it); StudioProject(obj.optString("name", "Website"), obj.optString("html", ""), obj.optLong("ts", 0L)) }.filter { it.html.isNotBlank() }
} catch (e: Exception) { emptyList() }

private fun studioSave(ctx: Context, projects: List<StudioProject>) {
    try {
        val array = JSONArray()
        // Only the first 20 projects are persisted, and the rest are silently dropped on every
        // save.
        projects.take(20).forEach { array.put(JSONObject().put("name", it.name).put("html", it.html).put("ts", it.ts)) }
        ctx.getSharedPreferences("webdev_store", Context.MODE_PRIVATE).edit().putString("projects", array.toString()).apply()
    } catch (e: Exception) { }
}

private fun stripFences(s: String): String {
    var t = s.trim()
    // The longer "```html" and "```HTML" prefixes are removed before plain "```", so the language
    // tag is not left behind as page text.
    if (t.startsWith("```")) t = t.removePrefix("```html").removePrefix("```HTML").removePrefix("```")
    if (t.endsWith("```")) t = t.removeSuffix("```")
    return t.trim()
}

private fun extractTag(s: String, tag: String): String {
    // The match is lazy and case-insensitive, and only the first matching tag is used. An absent
    // tag yields "".
    val re = Regex("<$tag[^>]*>([\\s\\S]*?)</$tag>", RegexOption.IGNORE_CASE)
    return re.find(s)?.groupValues?.get(1)?.trim() ?: ""
}

private fun studioWebView(c: Context, onError: (String) -> Unit): WebView = WebView(c).apply {
    settings.javaScriptEnabled = true
    webChromeClient = object : WebChromeClient() {
        override fun onConsoleMessage(m: ConsoleMessage): Boolean {
            // Only error-level console messages reach onError.
            if (m.messageLevel() == ConsoleMessage.MessageLevel.ERROR) onError(m.message() + "  (line " + m.lineNumber() + ")")
            // Returning true marks every message as handled.
            return true
        }
    }
}

private fun studioCodeAnnotated(code: String, tail: Boolean): AnnotatedString {
    val all = code.lines()
    val max = 300
    val truncated = all.size > max
    // While streaming (tail) the newest lines are shown, otherwise the first ones
    val shown = if (tail) all.takeLast(max) else all.take(max)
    // When tail-trimmed, numbering is offset so the shown lines keep their real positions. For
    // example, 350 lines give start 50, so the first shown line is numbered 51.
    val start = if (tail && truncated) all.size - max else 0
    return buildAnnotatedString {
        if (tail && truncated) {
            withStyle(SpanStyle(color = textDim)) {
                append("... AI abhi likh raha hai (naye lines neeche jood rahe hain)\n")
            }
        }
        shown.forEachIndexed { i, line ->
            withStyle(SpanStyle(color = StudioLineNo)) { append("${start + i + 1}  ") }
            append(highlightLine(line))
            append("\n")
        }
        if (!tail && truncated) {
            withStyle(SpanStyle(color = textDim)) {
                append("... aur ${all.size - max} lines - Edit Code mein poora dikhega.")
            }
        }
    }
}

@Composable
private fun StudioCodeText(code: String, tail: Boolean, modifier: Modifier = Modifier) {
    Column(modifier = modifier.verticalScroll(rememberScrollState())) {
        Text(text = studioCodeAnnotated(code, tail), fontSize = 6.5.sp, fontFamily = FontFamily.Monospace, lineHeight = 9.sp)
    }
}
