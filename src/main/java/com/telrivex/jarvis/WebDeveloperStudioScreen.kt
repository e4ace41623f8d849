/*
 * Builds a Compose web-developer studio in two forms: a static mock-up of editor, preview, tool
 * chips and AI tiles, and a working screen where a typed or spoken idea is sent to GeminiClient,
 * streamed into a code pane and rendered in a WebView whose console errors are collected. The
 * working screen keeps its state in remembered MutableState holders and passes the same holders to
 * action classes or direct calls, whose top-level functions read and write them. Most code changes
 * go through pushHtml, which trims and extends a capped undo history, changes the open project's
 * html in place, saves the project list to SharedPreferences on the IO dispatcher and, with
 * auto-run on, bumps previewVersion. The WebView reloads only when updateStudioPreview sees a new
 * key, taken from streamVersion while code streams and from previewVersion otherwise. tidyHtml and
 * highlightLine do their formatting and colouring locally with regular expressions.
 */
package com.telrivex.jarvis

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Colours are ARGB hex literals with full alpha; StudioCodeBg sits behind every code and preview
 * pane and StudioLineNo colours line numbers and notices.
 */
private val StudioPink = Color(0xFFF06292)
private val StudioOrange = Color(0xFFFFB74D)
private val StudioGreen = Color(0xFF35D0A0)
private val StudioBlue = Color(0xFF64B5F6)
private val StudioCodeBg = Color(0xFF0A0E1E)
private val StudioRed = Color(0xFFFF5252)
private val StudioLineNo = Color(0xFF4A5470)
private val DevPurple = Color(0xFFB39DDB)

// Draws the named studio icon on a canvas; unknown names draw nothing.
@Composable
private fun StudioChipIcon(
    icon: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // All coordinates are fractions of the canvas, so icons scale with the size the caller passes;
    // x uses the width and y the height while radii use only the width, so a non-square canvas
    // stretches lines but not circles.
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        // Line width is a tenth of the canvas width, so a canvas 40 px wide strokes 4 px lines;
        // some shapes scale it further, such as the wrench shaft at 1.3 times.
        val stroke = w * 0.10f
        val c = color
        // Branches that pass a Stroke style draw outlines; those that call drawPath or drawCircle
        // with no style, such as run and the dots, fill the shape.
        when (icon) {
            "grid" -> listOf(
                Offset(w * 0.16f, h * 0.16f), Offset(w * 0.56f, h * 0.16f),
                Offset(w * 0.16f, h * 0.56f), Offset(w * 0.56f, h * 0.56f),
            ).forEach { p ->
                drawRoundRect(c, p, Size(w * 0.28f, h * 0.28f), CornerRadius(w * 0.05f), style = Stroke(stroke * 0.8f))
            }

            "layers" -> {
                // diamond + two stacked layers
                val d = Path().apply {
                    // Four points at top, right, bottom and left make the diamond, with its bottom
                    // at 0.48 of the height so the two chevrons below start just under it.
                    moveTo(w * 0.5f, h * 0.12f); lineTo(w * 0.9f, h * 0.3f)
                    lineTo(w * 0.5f, h * 0.48f); lineTo(w * 0.1f, h * 0.3f); close()
                }
                drawPath(d, c, style = Stroke(stroke, join = StrokeJoin.Round))
                // Each chevron is an open three-point path, so round caps finish its two loose
                // ends; the second sits 0.18 of the height lower than the first.
                val l1 = Path().apply { moveTo(w * 0.1f, h * 0.52f); lineTo(w * 0.5f, h * 0.7f); lineTo(w * 0.9f, h * 0.52f) }
                drawPath(l1, c, style = Stroke(stroke, cap = StrokeCap.Round))
                val l2 = Path().apply { moveTo(w * 0.1f, h * 0.7f); lineTo(w * 0.5f, h * 0.88f); lineTo(w * 0.9f, h * 0.7f) }
                drawPath(l2, c, style = Stroke(stroke, cap = StrokeCap.Round))
            }

            "search" -> {
                // The lens is centred at 0.42 with radius 0.28, so its edge on the diagonal lies
                // near 0.62; the handle starts at 0.64, just outside it.
                drawCircle(c, radius = w * 0.28f, center = Offset(w * 0.42f, h * 0.42f), style = Stroke(stroke))
                drawLine(c, Offset(w * 0.64f, h * 0.64f), Offset(w * 0.88f, h * 0.88f), stroke, StrokeCap.Round)
            }

            "analyze" -> {
                // pulse / chart line
                drawLine(c, Offset(w * 0.1f, h * 0.82f), Offset(w * 0.34f, h * 0.55f), stroke, StrokeCap.Round)
                drawLine(c, Offset(w * 0.34f, h * 0.55f), Offset(w * 0.58f, h * 0.72f), stroke, StrokeCap.Round)
                drawLine(c, Offset(w * 0.58f, h * 0.72f), Offset(w * 0.9f, h * 0.2f), stroke, StrokeCap.Round)
                // A filled dot marks the top-right end of the chart line.
                drawCircle(c, radius = stroke * 0.8f, center = Offset(w * 0.9f, h * 0.2f))
            }

            "palette" -> {
                // The outline circle has radius 0.36 of the width; the three smaller filled dots
                // sit inside it.
                drawCircle(c, radius = w * 0.36f, center = Offset(w * 0.5f, h * 0.5f), style = Stroke(stroke))
                drawCircle(c, radius = stroke * 0.6f, center = Offset(w * 0.36f, h * 0.38f))
                drawCircle(c, radius = stroke * 0.6f, center = Offset(w * 0.56f, h * 0.3f))
                drawCircle(c, radius = stroke * 0.6f, center = Offset(w * 0.38f, h * 0.6f))
            }

            "wrench" -> {
                drawCircle(c, radius = w * 0.14f, center = Offset(w * 0.28f, h * 0.28f), style = Stroke(stroke))
                // The shaft starts near the ring's edge on the diagonal, about 0.28 plus 0.14
                // times 0.71, and is 1.3 times thicker than the ring, ending in a filled knob.
                drawLine(c, Offset(w * 0.38f, h * 0.38f), Offset(w * 0.78f, h * 0.78f), stroke * 1.3f, StrokeCap.Round)
                drawCircle(c, radius = w * 0.07f, center = Offset(w * 0.78f, h * 0.78f))
            }

            "profile" -> {
                drawCircle(c, radius = w * 0.16f, center = Offset(w * 0.5f, h * 0.3f), style = Stroke(stroke))
                // Angles in drawArc run clockwise from three o'clock, so a start of 180 with a
                // sweep of 180 traces the upper half of the oval: the shoulders under the head.
                drawArc(c, 180f, 180f, false, Offset(w * 0.18f, h * 0.52f), Size(w * 0.64f, h * 0.4f), style = Stroke(stroke))
            }

            "uparrow" -> {
                // The shaft rises from 0.84 to 0.18 of the height, just below the head's tip at
                // 0.14, so the round cap meets the chevron.
                drawLine(c, Offset(w * 0.5f, h * 0.84f), Offset(w * 0.5f, h * 0.18f), stroke * 1.2f, StrokeCap.Round)
                val head = Path().apply {
                    moveTo(w * 0.2f, h * 0.42f); lineTo(w * 0.5f, h * 0.14f); lineTo(w * 0.8f, h * 0.42f)
                }
                drawPath(head, c, style = Stroke(stroke * 1.2f, cap = StrokeCap.Round))
            }

            "eye" -> {
                val eye = Path().apply {
                    moveTo(w * 0.08f, h * 0.5f)
                    // Two cubic curves share both end points, the first bulging up and the second
                    // down, giving a closed almond outline; the filled circle is the pupil.
                    cubicTo(w * 0.28f, h * 0.16f, w * 0.72f, h * 0.16f, w * 0.92f, h * 0.5f)
                    cubicTo(w * 0.72f, h * 0.84f, w * 0.28f, h * 0.84f, w * 0.08f, h * 0.5f)
                }
                drawPath(eye, c, style = Stroke(stroke))
                drawCircle(c, radius = w * 0.12f, center = Offset(w * 0.5f, h * 0.5f))
            }

            "run" -> {
                val tri = Path().apply {
                    // Closing the triangle and drawing it with no stroke style fills it, giving a
                    // solid play shape.
                    moveTo(w * 0.26f, h * 0.16f); lineTo(w * 0.82f, h * 0.5f); lineTo(w * 0.26f, h * 0.84f); close()
                }
                drawPath(tri, c)
            }

            "bell" -> {
                // As in the profile icon, the 180 to 360 degree arc is the upper half, here the
                // bell dome over a full-width rim line and a clapper dot.
                drawArc(c, 180f, 180f, false, Offset(w * 0.2f, h * 0.18f), Size(w * 0.6f, h * 0.5f), style = Stroke(stroke))
                drawLine(c, Offset(w * 0.14f, h * 0.68f), Offset(w * 0.86f, h * 0.68f), stroke, StrokeCap.Round)
                drawCircle(c, radius = stroke, center = Offset(w * 0.5f, h * 0.8f))
            }

            "code" -> {
                // Two mirrored chevrons, each left open and drawn with round caps.
                val l = Path().apply { moveTo(w * 0.34f, h * 0.24f); lineTo(w * 0.1f, h * 0.5f); lineTo(w * 0.34f, h * 0.76f) }
                drawPath(l, c, style = Stroke(stroke, cap = StrokeCap.Round))
                val r = Path().apply { moveTo(w * 0.66f, h * 0.24f); lineTo(w * 0.9f, h * 0.5f); lineTo(w * 0.66f, h * 0.76f) }
                drawPath(r, c, style = Stroke(stroke, cap = StrokeCap.Round))
            }

            "copy" -> {
                // Two equal rounded squares, one shifted up and right of the other, overlap so
                // both outlines show.
                drawRoundRect(c, Offset(w * 0.26f, h * 0.12f), Size(w * 0.58f, h * 0.58f), CornerRadius(w * 0.08f), style = Stroke(stroke))
                drawRoundRect(c, Offset(w * 0.12f, h * 0.3f), Size(w * 0.58f, h * 0.58f), CornerRadius(w * 0.08f), style = Stroke(stroke))
            }

            "dots" -> listOf(0.24f, 0.5f, 0.76f).forEach { y -> drawCircle(c, radius = stroke * 0.8f, center = Offset(w * 0.5f, h * y)) }

            "edit" -> {
                // A rounded square with a single diagonal stroke inside it.
                drawRoundRect(c, Offset(w * 0.14f, h * 0.14f), Size(w * 0.72f, h * 0.72f), CornerRadius(w * 0.12f), style = Stroke(stroke))
                drawLine(c, Offset(w * 0.32f, h * 0.68f), Offset(w * 0.62f, h * 0.38f), stroke, StrokeCap.Round)
            }

            "home" -> {
                // One closed path traces the whole house outline, with
                // eaves overhanging the walls by 0.12 of the width on each side.
                val house = Path().apply {
                    moveTo(w * 0.5f, h * 0.12f)
                    lineTo(w * 0.9f, h * 0.46f)
                    lineTo(w * 0.78f, h * 0.46f)
                    lineTo(w * 0.78f, h * 0.86f)
                    lineTo(w * 0.22f, h * 0.86f)
                    lineTo(w * 0.22f, h * 0.46f)
                    lineTo(w * 0.1f, h * 0.46f)
                    close()
                }
                drawPath(house, c, style = Stroke(stroke, join = StrokeJoin.Round))
            }
            "tools" -> {
                drawLine(c, Offset(w * 0.2f, h * 0.8f), Offset(w * 0.72f, h * 0.28f), stroke, StrokeCap.Round) // handle
                drawCircle(c, radius = w * 0.12f, center = Offset(w * 0.24f, h * 0.24f), style = Stroke(stroke))  // head
                drawLine(c, Offset(w * 0.6f, h * 0.76f), Offset(w * 0.82f, h * 0.54f), stroke, StrokeCap.Round)
            }
            "undo" -> {
                // The arc starts at 30 degrees and sweeps 290, leaving a 70 degree gap around
                // three o'clock; the filled triangle at the left edge is the arrow head.
                drawArc(c, 30f, 290f, false, Offset(w * 0.12f, h * 0.18f), Size(w * 0.72f, h * 0.72f), style = Stroke(stroke, cap = StrokeCap.Round))
                val head = Path().apply { moveTo(w * 0.1f, h * 0.3f); lineTo(w * 0.1f, h * 0.6f); lineTo(w * 0.36f, h * 0.5f); close() }
                drawPath(head, c)
            }
            "redo" -> {
                // Mirror of undo: starting at 220 leaves the gap from 150 to 220 degrees on the
                // left, and the filled head moves to the right edge.
                drawArc(c, 220f, 290f, false, Offset(w * 0.16f, h * 0.18f), Size(w * 0.72f, h * 0.72f), style = Stroke(stroke, cap = StrokeCap.Round))
                val head = Path().apply { moveTo(w * 0.9f, h * 0.3f); lineTo(w * 0.9f, h * 0.6f); lineTo(w * 0.64f, h * 0.5f); close() }
                drawPath(head, c)
            }
            "send" -> {
                // Four points form a closed dart whose tip points to the upper right; round joins
                // soften its corners.
                val p = Path().apply { moveTo(w * 0.14f, h * 0.5f); lineTo(w * 0.86f, h * 0.14f); lineTo(w * 0.6f, h * 0.86f); lineTo(w * 0.46f, h * 0.58f); close() }
                drawPath(p, c, style = Stroke(stroke, join = StrokeJoin.Round))
            }
            "align" -> {
                // three horizontal lines with offset dots = alignment tool
                listOf(0.26f, 0.5f, 0.74f).forEachIndexed { i, y ->
                    drawLine(c, Offset(w * 0.12f, h * y), Offset(w * 0.88f, h * y), stroke, StrokeCap.Round)
                    // Dot positions alternate by index: rows 0 and 2 put theirs at 0.38 of the
                    // width, row 1 at 0.62.
                    val dx = if (i % 2 == 0) w * 0.38f else w * 0.62f
                    drawCircle(c, radius = stroke * 1.2f, center = Offset(dx, h * y))
                }
            }
            "expand" -> {
                // two outward corner arrows
                drawLine(c, Offset(w * 0.55f, h * 0.1f), Offset(w * 0.9f, h * 0.1f), stroke)
                // Each corner gets a horizontal and a vertical edge meeting at the corner point
                // plus a round-capped diagonal running inward from it, once at top-right and once
                // at bottom-left.
                drawLine(c, Offset(w * 0.9f, h * 0.1f), Offset(w * 0.9f, h * 0.45f), stroke)
                drawLine(c, Offset(w * 0.9f, h * 0.1f), Offset(w * 0.55f, h * 0.45f), stroke, StrokeCap.Round)
                drawLine(c, Offset(w * 0.45f, h * 0.9f), Offset(w * 0.1f, h * 0.9f), stroke)
                drawLine(c, Offset(w * 0.1f, h * 0.9f), Offset(w * 0.1f, h * 0.55f), stroke)
                drawLine(c, Offset(w * 0.1f, h * 0.9f), Offset(w * 0.45f, h * 0.55f), stroke, StrokeCap.Round)
            }
        }
    }
}

/**
 * A bordered row holding a 10 dp icon and a one-line label in the same colour; callers supply
 * width, weight and clickable through modifier, and since those come first in the chain the whole
 * chip, border included, takes the tap.
 */
@Composable
private fun StudioChip(icon: String, label: String, color: Color, modifier: Modifier = Modifier) {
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
    // The colour applies only inside withStyle, so each piece's text is appended with its own c as
    // colour and nothing carries over to the next; no arguments give an empty string.
    for (cs in spans) {
        withStyle(SpanStyle(color = cs.c)) {
            append(cs.t)
        }
    }
}

/**
 * Taller form of StudioChip: a 15 dp icon over a bold centred title capped at two lines and a
 * smaller dim caption capped at four.
 */
@Composable
private fun AiTile(icon: String, title: String, caption: String, color: Color, modifier: Modifier = Modifier) {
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
            color = textMain,
            fontSize = 7.8.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 2
        )
        Spacer(Modifier.height(2.dp))
        Text(
            caption,
            color = textDim,
            fontSize = 5.8.sp,
            textAlign = TextAlign.Center,
            lineHeight = 7.sp,
            maxLines = 4
        )
    }
}

// Code editor pane: a header row, file tabs and numbered, highlighted lines of sample HTML.
@Composable
private fun EditorPane(modifier: Modifier = Modifier) {
    // Purely visual: the tabs, the copy and expand icons and the code lines have no click handlers
    // and show fixed sample text.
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
            Spacer(Modifier.weight(1f))
            StudioChipIcon("copy", textDim, modifier = Modifier.size(12.dp))
            Spacer(Modifier.width(6.dp))
            StudioChipIcon("expand", textDim, modifier = Modifier.size(12.dp))
        }
        Spacer(Modifier.height(6.dp))
        // Only the first tab is filled, marking it active; the others are outlined in the dim
        // colour.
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
        // Each entry is one display line built from coloured pieces; long tags are split across
        // entries by hand so each fits within maxLines 1.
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
        // Numbers start at one because the index is zero-based; the fixed 12 dp width keeps one-
        // and two-digit numbers aligned with the code column.
        lines.forEachIndexed { i, line ->
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    text = (i + 1).toString(),
                    color = StudioLineNo, fontSize = 6.5.sp, fontFamily = FontFamily.Monospace,
                    modifier = Modifier.width(12.dp)
                )
                Text(
                    text = line, fontSize = 6.5.sp, fontFamily = FontFamily.Monospace,
                    maxLines = 1
                )
            }
            Spacer(Modifier.height(2.dp))
        }
        // The ellipsis marks that the sample stops after twenty lines.
        Text("...", color = StudioLineNo, fontSize = 7.sp, fontFamily = FontFamily.Monospace)
    }
}

/**
 * Fixed mock of a site preview: header with a live badge, a fake browser frame with a gradient
 * hero, three feature cards and a bottom bar, none of it clickable.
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
            Spacer(Modifier.weight(1f))
            // The Live badge is fixed text here and reflects no running page.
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
                Column(Modifier.align(Alignment.CenterStart)) {
                    Text("Welcome to", color = textMain, fontSize = 10.sp)
                    Text("NovaWave", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("Create • Share • Earn", color = textDim, fontSize = 8.sp)
                }
                // A pink circle holding a white play icon sits at the hero's right edge, opposite
                // the welcome text.
                Box(Modifier.align(Alignment.CenterEnd).size(26.dp).background(pink, CircleShape), contentAlignment = Alignment.Center) {
                    StudioChipIcon("run", Color.White, Modifier.size(12.dp))
                }
            }
            Spacer(Modifier.height(6.dp))
            // Cards
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                // Each triple is icon name, label and colour, destructured as (i, t, col); every
                // card takes an equal weight of the row.
                listOf(Triple("run", "Videos", pink), Triple("profile", "Community", neonCyan), Triple("layers", "Earning", neonPurple))
                    .forEach { (i, t, col) ->
                        Column(
                            Modifier.weight(1f).border(1.dp, col.copy(alpha = 0.7f), RoundedCornerShape(8.dp)).padding(vertical = 7.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            StudioChipIcon(i, col, Modifier.size(14.dp))
                            Text(t, color = textMain, fontSize = 8.sp, maxLines = 1)
                        }
                    }
            }
            Spacer(Modifier.height(6.dp))
            // Bottom navigation; the "doc" entry is drawn with the "layers" icon
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                listOf("home" to StudioPink, "search" to textDim, "doc" to neonPurple, "bell" to textDim, "profile" to textDim).forEach { (i, c) ->
                    StudioChipIcon(if (i == "doc") "layers" else i, c, Modifier.size(12.dp))
                }
            }
        }
    }
}

// Entry composable: picks between the static and the live studio layouts.
@Composable
fun WebDeveloperStudioScreen(onBack: () -> Unit, onFinish: () -> Unit = {}, isPreview: Boolean = false) {
    // Preview mode never touches storage, the mic, the WebView or the network; only the real
    // screen receives onFinish.
    if (isPreview) {
        StudioScreenStatic(onBack)
    } else {
        StudioScreenReal(onBack, onFinish)
    }
}

// Static studio layout for preview mode: the sample editor and preview panes, the tool chips and
// the AI tiles. Nothing here runs; only the back arrow reacts.
@Composable
private fun StudioScreenStatic(onBack: () -> Unit) {
    // The whole static screen scrolls as one column; the editor and preview panes split their row
    // equally through weight.
    Column(Modifier.fillMaxSize().background(appGradient).verticalScroll(rememberScrollState()).padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("<", color = neonCyan, fontSize = 18.sp, modifier = Modifier.clickable(onClick = onBack).padding(horizontal = 8.dp))
            Text("Web Developer Studio", color = textMain, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            EditorPane(Modifier.weight(1f))
            PreviewPane(Modifier.weight(1f))
        }
        Spacer(Modifier.height(6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Each chip and each tile takes weight 1, so the five chips and the four tiles split
            // their rows evenly.
            StudioChip("run", "Run", StudioGreen, Modifier.weight(1f))
            StudioChip("align", "Align", StudioBlue, Modifier.weight(1f))
            StudioChip("undo", "Undo", textDim, Modifier.weight(1f))
            StudioChip("redo", "Redo", textDim, Modifier.weight(1f))
            StudioChip("copy", "Export", StudioOrange, Modifier.weight(1f))
        }
        Spacer(Modifier.height(6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            AiTile("wrench", "Fix Errors", "Console errors AI se theek karao", StudioRed, Modifier.weight(1f))
            AiTile("uparrow", "Upgrade", "Behtar, fast aur modern code", StudioOrange, Modifier.weight(1f))
            AiTile("analyze", "Analyze", "Bugs aur sudhaar ki report", StudioPink, Modifier.weight(1f))
            AiTile("palette", "Format", "Code saaf aur aligned", DevPurple, Modifier.weight(1f))
        }
    }
}

// The working studio: creates its state and the click lambdas, and lays out prompt, code pane,
// live preview with its console, the tools, the editor, the projects list and the bottom nav.
@Composable
private fun StudioScreenReal(onBack: () -> Unit, onFinish: () -> Unit) {
    // The context feeds storage, permission checks and the WebView; the remembered scope is
    // cancelled when this screen leaves composition, which also cancels any AI request launched in
    // it.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Projects are read from SharedPreferences once, on first composition and on the calling
    // thread; after that the state is changed in memory and written back through the save helper.
    val projects = remember { mutableStateOf(studioLoad(context)) }
    // current starts empty, so the tools that need code first report that a website must be made
    // or opened.
    val current = remember { mutableStateOf<StudioProject?>(null) }
    // history holds whole html versions and historyIndex points at the one shown; pushHtml, undo,
    // redo, generate, new, open and the delete click are what write them.
    val history = remember { mutableStateOf<List<String>>(emptyList()) }
    val historyIndex = remember { mutableStateOf(0) }
    val prompt = remember { mutableStateOf("") }
    // Status text shared by the actions; the screen shows it under the buttons only when it is not
    // blank.
    val status = remember { mutableStateOf("") }
    // busy guards the AI calls: generate, aiTransform and analyze return at once while it is true
    // and clear it in their finally blocks.
    val busy = remember { mutableStateOf(false) }
    // Code so far while the AI writes; null when no generation runs.
    val streamHtml = remember { mutableStateOf<String?>(null) }
    // One-slot arrays hold the last times, in milliseconds, that streamed code and the preview
    // were refreshed; writing a slot triggers no recomposition, and remember keeps the same arrays
    // across recompositions.
    val streamThrottle = remember { LongArray(1) }
    val previewThrottle = remember { LongArray(1) }
    // Auto-run (live preview): streamed code and every new version reload the preview.
    val autoRun = remember { mutableStateOf(true) }
    // streamVersion counts preview refreshes during streaming and previewVersion counts reloads of
    // the saved code; updateStudioPreview turns whichever applies into the key it compares with
    // the WebView's tag.
    val streamVersion = remember { mutableStateOf(0) }
    val previewVersion = remember { mutableStateOf(0) }
    // Console error lines of the page shown; each preview reload clears them, and the fix action
    // sends up to eight of them.
    val consoleLines = remember { mutableStateOf<List<String>>(emptyList()) }
    val consoleOpen = remember { mutableStateOf(false) }
    val report = remember { mutableStateOf("") }
    // draft is the editor's text, copied from the project when the editor opens and written back
    // only by Save.
    val draft = remember { mutableStateOf("") }
    val editorOpen = remember { mutableStateOf(false) }
    val showNewDialog = remember { mutableStateOf(false) }
    val projectsOpen = remember { mutableStateOf(false) }
    // One OneShotMic for the screen's lifetime; micOn mirrors whether it is listening and micLevel
    // receives its level callbacks.
    val mic = remember { OneShotMic(context) }
    val micOn = remember { mutableStateOf(false) }
    val micLevel = remember { mutableStateOf(0f) }
    // The launcher runs only when the permission was missing; a grant starts listening straight
    // away, a denial leaves micOn false without a message.
    val micLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted && mic.start()) micOn.value = true
    }
    // Keyed on the remembered mic, so the callbacks are registered once and the mic is stopped
    // when the screen leaves composition.
    DisposableEffect(mic, effect = StudioMicEffect(mic, prompt, micLevel, status, micOn))

    // The action objects are rebuilt on each recomposition but capture the same remembered state
    // objects, so a click always acts on the current state.
    val generate = StudioGenerateAction(context, scope, prompt, busy, status, streamHtml, consoleLines, streamThrottle, previewThrottle, autoRun, streamVersion, projects, current, history, historyIndex, previewVersion)
    val tapMic = StudioMicTapAction(mic, context, micLauncher, micOn, prompt, status)
    val fixErrors = StudioFixErrorsAction(consoleLines, consoleOpen, scope, current, status, busy, history, historyIndex, projects, context, autoRun, previewVersion)
    val upgrade = StudioUpgradeAction(scope, current, status, busy, history, historyIndex, projects, context, autoRun, previewVersion)
    val undo = StudioUndoAction(current, history, historyIndex, scope, projects, context, status, previewVersion)
    val save = StudioSaveDraftAction(draft, current, history, historyIndex, scope, projects, context, autoRun, previewVersion, editorOpen, status)
    val newProject = StudioNewProjectAction(projects, scope, context, current, history, historyIndex, previewVersion, showNewDialog, status)

    Column(Modifier.fillMaxSize().background(appGradient)) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("<", color = neonCyan, fontSize = 18.sp, modifier = Modifier.clickable(onClick = onBack).padding(horizontal = 8.dp))
            Text("Web Developer Studio", color = textMain, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // Empty when no project is open.
            Text(current.value?.name ?: "", color = textDim, fontSize = 10.sp, maxLines = 1)
        }
        Column(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 8.dp)) {
            // Three mutually exclusive views fill the middle: the editor takes priority over the
            // projects list, and the studio tools show only when both are closed.
            if (editorOpen.value) {
                // Edit Code: the draft changes only this text until Save pushes it as a new version.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Edit Code", color = textMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.weight(1f))
                    StudioChip("dots", "Band karo", textDim, Modifier.width(60.dp).clickable { editorOpen.value = false })
                    Spacer(Modifier.width(4.dp))
                    // Save closes the editor and records the draft as a new undo step even when
                    // the text is unchanged.
                    StudioChip("edit", "Save", StudioGreen, Modifier.width(60.dp).clickable { save() })
                }
                Spacer(Modifier.height(6.dp))
                TextField(
                    value = draft.value,
                    onValueChange = { draft.value = it },
                    modifier = Modifier.fillMaxSize(),
                    textStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 10.sp, color = textMain),
                    colors = TextFieldDefaults.colors(focusedContainerColor = StudioCodeBg, unfocusedContainerColor = StudioCodeBg),
                )
            } else if (projectsOpen.value) {
                // Saved projects, newest first: tap the name to open, Delete to remove.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Projects", color = textMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.weight(1f))
                    StudioChip("dots", "Band karo", textDim, Modifier.width(60.dp).clickable { projectsOpen.value = false })
                }
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // The empty-list message and the rows never show together, since forEach draws
                    // nothing for an empty list.
                    if (projects.value.isEmpty()) Text("Abhi koi project nahi hai.", color = textDim, fontSize = 12.sp)
                    projects.value.forEach { p ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Opening resets history to this project's html alone, so undo cannot
                            // step back into another project.
                            Text(p.name, color = textMain, fontSize = 13.sp, maxLines = 1, modifier = Modifier.weight(1f).clickable {
                                openStudioProject(p, current, history, historyIndex, previewVersion, projectsOpen, status)
                            })
                            // A new action per row binds that row's project; it is built during
                            // composition and runs only on tap.
                            val delete = StudioDeleteProjectAction(p, projects, scope, context, current, previewVersion)
                            StudioChip("dots", "Delete", StudioRed, Modifier.width(50.dp).clickable {
                                // Read before delete, because delete may replace current with
                                // another project.
                                val wasOpen = current.value == p
                                delete()
                                // The project opened in its place starts its own history, as when opened from the list.
                                if (wasOpen) { history.value = listOfNotNull(current.value?.html); historyIndex.value = 0 }
                            })
                        }
                    }
                }
            } else {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // While listening, the mic callbacks also overwrite the prompt text with each
                    // partial and final transcript.
                    FeatureField(prompt.value, { prompt.value = it }, "Apni website ka idea likho ya bolo...", Modifier.fillMaxWidth())
                    Spacer(Modifier.height(4.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The same chip starts and stops listening; its label follows micOn.
                        StudioChip("dots", if (micOn.value) "Mic band" else "Mic", neonCyan, Modifier.weight(1f).clickable { tapMic() })
                        // While busy the label changes, and the generate routine ignores further
                        // taps.
                        StudioChip("run", if (busy.value) "Ban raha hai..." else "Generate", StudioGreen, Modifier.weight(1f).clickable { generate() })
                    }
                    if (status.value.isNotBlank()) Text(status.value, color = textDim, fontSize = 11.sp)
                    Spacer(Modifier.height(6.dp))
                    // Code pane: while the AI writes it shows the newest lines of the streamed code.
                    Column(Modifier.fillMaxWidth().height(220.dp).border(1.5.dp, neonCyan.copy(0.7f), RoundedCornerShape(14.dp)).background(StudioCodeBg, RoundedCornerShape(14.dp)).padding(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            StudioChipIcon("code", neonCyan, Modifier.size(13.dp))
                            Spacer(Modifier.width(4.dp))
                            Text("Code Editor", color = textMain, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.width(5.dp))
                            // The marker shows only while streamHtml is non-null, that is, from
                            // the start of a generation until its finally block.
                            if (streamHtml.value != null) Text("● AI likh raha hai", color = neonCyan, fontSize = 8.sp)
                        }
                        Spacer(Modifier.height(6.dp))
                        // The project's html is a plain var, so its history keys the pane: each new version redraws it.
                        val code = remember(current.value, history.value, historyIndex.value) { current.value?.html ?: "" }
                        // While streaming, tail mode shows the newest lines; afterwards the saved
                        // code is shown from its first line.
                        StudioCodeText(streamHtml.value ?: code, streamHtml.value != null, Modifier.fillMaxSize())
                    }
                    Spacer(Modifier.height(6.dp))
                    // Live preview: the WebView reloads only when the stream or preview version changes.
                    Column(Modifier.fillMaxWidth().border(1.5.dp, StudioPink.copy(0.8f), RoundedCornerShape(14.dp)).background(StudioCodeBg, RoundedCornerShape(14.dp)).padding(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            StudioChipIcon("eye", StudioPink, Modifier.size(13.dp))
                            Spacer(Modifier.width(4.dp))
                            Text("Live Preview", color = textMain, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.weight(1f))
                            // The badge appears only when errors exist; tapping it toggles the
                            // console open or closed.
                            if (consoleLines.value.isNotEmpty()) {
                                Text("⚠ ${consoleLines.value.size}", color = StudioRed, fontSize = 8.sp, fontWeight = FontWeight.Bold,
                                    modifier = Modifier.clickable { consoleOpen.value = !consoleOpen.value }
                                        .border(1.dp, StudioRed, RoundedCornerShape(8.dp)).padding(horizontal = 5.dp, vertical = 2.dp))
                                Spacer(Modifier.width(4.dp))
                            }
                            // Opens the editor with the current html, the same as the Edit Code
                            // chip.
                            StudioChipIcon("code", textDim, Modifier.size(12.dp).clickable { onPreviewCodeClick(current, status, draft, editorOpen) })
                        }
                        Spacer(Modifier.height(6.dp))
                        // The factory runs once per AndroidView, so the callback captured here
                        // keeps appending to the shared console state; each new error also opens
                        // the console.
                        AndroidView(
                            factory = { c ->
                                studioWebView(c) { line ->
                                    consoleLines.value = consoleLines.value + line
                                    consoleOpen.value = true
                                }
                            },
                            // The page is read when the version changes, which runs before the screen is drawn again.
                            update = { wv -> updateStudioPreview(streamHtml.value ?: current.value?.html ?: "", streamHtml, streamVersion, previewVersion, consoleLines, wv) },
                            modifier = Modifier.fillMaxWidth().height(260.dp),
                        )
                        // Both conditions must hold, so a reload that clears the lines hides the
                        // console even if it was left open.
                        if (consoleOpen.value && consoleLines.value.isNotEmpty()) {
                            // Console errors of the page now shown, and the AI fix for them.
                            Column(Modifier.fillMaxWidth().background(Color(0xFF2A0A12), RoundedCornerShape(8.dp)).padding(6.dp)) {
                                consoleLines.value.forEach { e ->
                                    Text(e, color = Color(0xFFFF8A80), fontSize = 7.sp, fontFamily = FontFamily.Monospace, lineHeight = 9.sp)
                                }
                                Spacer(Modifier.height(4.dp))
                                // The fix action sends the errors to the AI and closes this
                                // console; the lines stay until the next reload.
                                Text("AI se theek karao", color = Color.White, fontSize = 8.sp, fontWeight = FontWeight.Bold,
                                    modifier = Modifier.background(StudioPink, RoundedCornerShape(6.dp)).clickable { fixErrors() }
                                        .padding(horizontal = 8.dp, vertical = 3.dp))
                            }
                        }
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Upgrade, Analyze, Format and Align all need an open project; the first
                        // two call the AI, the last two run tidyHtml locally and differ only in
                        // their status text.
                        StudioChip("uparrow", "Upgrade", StudioOrange, Modifier.weight(1f).clickable { upgrade() })
                        StudioChip("analyze", "Analyze", StudioPink, Modifier.weight(1f).clickable { analyze(scope, current, status, busy, report) })
                        StudioChip("palette", "Format", DevPurple, Modifier.weight(1f).clickable {
                            onFormatClick(current, status, history, historyIndex, scope, projects, context, autoRun, previewVersion)
                        })
                        StudioChip("align", "Align", StudioBlue, Modifier.weight(1f).clickable {
                            onAlignClick(current, status, history, historyIndex, scope, projects, context, autoRun, previewVersion)
                        })
                    }
                    Spacer(Modifier.height(4.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        StudioChip("undo", "Undo", textDim, Modifier.weight(1f).clickable { undo() })
                        StudioChip("redo", "Redo", textDim, Modifier.weight(1f).clickable {
                            // Redo calls doRedo directly while undo goes through its action
                            // object; both move the index and reload the preview.
                            doRedo(historyIndex, history, current, scope, projects, context, previewVersion, status)
                        })
                        StudioChip("edit", "Edit Code", StudioBlue, Modifier.weight(1f).clickable { onCodeClick(current, status, draft, editorOpen) })
                        // New only opens the confirm dialog; the project is made when the dialog's
                        // confirm button runs newProject.
                        StudioChip("layers", "New", StudioGreen, Modifier.weight(1f).clickable { showNewDialog.value = true })
                        // Export writes the current html to a file and offers it through the
                        // system share chooser.
                        StudioChip("send", "Export", StudioOrange, Modifier.weight(1f).clickable { exportHtml(context, current, status) })
                    }
                    // The report panel stays until ✕ clears it; a later Analyze replaces its text.
                    if (report.value.isNotBlank()) {
                        Spacer(Modifier.height(6.dp))
                        Column(Modifier.fillMaxWidth().border(1.dp, StudioPink, RoundedCornerShape(10.dp)).padding(8.dp)) {
                            Row {
                                Text("Analyze Report", color = textMain, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                                Text("✕", color = textDim, fontSize = 12.sp, modifier = Modifier.clickable { report.value = "" })
                            }
                            Text(report.value, color = textDim, fontSize = 11.sp)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                }
            }
        }
        // Bottom nav: Projects opens the list, Home goes back, Tools finishes into AI tools.
        Row(Modifier.fillMaxWidth().background(Color(0xFF0B1226)).padding(vertical = 6.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Each entry pairs an icon name with its label, and the label string is what
            // onNavigationClick matches on; only Projects has an active colour, shown while its
            // list is open.
            listOf("grid" to "Projects", "home" to "Home", "tools" to "Tools", "profile" to "Profile").forEach { (icon, item) ->
                val color = if (item == "Projects" && projectsOpen.value) StudioPink else textDim
                Column(
                    Modifier.clickable { onNavigationClick(item, onBack, onFinish, projectsOpen, status) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    StudioChipIcon(icon, color, Modifier.size(16.dp))
                    Text(item, color = color, fontSize = 9.sp)
                }
            }
        }
    }
    // Dismissing the dialog or tapping Rehne do only hides it; Banao creates the project and also
    // hides it.
    if (showNewDialog.value) {
        AlertDialog(
            onDismissRequest = { showNewDialog.value = false },
            title = { Text("Naya project") },
            text = { Text("Khaali page se naya project banaye?") },
            confirmButton = { TextButton(onClick = { newProject() }) { Text("Banao") } },
            dismissButton = { TextButton(onClick = { showNewDialog.value = false }) { Text("Rehne do") } },
        )
    }
}

/**
 * Reads the JSON array stored under projects: a missing key gives an empty array, absent fields
 * fall back to name Website, empty html and time 0, and entries with blank html are dropped. Any
 * parse error yields an empty list.
 */
private fun studioLoad(ctx: Context): List<StudioProject> = try {
    val s = ctx.getSharedPreferences("webdev_store", Context.MODE_PRIVATE).getString("projects", "[]") ?: "[]"
    val array = JSONArray(s)
    (0 until array.length()).map { val obj = array.getJSONObject(it); StudioProject(obj.optString("name", "Website"), obj.optString("html", ""), obj.optLong("ts", 0L)) }.filter { it.html.isNotBlank() }
} catch (e: Exception) { emptyList() }

private fun studioSave(ctx: Context, projects: List<StudioProject>) {
    try {
        val array = JSONArray()
        // Only the first 20 entries are written, matching the cap used when projects are added;
        // apply writes asynchronously, and an exception while building the JSON leaves the stored
        // value as it was.
        projects.take(20).forEach { array.put(JSONObject().put("name", it.name).put("html", it.html).put("ts", it.ts)) }
        ctx.getSharedPreferences("webdev_store", Context.MODE_PRIVATE).edit().putString("projects", array.toString()).apply()
    } catch (e: Exception) { }
}

/**
 * Removes a surrounding Markdown code fence and trims: a reply of ```html, then <p>x</p>, then ```
 * becomes <p>x</p>; text without fences comes back only trimmed.
 */
private fun stripFences(s: String): String {
    var t = s.trim()
    // Once one prefix is removed the rest no longer starts with backticks, so at most one opening
    // marker goes; the html and HTML forms are tried before bare backticks so the language word
    // goes too.
    if (t.startsWith("```")) t = t.removePrefix("```html").removePrefix("```HTML").removePrefix("```")
    if (t.endsWith("```")) t = t.removeSuffix("```")
    return t.trim()
}

/**
 * Returns the trimmed inner text of the first tag of that name, matched without regard to case and
 * across lines; for the tag title in <TITLE> Shop </title> it gives Shop, and no match gives an
 * empty string.
 */
private fun extractTag(s: String, tag: String): String {
    // The lazy group stops at the first closing tag, so with nested tags of the same name the
    // inner close ends the match.
    val re = Regex("<$tag[^>]*>([\\s\\S]*?)</$tag>", RegexOption.IGNORE_CASE)
    return re.find(s)?.groupValues?.get(1)?.trim() ?: ""
}

/**
 * Creates the preview WebView with JavaScript on and forwards only ERROR-level console messages to
 * onError.
 */
private fun studioWebView(c: Context, onError: (String) -> Unit): WebView = WebView(c).apply {
    settings.javaScriptEnabled = true
    webChromeClient = object : WebChromeClient() {
        override fun onConsoleMessage(m: ConsoleMessage): Boolean {
            if (m.messageLevel() == ConsoleMessage.MessageLevel.ERROR) onError(m.message() + "  (line " + m.lineNumber() + ")")
            // Returning true marks every console message as handled, including the warnings and
            // logs that were not forwarded.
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
    // start offsets the numbers so they match the full text: with 350 lines it is 350 - 300 = 50,
    // so the first shown line is numbered 51.
    val start = if (tail && truncated) all.size - max else 0
    return buildAnnotatedString {
        if (tail && truncated) {
            withStyle(SpanStyle(color = textDim)) {
                append("... AI abhi likh raha hai (naye lines neeche jood rahe hain)\n")
            }
        }
        shown.forEachIndexed { i, line ->
            withStyle(SpanStyle(color = StudioLineNo)) { append("${start + i + 1}  ") }
            // Each line is coloured on its own, so a string or tag that spans lines is coloured
            // only where the regex finds a match within a single line.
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
    // The scroll state is remembered here, so the scroll position survives changes to the code
    // text.
    Column(modifier = modifier.verticalScroll(rememberScrollState())) {
        Text(text = studioCodeAnnotated(code, tail), fontSize = 6.5.sp, fontFamily = FontFamily.Monospace, lineHeight = 9.sp)
    }
}

// Code editor card showing sample HTML while the AI is writing.
@Composable
fun StudioStreamingGolden() {
    // Fixed 220 by 430 dp card that feeds StudioCodeText a sample ending mid-script in tail mode;
    // at 18 lines it stays under the 300-line cap, so no notice appears.
    Column(Modifier.width(220.dp).height(430.dp).border(1.5.dp, neonCyan.copy(0.7f), RoundedCornerShape(14.dp)).background(StudioCodeBg, RoundedCornerShape(14.dp)).padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            StudioChipIcon("code", neonCyan, Modifier.size(13.dp))
            Spacer(Modifier.width(4.dp))
            Text("Code Editor", color = textMain, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(5.dp))
            Text("● AI likh raha hai", color = neonCyan, fontSize = 8.sp)
        }
        Spacer(Modifier.height(6.dp))
        StudioCodeText(
            "<!DOCTYPE html>\n<html>\n<head>\n<title>My Shop</title>\n<style>\nbody { margin: 0; font-family: sans-serif; }\n.hero { padding: 60px; text-align: center; }\n</style>\n</head>\n<body>\n<nav class=\"top\">Home | Products</nav>\n<section class=\"hero\">\n<h1>Welcome to My Shop</h1>\n<button onclick=\"buy()\">Buy Now</button>\n</section>\n<script>\nfunction buy() { alert(\"Order placed!\"); }\nconsole.log(\"ready\")",
            true,
            Modifier.fillMaxSize()
        )
    }
}

/** Live Preview mock-up with an error console underneath. */
@Composable
fun StudioErrorConsoleGolden() {
    // Fixed layout: the badge shows a hard-coded count of 2 matching the two sample errors below,
    // and the pink fix label has no click handler.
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
            Spacer(Modifier.weight(1f))
            Text("● Live", color = StudioGreen, fontSize = 8.sp,
                modifier = Modifier
                    .border(1.dp, StudioGreen, RoundedCornerShape(8.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp))
            Spacer(Modifier.width(4.dp))
            Text("⚠ 2", color = StudioRed, fontSize = 8.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .border(1.dp, StudioRed, RoundedCornerShape(8.dp))
                    .padding(horizontal = 5.dp, vertical = 2.dp))
        }
        Spacer(Modifier.height(6.dp))
        // The placeholder box takes all the height left between the header and the 96 dp error
        // strip.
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
            listOf(
                "Uncaught ReferenceError: buyNow is not defined  (line 214)",
                "Failed to load resource: banner.png 404  (line 57)",
            ).forEach { e ->
                Text(e, color = Color(0xFFFF8A80), fontSize = 7.sp,
                    fontFamily = FontFamily.Monospace, lineHeight = 9.sp)
            }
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

// Lightweight, regex-based syntax colouring: quoted strings, tag names,
// tag ends and attribute names each get their own colour.
private fun highlightLine(line: String): AnnotatedString {
    // Four alternatives are tried at each position: a double-quoted string (group 1), a tag start
    // such as <a, </a or <!DOCTYPE (group 2), a tag end > or /> (group 3) and an attribute name
    // with its = (group 4).
    val pattern = Regex(
        """("[^"]*")|(</?[a-zA-Z!][a-zA-Z0-9-]*)|(/?>)|([a-zA-Z-]+=)"""
    )
    return buildAnnotatedString {
        var i = 0
        // For <a href="#">Home</a> the matches give <a pink, href= cyan, "#" orange, > pink, </a
        // pink and > pink; the space and Home fall between matches and get textMain.
        for (m in pattern.findAll(line)) {
            if (m.range.first > i) withStyle(SpanStyle(color = textMain)) {
                append(line.substring(i, m.range.first))
            }
            val color = when {
                m.groups[1] != null -> StudioOrange
                m.groups[2] != null || m.groups[3] != null -> StudioPink
                else -> neonCyan
            }
            withStyle(SpanStyle(color = color)) { append(m.value) }
            // range.last is inclusive, so the next gap starts one past it; matches found by
            // findAll never overlap, so i only moves forward.
            i = m.range.last + 1
        }
        // Text after the last match, or the whole line when nothing matched, keeps the plain
        // colour.
        if (i < line.length) withStyle(SpanStyle(color = textMain)) {
            append(line.substring(i))
        }
    }
}

// Very small HTML re-indenter. Not a full formatter — just enough to make
// pasted HTML readable.
private fun tidyHtml(code: String): String {
    // Drop the existing indentation of a tag that starts a new line.
    val dedented = code
        .replace(Regex(">\n\\s*<"), ">\n<")
    // The whitespace class in the replace above also matches line breaks, so it also removes blank
    // lines between a line ending in > and one starting with <, before the per-line trim below.
    val out = StringBuilder()
    var depth = 0
    var blankRun = 0
    // Each line is trimmed and re-indented with two spaces per level, where depth counts tags
    // opened on earlier lines and not yet closed.
    for (raw in dedented.lines()) {
        val line = raw.trim()
        if (line.isEmpty()) {
            // Collapse runs of blank lines into a single one
            if (++blankRun <= 1) out.append("\n"); continue
        }
        // Any non-blank line ends a blank run, so the next gap may again keep one empty line.
        blankRun = 0
        // Every </ counts as one closer, wherever it sits in the line.
        val closers = Regex("</").findAll(line).count()
        // The second alternative catches one-letter tags like "<p>", which the first misses
        // because it needs a non-slash character before ">". Void tags such as "<meta>" never close.
        val openers = Regex("<(?!(?:area|base|br|col|embed|hr|img|input|link|meta|source|track|wbr)\\b)[a-zA-Z][^>]*[^/]>|<[a-zA-Z]>").findAll(line).count()
        val leadingClose = line.startsWith("</")
        // A line starting with a closing tag is printed one level out, so </ul> lines up with its
        // <ul>. Trace: the lines <ul>, <li>a</li> and </ul> print at levels 0, 1 and 0 while depth
        // goes 1, 1, 0.
        val d = if (leadingClose) (depth - 1).coerceAtLeast(0) else depth
        out.append("  ".repeat(d)).append(line).append("\n")
        // For "<div><p>hi</p>": 2 openers, 1 closer, so depth rises by one. Stray closers never
        // push it below zero. Self-closing tags like "<br/>" and void tags are not openers, so they leave it alone.
        depth = (depth + openers - closers).coerceAtLeast(0)
    }
    // The final trim drops the trailing newline and any blank line kept at either end.
    return out.toString().trim()
}

/**
 * Wires the mic callbacks to state: partial and final transcripts both overwrite partialText,
 * levels go to level, state messages go to micText, and the end callback turns micOn off. The
 * returned onDispose stops the mic when the effect leaves composition.
 */
private fun DisposableEffectScope.registerMicCallbacks(
  mic: OneShotMic,
  partialText: MutableState<String>,
  level: MutableState<Float>,
  micText: MutableState<String>,
  micOn: MutableState<Boolean>
): DisposableEffectResult {
  mic.setOnPartial { partialText.value = it }
  mic.setOnFinal { partialText.value = it }
  mic.setOnLevel { level.value = it }
  mic.setOnState { micText.value = it }
  // A null end value leaves micText showing the last state message; any other value replaces it.
  mic.setOnEnd {
    micOn.value = false
    if (it != null) {
      micText.value = it
    }
  }
  return onDispose { mic.stop() }
}

private fun handleStudioMicClick(
  context: Context,
  micLauncher: ManagedActivityResultLauncher<String, Boolean>?,
  mic: OneShotMic,
  micOn: MutableState<Boolean>,
  micText: MutableState<String>,
  partialText: MutableState<String>
) {
  // Toggles listening. Stopping clears micText; starting first clears partialText, then starts at
  // once when RECORD_AUDIO is granted, or asks through the launcher, whose result callback does
  // the start. With a null launcher a missing permission does nothing.
  if (micOn.value) {
    mic.stop()
    micOn.value = false
    micText.value = ""
  } else {
    partialText.value = ""
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
      // micOn turns on only when start reports success.
      if (mic.start()) micOn.value = true
    } else {
      micLauncher?.launch(Manifest.permission.RECORD_AUDIO)
    }
  }
}

private fun MutableState<List<StudioProject>>.save(context: Context, scope: CoroutineScope) {
  // The list is read now, on the calling thread, and written on the IO dispatcher, so later
  // changes to the state do not alter this write; the project objects are shared, so each html is
  // whatever it holds when the write runs.
  val snapshot = value
  scope.launch(Dispatchers.IO) { studioSave(context, snapshot) }
}

private fun pushHtml(
  current: MutableState<StudioProject?>,
  history: MutableState<List<String>>,
  historyIdx: MutableState<Int>,
  scope: CoroutineScope,
  projects: MutableState<List<StudioProject>>,
  context: Context,
  livePreview: MutableState<Boolean>,
  previewVersion: MutableState<Int>,
  html: String,
) {
  // Without an open project nothing is recorded and no state changes.
  val p = current.value ?: return
  // Discard any redo branch beyond the current position, then append & cap history at 30 entries.
  val trimmed = history.value.take(historyIdx.value + 1)
  // Example: with 5 entries and the index at 2 after two undos, take keeps 3, the new html makes 4
  // and the index becomes 3, so the two redo steps are gone. With 30 entries at the end, the 31st
  // pushes out the oldest.
  val next = trimmed + html
  history.value = if (next.size > 30) next.drop(next.size - 30) else next
  historyIdx.value = history.value.size - 1
  // The project's html is changed in place; when it is an entry of the list, the save on the next
  // line stores the new code.
  p.html = html
  projects.save(context, scope)
  // With auto-run off the code changes but the WebView keeps the page it last loaded.
  if (livePreview.value) previewVersion.value = previewVersion.value + 1
}

private fun doUndo(
  historyIdx: MutableState<Int>, history: MutableState<List<String>>,
  current: MutableState<StudioProject?>, scope: CoroutineScope,
  projects: MutableState<List<StudioProject>>, context: Context,
  previewVersion: MutableState<Int>, statusText: MutableState<String>
) {
  // Index 0 is the oldest kept version, so undo stops there: history A, B, C at index 2 goes to B,
  // then to A, then reports nothing to undo.
  if (historyIdx.value > 0) {
    historyIdx.value--
    current.value?.html = history.value[historyIdx.value]
    projects.save(context, scope)
    // Undo always reloads the preview, while pushHtml reloads it only with auto-run on.
    previewVersion.value = previewVersion.value + 1
    statusText.value = "Undo ho gaya."
  } else {
    statusText.value = "Undo ke liye kuch nahi hai."
  }
}

private fun doRedo(
  historyIdx: MutableState<Int>, history: MutableState<List<String>>,
  current: MutableState<StudioProject?>, scope: CoroutineScope,
  projects: MutableState<List<StudioProject>>, context: Context,
  previewVersion: MutableState<Int>, statusText: MutableState<String>
) {
  // Redo can move only while an entry exists beyond the index; pushHtml drops such entries, so
  // after any new edit there is nothing to redo.
  if (historyIdx.value + 1 < history.value.size) {
    historyIdx.value++
    current.value?.html = history.value[historyIdx.value]
    projects.save(context, scope)
    previewVersion.value = previewVersion.value + 1
    statusText.value = "Redo ho gaya."
  } else {
    statusText.value = "Redo ke liye kuch nahi hai."
  }
}

// The generate routine asks the model for a full website, stores the result in the
// project list and history, and updates the status text.

private fun generateStudioWebsite(
    context: Context,
    scope: CoroutineScope,
    input: MutableState<String>,
    busy: MutableState<Boolean>,
    status: MutableState<String>,
    streamingCode: MutableState<String?>,
    streamLog: MutableState<List<String>>,
    streamThrottle: LongArray,
    previewThrottle: LongArray,
    autoRun: MutableState<Boolean>,
    streamTick: MutableState<Int>,
    projects: MutableState<List<StudioProject>>,
    current: MutableState<StudioProject?>,
    history: MutableState<List<String>>,
    hIndex: MutableState<Int>,
    runTickState: MutableState<Int>,
) {
    // The trimmed prompt is both the request and, shortened, the new project's name.
    val req = input.value.trim()
    // A second tap while a request runs returns silently, before any state changes.
    if (busy.value) return
    // An empty or whitespace-only prompt only sets a hint.
    if (req.isEmpty()) { status.value = "Pehle apna idea likho ya bolo."; return }
    busy.value = true
    status.value = PersonaGender.say(PersonaGender.isGirl(context), "Poora code likh rahi hoon... (1-2 min lag sakte hain)", "Poora code likh raha hoon... (1-2 min lag sakte hain)")
    // An empty string, not null, switches the code pane to streaming mode and moves the preview
    // onto a streaming key, which loads a blank page at once.
    streamingCode.value = ""
    // Old console errors are dropped because they belonged to the previous page.
    streamLog.value = emptyList()
    // The flag is cleared before the request, so reading it afterwards reflects only this request.
    GeminiClient.studioUsedLite = false
    scope.launch {
        try {
            // The first callback's value is shown in the status as progress; the second receives
            // the code written so far.
            val html = GeminiClient.generateWebsiteFull(req, {
                status.value = PersonaGender.say(PersonaGender.isGirl(context), "Code likh rahi hoon... (${it} likh diye)", "Code likh raha hoon... (${it} likh diye)")
            }) { partial ->
                // Throttle the streamed code display and the live preview refresh
                val now = System.currentTimeMillis()
                // The slot starts at 0, so the first partial of the first run always shows.
                // Example: partials at 1000, 1050 and 1200 ms show the first and third, since 50
                // is not over 120 and 200 is.
                if (now - streamThrottle[0] > 120) {
                    streamThrottle[0] = now
                    streamingCode.value = partial
                }
                // Preview refreshes come at least 1.5 s apart; each bump of streamTick changes the
                // preview key and reloads the whole partial page.
                if (autoRun.value && now - previewThrottle[0] > 1500) {
                    previewThrottle[0] = now
                    streamTick.value = streamTick.value + 1
                }
            }
            // A reply with no < at all counts as failure; its message reaches the status through
            // the catch below.
            if (!html.contains("<")) throw Exception("Website nahi ban paayi. Dobara try karo.")
            // Newlines become spaces, then the name is cut to 28 characters and trimmed, so a long
            // idea yields a short title.
            val proj = StudioProject(name = req.replace("\n", " ").take(28).trim(), html = html, ts = System.currentTimeMillis())
            // The new project goes first and the list keeps at most 20, dropping the oldest beyond
            // that.
            val newList = (listOf(proj) + projects.value).take(20)
            projects.value = newList
            projects.save(context, scope)
            current.value = proj
            // The new project's history starts with this html alone, at index 0.
            history.value = listOf(proj.html)
            hIndex.value = 0
            // The bump here and the cleared stream in finally move the preview back to a
            // non-negative key, so it loads the finished page.
            runTickState.value = runTickState.value + 1
            // Incomplete code is still saved and opened; only the message differs.
            status.value = if (GeminiClient.looksCompleteHtml(html)) "Website ban gayi! Live Preview mein dekho."
                else "Code bahut bada tha, poora nahi bana. Dobara Generate dabao ya idea thoda chhota karo."
            if (GeminiClient.studioUsedLite) {
                status.value = status.value + " (Smart model ki aaj ki limit khatam thi - Fast model se banayi.)"
            }
        } catch (e: Exception) {
            // This is the same exception type coroutines use for cancellation, so a cancelled job
            // ends without writing a status.
            if (e is CancellationException) throw e
            status.value = e.message ?: "Kuch gadbad hui."
        } finally {
            // finally runs on success, failure and cancellation alike, so busy and the streaming
            // marker are cleared in every case.
            busy.value = false
            streamingCode.value = null
        }
    }
}

// One-line state accessors used by the AI, save and new-project helpers below.
private fun current(current: MutableState<StudioProject?>): StudioProject? = current.value
private fun setCurrentProject(current: MutableState<StudioProject?>, project: StudioProject?) { current.value = project }
private fun getStatus(status: MutableState<String>): String = status.value
private fun setStatus(status: MutableState<String>, text: String) { status.value = text }
private fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value
private fun setBusy(busy: MutableState<Boolean>, value: Boolean) { busy.value = value }
private fun setReport(report: MutableState<String>, text: String) { report.value = text }
private fun draftHtml(draft: MutableState<String>): String = draft.value
private fun setEditorOpen(editorOpen: MutableState<Boolean>, value: Boolean) { editorOpen.value = value }
private fun setShowNewDialog(showNewDialog: MutableState<Boolean>, value: Boolean) { showNewDialog.value = value }
private fun projects(projects: MutableState<List<StudioProject>>): List<StudioProject> = projects.value
private fun setProjects(projects: MutableState<List<StudioProject>>, list: List<StudioProject>) { projects.value = list }
private fun setHistory(history: MutableState<List<String>>, list: List<String>) { history.value = list }
private fun setHistoryIndex(hIndex: MutableState<Int>, index: Int) { hIndex.value = index }
/**
 * In createNewProject the counter passed as runTick is the screen's previewVersion.
 */
private fun getRunTick(runTick: MutableState<Int>): Int = runTick.value
private fun setRunTick(runTick: MutableState<Int>, value: Int) { runTick.value = value }

private fun aiTransform(
    scope: CoroutineScope, current: MutableState<StudioProject?>, status: MutableState<String>,
    busy: MutableState<Boolean>, history: MutableState<List<String>>, hIndex: MutableState<Int>,
    projects: MutableState<List<StudioProject>>, context: Context,
    autoRun: MutableState<Boolean>, runTick: MutableState<Int>,
    instruction: String, label: String
) {
    // The project is captured now, so the AI works on its html as it stands at the click.
    val proj = current(current) ?: run { setStatus(status, "Pehle koi website banao ya kholo."); return }
    // The busy check comes after the project check, so the missing-project message still shows
    // while a request runs.
    if (isBusy(busy)) return
    setBusy(busy, true); setStatus(status, "$label chal raha hai... (1-2 min)")
    GeminiClient.studioUsedLite = false
    scope.launch {
        try {
            val r = GeminiClient.transformCodeFull(proj.html, instruction)
            // A reply with no tag at all becomes an error message carrying the action's label.
            if (!r.contains("<")) throw Exception("$label abhi nahi ho paaya. Dobara try karo.")
            // Only replace the current code when the returned HTML is complete
            if (GeminiClient.looksCompleteHtml(r)) {
                // Accepted code goes through pushHtml: a new history step, the in-place update, a
                // save and a reload when auto-run is on.
                pushHtml(current, history, hIndex, scope, projects, context, autoRun, runTick, r)
                setStatus(status, "$label ka naya code taiyaar. Preview mein check karo.")
            } else {
                // The old code stays and no history step is added.
                setStatus(status, "$label ka code adhoora aaya. Purana code safe hai; dobara try karo.")
            }
            // The note is appended to whichever message was just set.
            if (GeminiClient.studioUsedLite) setStatus(status, "${getStatus(status)} (Smart ki aaj ki limit khatam thi - Fast model se kiya.)")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            setStatus(status, e.message ?: "Kuch gadbad hui.")
        } finally { setBusy(busy, false) }
    }
}

private fun analyze(
    scope: CoroutineScope, current: MutableState<StudioProject?>, status: MutableState<String>,
    busy: MutableState<Boolean>, report: MutableState<String>
) {
    // Analysis only reads the html; the reply goes to the report panel, never into the code or
    // history.
    val proj = current(current) ?: run { setStatus(status, "Pehle koi website banao ya kholo."); return }
    if (isBusy(busy)) return
    setBusy(busy, true); setStatus(status, "Code ki jaanch ho rahi hai...")
    GeminiClient.studioUsedLite = false
    scope.launch {
        try {
            val r = GeminiClient.analyzeCode(proj.html)
            setReport(report, r)
            // The status is cleared on success because the report panel now carries the result.
            setStatus(status, "")
            if (GeminiClient.studioUsedLite) setStatus(status, "(Smart ki aaj ki limit khatam thi - Fast model se analyze kiya.)")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            setStatus(status, e.message ?: "Kuch gadbad hui.")
        } finally { setBusy(busy, false) }
    }
}

private fun exportHtml(context: Context, current: MutableState<StudioProject?>, status: MutableState<String>) {
    val proj = current(current) ?: run { setStatus(status, "Pehle koi website banao ya kholo."); return }
    try {
        // Files go under cacheDir/webexports; mkdirs does nothing when the folder already exists.
        val dir = File(context.cacheDir, "webexports"); dir.mkdirs()
        // File name: project name reduced to letters, digits and dashes
        val name = proj.name.filter { it.isLetterOrDigit() || it == ' ' }.trim().replace(' ', '-').ifBlank { "website" }
        // Example: My Shop! 2 keeps My Shop 2 and becomes My-Shop-2; a name of only symbols
        // becomes website. Each space becomes one dash, so two spaces give two dashes. A project
        // with the same cleaned name overwrites the earlier file.
        val file = File(dir, "$name.html")
        file.writeText(proj.html)
        // getUriForFile throws unless a FileProvider with this authority covers the file's folder;
        // the catch turns that into the export error message.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val share = Intent(Intent.ACTION_SEND).apply {
            type = "text/html"; putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the receiving app open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser lets the user pick which app receives the file.
        context.startActivity(Intent.createChooser(share, "HTML file share/save karo"))
    } catch (e: Exception) {
        setStatus(status, "File export nahi ho paayi.")
    }
}

private fun saveDraft(
    draft: MutableState<String>, current: MutableState<StudioProject?>,
    history: MutableState<List<String>>, hIndex: MutableState<Int>,
    scope: CoroutineScope, projects: MutableState<List<StudioProject>>, context: Context,
    autoRun: MutableState<Boolean>, runTick: MutableState<Int>,
    editorOpen: MutableState<Boolean>, status: MutableState<String>
) {
    // pushHtml returns early when no project is open, leaving history and code unchanged.
    pushHtml(current, history, hIndex, scope, projects, context, autoRun, runTick, draftHtml(draft))
    setEditorOpen(editorOpen, false); setStatus(status, "Save ho gaya.")
}

private fun createNewProject(
    projects: MutableState<List<StudioProject>>, scope: CoroutineScope, context: Context,
    current: MutableState<StudioProject?>, history: MutableState<List<String>>,
    hIndex: MutableState<Int>, runTick: MutableState<Int>, showNewDialog: MutableState<Boolean>,
    status: MutableState<String>
) {
    // The number is one more than the current count, so with 3 projects the name is Naya Project
    // 4.
    val p = StudioProject(
        "Naya Project ${projects(projects).size + 1}",
        "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n<title>Naya Project</title>\n</head>\n<body>\n\n</body>\n</html>",
        System.currentTimeMillis()
    )
    // Newest first, keeping at most 20 projects
    setProjects(projects, (listOf(p) + projects(projects)).take(20)); projects.save(context, scope)
    // The blank page becomes current with a one-entry history at index 0.
    setCurrentProject(current, p); setHistory(history, listOf(p.html)); setHistoryIndex(hIndex, 0)
    // The counter passed in here is previewVersion, so the preview loads the blank page whatever
    // the auto-run setting.
    setRunTick(runTick, getRunTick(runTick) + 1)
    setShowNewDialog(showNewDialog, false); setStatus(status, "Naya project ban gaya.")
}

private fun openStudioProject(
    project: StudioProject,
    activeProject: MutableState<StudioProject?>,
    history: MutableState<List<String>>,
    historyIndex: MutableState<Int>,
    previewVersion: MutableState<Int>,
    projectsOpen: MutableState<Boolean>,
    message: MutableState<String>
) {
    // The project object from the list itself becomes current, so later edits to its html change
    // the listed entry too.
    activeProject.value = project
    history.value = listOf(project.html)
    historyIndex.value = 0
    // Bumping the version makes the next preview update load the opened html.
    previewVersion.value = previewVersion.value + 1
    projectsOpen.value = false
    message.value = "Khula: ${project.name}"
}

private fun deleteStudioProject(
    project: StudioProject,
    projects: MutableState<List<StudioProject>>,
    scope: CoroutineScope,
    context: Context,
    activeProject: MutableState<StudioProject?>,
    previewVersion: MutableState<Int>
) {
    // minus removes the first element equal to project; the save runs even when nothing matched.
    projects.value = projects.value - project
    projects.save(context, scope)
    // When the open project goes, the first remaining one opens, or none when the list is empty;
    // the history reset is done by the click handler.
    if (activeProject.value == project) {
        activeProject.value = projects.value.firstOrNull()
        previewVersion.value = previewVersion.value + 1
    }
}

private fun onMicClick(
    mic: OneShotMic,
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    listening: MutableState<Boolean>,
    prompt: MutableState<String>,
    message: MutableState<String>
) {
    // Argument order maps message to the micText slot and prompt to partialText, so the status
    // shows mic state messages and the prompt is cleared when listening starts.
    handleStudioMicClick(context, launcher, mic, listening, message, prompt)
}

private fun onGenerateClick(
    context: Context,
    scope: CoroutineScope,
    prompt: MutableState<String>,
    busy: MutableState<Boolean>,
    message: MutableState<String>,
    streamHtml: MutableState<String?>,
    consoleLines: MutableState<List<String>>,
    streamThrottle: LongArray,
    previewThrottle: LongArray,
    autoRun: MutableState<Boolean>,
    streamVersion: MutableState<Int>,
    projects: MutableState<List<StudioProject>>,
    activeProject: MutableState<StudioProject?>,
    history: MutableState<List<String>>,
    historyIndex: MutableState<Int>,
    previewVersion: MutableState<Int>,
) {
    // consoleLines fills the streamLog slot, streamVersion the streamTick slot and previewVersion
    // the runTickState slot.
    generateStudioWebsite(
        context,
        scope,
        prompt,
        busy,
        message,
        streamHtml,
        consoleLines,
        streamThrottle,
        previewThrottle,
        autoRun,
        streamVersion,
        projects,
        activeProject,
        history,
        historyIndex,
        previewVersion,
    )
}

private fun onCodeClick(
    activeProject: MutableState<StudioProject?>,
    message: MutableState<String>,
    editorText: MutableState<String>,
    editorOpen: MutableState<Boolean>
) {
    val project = activeProject.value
    if (project == null) {
        message.value = "Pehle koi website banao ya kholo."
        return
    }
    // Opening always replaces the draft with the saved html, so edits left unsaved by an earlier
    // Band karo are lost.
    editorText.value = project.html
    editorOpen.value = true
}

private fun onAlignClick(
    activeProject: MutableState<StudioProject?>,
    message: MutableState<String>,
    history: MutableState<List<String>>,
    historyIndex: MutableState<Int>,
    scope: CoroutineScope,
    projects: MutableState<List<StudioProject>>,
    context: Context,
    autoRun: MutableState<Boolean>,
    previewVersion: MutableState<Int>
) {
    val project = activeProject.value
    if (project == null) {
        message.value = "Pehle koi website banao ya kholo."
        return
    }
    // The tidied code goes through pushHtml, so it is one undo step even when nothing changed.
    pushHtml(activeProject, history, historyIndex, scope, projects, context, autoRun, previewVersion, tidyHtml(project.html))
    message.value = "Code align/format ho gaya."
}

private fun onPreviewCodeClick(
    activeProject: MutableState<StudioProject?>,
    message: MutableState<String>,
    editorText: MutableState<String>,
    editorOpen: MutableState<Boolean>
) {
    val project = activeProject.value
    if (project == null) {
        message.value = "Pehle koi website banao ya kholo."
        return
    }
    // Same steps as onCodeClick; the code icon in the preview header calls this one.
    editorText.value = project.html
    editorOpen.value = true
}

private fun selectStudioTab(index: Int, selectedTab: MutableState<Int>) {
    selectedTab.value = index
}

private fun updateStudioPreview(
    html: String,
    streamHtml: MutableState<String?>,
    streamVersion: MutableState<Int>,
    previewVersion: MutableState<Int>,
    consoleLines: MutableState<List<String>>,
    webView: WebView
) {
    // The tag holds the version the WebView last loaded; streaming versions are negative so they never clash.
    val key = if (streamHtml.value != null) -streamVersion.value - 1 else previewVersion.value
    // Example: at previewVersion 4 the key is 4; a stream at streamVersion 2 gives -3, so the page
    // reloads. When streaming ends the key is non-negative again and differs from any streaming
    // tag, so the page reloads even when previewVersion did not change. The tag starts null, so
    // the first call always loads.
    if (webView.tag != key) {
        webView.tag = key
        // Errors belong to the page being replaced, so they are cleared before the new load.
        consoleLines.value = emptyList()
        // With a null base URL the page is loaded from the string alone, so relative links such as
        // style.css have no folder to resolve against; inline code still runs.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }
}

private fun onFixErrorsClick(
    consoleLines: MutableState<List<String>>,
    consoleOpen: MutableState<Boolean>,
    scope: CoroutineScope,
    activeProject: MutableState<StudioProject?>,
    message: MutableState<String>,
    busy: MutableState<Boolean>,
    history: MutableState<List<String>>,
    historyIndex: MutableState<Int>,
    projects: MutableState<List<StudioProject>>,
    context: Context,
    autoRun: MutableState<Boolean>,
    previewVersion: MutableState<Int>
) {
    // At most the first 8 errors, one per line, go into the instruction; with 10 logged, the last
    // 2 are left out.
    val errors = consoleLines.value.take(8).joinToString("\n")
    // The console closes at once; its lines remain until the preview next reloads.
    consoleOpen.value = false
    aiTransform(
        scope,
        activeProject,
        message,
        busy,
        history,
        historyIndex,
        projects,
        context,
        autoRun,
        previewVersion,
        "Fix these JavaScript console errors in the code (and anything related that is broken):\n$errors",
        "Error Fix"
    )
}

private fun onUndoClick(
    activeProject: MutableState<StudioProject?>,
    history: MutableState<List<String>>,
    historyIndex: MutableState<Int>,
    scope: CoroutineScope,
    projects: MutableState<List<StudioProject>>,
    context: Context,
    message: MutableState<String>,
    previewVersion: MutableState<Int>
) {
    // Reorders the arguments into doUndo's parameter order.
    doUndo(historyIndex, history, activeProject, scope, projects, context, previewVersion, message)
}

private fun onFormatClick(
    activeProject: MutableState<StudioProject?>,
    message: MutableState<String>,
    history: MutableState<List<String>>,
    historyIndex: MutableState<Int>,
    scope: CoroutineScope,
    projects: MutableState<List<StudioProject>>,
    context: Context,
    autoRun: MutableState<Boolean>,
    previewVersion: MutableState<Int>
) {
    val project = activeProject.value
    if (project == null) {
        message.value = "Pehle koi website banao ya kholo."
        return
    }
    // Same tidyHtml transform as Align; only the message differs.
    pushHtml(activeProject, history, historyIndex, scope, projects, context, autoRun, previewVersion, tidyHtml(project.html))
    message.value = "Code format ho gaya."
}

private fun onUpgradeClick(
    scope: CoroutineScope,
    activeProject: MutableState<StudioProject?>,
    message: MutableState<String>,
    busy: MutableState<Boolean>,
    history: MutableState<List<String>>,
    historyIndex: MutableState<Int>,
    projects: MutableState<List<StudioProject>>,
    context: Context,
    autoRun: MutableState<Boolean>,
    previewVersion: MutableState<Int>
) {
    // The English instruction goes to the AI, and the label is inserted into each status text
    // aiTransform writes.
    aiTransform(
        scope,
        activeProject,
        message,
        busy,
        history,
        historyIndex,
        projects,
        context,
        autoRun,
        previewVersion,
        "Upgrade this code: better quality, faster, optimized, modern best practices.",
        "Upgrade Code"
    )
}

private fun onNavigationClick(
    item: String,
    onBack: () -> Unit,
    onOpenTools: () -> Unit,
    projectsOpen: MutableState<Boolean>,
    message: MutableState<String>
) {
    // Matches on the label text, so a label renamed in the nav list must be renamed here too;
    // unknown labels do nothing.
    when (item) {
        "Projects" -> projectsOpen.value = true
        "Home" -> onBack()
        "Tools" -> onOpenTools()
        "Profile" -> message.value = "Profile: Coming soon."
        else -> Unit
    }
}

/*
 * Turns the new-project action into a no-argument function that forwards its captured scope, context
 * and seven UI states to createNewProject.
 */
class StudioNewProjectAction(private val projects: MutableState<List<StudioProject>>, private val scope: CoroutineScope, private val context: Context, private val current: MutableState<StudioProject?>, private val history: MutableState<List<String>>, private val historyIndex: MutableState<Int>, private val previewVersion: MutableState<Int>, private val showNewDialog: MutableState<Boolean>, private val status: MutableState<String>) : () -> Any? {
    /**
     * previewVersion lands in createNewProject's runTick slot, so creating a project always
     * reloads the preview.
     */
    override fun invoke(): Any? {
        // Arguments pass through in exactly the constructor order, so a reordered constructor must
        // be mirrored here.
        return createNewProject(projects, scope, context, current, history, historyIndex, previewVersion, showNewDialog, status)
    }
}

/*
 * Binds one StudioProject to a click, so each project needs its own instance. Each call hands that
 * project, the scope, the context and two states to deleteStudioProject.
 */
class StudioDeleteProjectAction(private val project: StudioProject, private val projects: MutableState<List<StudioProject>>, private val scope: CoroutineScope, private val context: Context, private val current: MutableState<StudioProject?>, private val previewVersion: MutableState<Int>) : () -> Any? {
    /**
     * Only the list, current and the preview change here; the history reset for a replaced open
     * project lives in the click lambda.
     */
    override fun invoke(): Any? {
        return deleteStudioProject(project, projects, scope, context, current, previewVersion)
    }
}

/*
 * Packages a mic click as a no-argument function that passes its captured mic, context, launcher
 * and three states to onMicClick.
 */
class StudioMicTapAction(private val mic: OneShotMic, private val context: Context, private val launcher: ManagedActivityResultLauncher<String, Boolean>, private val micOn: MutableState<Boolean>, private val prompt: MutableState<String>, private val status: MutableState<String>) : () -> Any? {
    override fun invoke(): Any? {
        // The result of onMicClick is returned unchanged to whoever invokes this function.
        return onMicClick(mic, context, launcher, micOn, prompt, status)
    }
}

/*
 * Binds the generate action to a no-argument function: a context, a coroutine scope, twelve UI
 * states and two throttle arrays are held here and handed to onGenerateClick on every call, in
 * constructor order.
 */
/**
 * The two LongArray fields are kept by reference, so any slot written during one call is still
 * there on the next invocation of this same instance.
 */
class StudioGenerateAction(private val context: Context, private val scope: CoroutineScope, private val prompt: MutableState<String>, private val busy: MutableState<Boolean>, private val status: MutableState<String>, private val streamHtml: MutableState<String?>, private val consoleLines: MutableState<List<String>>, private val streamThrottle: LongArray, private val previewThrottle: LongArray, private val autoRun: MutableState<Boolean>, private val streamVersion: MutableState<Int>, private val projects: MutableState<List<StudioProject>>, private val current: MutableState<StudioProject?>, private val history: MutableState<List<String>>, private val historyIndex: MutableState<Int>, private val previewVersion: MutableState<Int>) : () -> Any? {
    override fun invoke(): Any? {
        return onGenerateClick(context, scope, prompt, busy, status, streamHtml, consoleLines, streamThrottle, previewThrottle, autoRun, streamVersion, projects, current, history, historyIndex, previewVersion)
    }
}

/*
 * Wraps the fix-errors action as a no-argument function that holds ten UI states, a coroutine scope
 * and a context. Each call runs onFixErrorsClick with them and returns its result.
 */
class StudioFixErrorsAction(private val consoleLines: MutableState<List<String>>, private val consoleOpen: MutableState<Boolean>, private val scope: CoroutineScope, private val current: MutableState<StudioProject?>, private val status: MutableState<String>, private val busy: MutableState<Boolean>, private val history: MutableState<List<String>>, private val historyIndex: MutableState<Int>, private val projects: MutableState<List<StudioProject>>, private val context: Context, private val autoRun: MutableState<Boolean>, private val previewVersion: MutableState<Int>) : () -> Any? {
    override fun invoke(): Any? {
        // The scope goes third and the context tenth. Two states of the same type swapped would
        // still compile.
        return onFixErrorsClick(consoleLines, consoleOpen, scope, current, status, busy, history, historyIndex, projects, context, autoRun, previewVersion)
    }
}

/*
 * Captures nine UI states, a coroutine scope and a context so the save action can run later as a
 * no-argument call to saveDraft.
 */
class StudioSaveDraftAction(private val draft: MutableState<String>, private val current: MutableState<StudioProject?>, private val history: MutableState<List<String>>, private val historyIndex: MutableState<Int>, private val scope: CoroutineScope, private val projects: MutableState<List<StudioProject>>, private val context: Context, private val autoRun: MutableState<Boolean>, private val previewVersion: MutableState<Int>, private val editorOpen: MutableState<Boolean>, private val status: MutableState<String>) : () -> Any? {
    override fun invoke(): Any? {
        // The compiler cannot catch two states of the same type passed in the wrong slot, so keep
        // this list aligned with saveDraft's parameters.
        return saveDraft(draft, current, history, historyIndex, scope, projects, context, autoRun, previewVersion, editorOpen, status)
    }
}

/*
 * Defers the undo action: the six captured states, the scope and the context go to
 * onUndoClick each time the function is invoked.
 */
class StudioUndoAction(private val current: MutableState<StudioProject?>, private val history: MutableState<List<String>>, private val historyIndex: MutableState<Int>, private val scope: CoroutineScope, private val projects: MutableState<List<StudioProject>>, private val context: Context, private val status: MutableState<String>, private val previewVersion: MutableState<Int>) : () -> Any? {
    override fun invoke(): Any? {
        // The same state objects are passed on every call.
        return onUndoClick(current, history, historyIndex, scope, projects, context, status, previewVersion)
    }
}

/*
 * Holds the upgrade action as a no-argument function. Calling it passes the scope, eight UI
 * states and the context to onUpgradeClick in the order they were captured.
 */
class StudioUpgradeAction(private val scope: CoroutineScope, private val current: MutableState<StudioProject?>, private val status: MutableState<String>, private val busy: MutableState<Boolean>, private val history: MutableState<List<String>>, private val historyIndex: MutableState<Int>, private val projects: MutableState<List<StudioProject>>, private val context: Context, private val autoRun: MutableState<Boolean>, private val previewVersion: MutableState<Int>) : () -> Any? {
    override fun invoke(): Any? {
        // Here the scope leads the argument list, and the order must match onUpgradeClick
        // exactly.
        return onUpgradeClick(scope, current, status, busy, history, historyIndex, projects, context, autoRun, previewVersion)
    }
}

/*
 * Adapts registerMicCallbacks to the (DisposableEffectScope) -> DisposableEffectResult shape that a
 * disposable effect supplies. The incoming scope is the receiver, and the captured mic and four states follow.
 */
class StudioMicEffect(private val mic: OneShotMic, private val prompt: MutableState<String>, private val micLevel: MutableState<Float>, private val status: MutableState<String>, private val micOn: MutableState<Boolean>) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * Taking the effect scope as a parameter and calling the extension on it gives
     * registerMicCallbacks the receiver it needs for onDispose.
     */
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult {
        return effectScope.registerMicCallbacks(mic, prompt, micLevel, status, micOn)
    }
}
