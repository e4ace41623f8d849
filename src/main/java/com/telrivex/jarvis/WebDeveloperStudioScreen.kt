package com.telrivex.jarvis

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke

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
    // Canvas has no intrinsic size, so the caller's modifier must give it one or nothing is drawn.
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        // Every stroke width scales with the canvas width, so on a 48 px canvas the stroke is 4.8
        // px. Height scales only the vertical coordinates, so a non-square canvas stretches the
        // shapes but keeps the line weight.
        val stroke = w * 0.10f
        val c = color
        // With no else branch, an unrecognised name falls through and the canvas stays empty.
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
                    moveTo(w * 0.5f, h * 0.12f); lineTo(w * 0.9f, h * 0.3f)
                    lineTo(w * 0.5f, h * 0.48f); lineTo(w * 0.1f, h * 0.3f); close()
                }
                drawPath(d, c, style = Stroke(stroke, join = StrokeJoin.Round))
                val l1 = Path().apply { moveTo(w * 0.1f, h * 0.52f); lineTo(w * 0.5f, h * 0.7f); lineTo(w * 0.9f, h * 0.52f) }
                drawPath(l1, c, style = Stroke(stroke, cap = StrokeCap.Round))
                val l2 = Path().apply { moveTo(w * 0.1f, h * 0.7f); lineTo(w * 0.5f, h * 0.88f); lineTo(w * 0.9f, h * 0.7f) }
                drawPath(l2, c, style = Stroke(stroke, cap = StrokeCap.Round))
            }

            "search" -> {
                drawCircle(c, radius = w * 0.28f, center = Offset(w * 0.42f, h * 0.42f), style = Stroke(stroke))
                // The handle starts at 0.64, just past the lens rim. The rim point at 45° is 0.42
                // + 0.28 × 0.707 ≈ 0.62, which leaves a small visible gap.
                drawLine(c, Offset(w * 0.64f, h * 0.64f), Offset(w * 0.88f, h * 0.88f), stroke, StrokeCap.Round)
            }

            "analyze" -> {
                // pulse / chart line
                drawLine(c, Offset(w * 0.1f, h * 0.82f), Offset(w * 0.34f, h * 0.55f), stroke, StrokeCap.Round)
                drawLine(c, Offset(w * 0.34f, h * 0.55f), Offset(w * 0.58f, h * 0.72f), stroke, StrokeCap.Round)
                drawLine(c, Offset(w * 0.58f, h * 0.72f), Offset(w * 0.9f, h * 0.2f), stroke, StrokeCap.Round)
                drawCircle(c, radius = stroke * 0.8f, center = Offset(w * 0.9f, h * 0.2f))
            }

            "palette" -> {
                drawCircle(c, radius = w * 0.36f, center = Offset(w * 0.5f, h * 0.5f), style = Stroke(stroke))
                drawCircle(c, radius = stroke * 0.6f, center = Offset(w * 0.36f, h * 0.38f))
                drawCircle(c, radius = stroke * 0.6f, center = Offset(w * 0.56f, h * 0.3f))
                drawCircle(c, radius = stroke * 0.6f, center = Offset(w * 0.38f, h * 0.6f))
            }

            "wrench" -> {
                drawCircle(c, radius = w * 0.14f, center = Offset(w * 0.28f, h * 0.28f), style = Stroke(stroke))
                // This line is 1.3 times the base stroke so the shaft reads heavier than the ring.
                drawLine(c, Offset(w * 0.38f, h * 0.38f), Offset(w * 0.78f, h * 0.78f), stroke * 1.3f, StrokeCap.Round)
                drawCircle(c, radius = w * 0.07f, center = Offset(w * 0.78f, h * 0.78f))
            }

            "profile" -> {
                drawCircle(c, radius = w * 0.16f, center = Offset(w * 0.5f, h * 0.3f), style = Stroke(stroke))
                // Compose measures angles clockwise from 3 o'clock, so starting at 180° and
                // sweeping 180° traces only the upper half of the oval, which forms the shoulders.
                // The arc ends at the oval's mid-height, h * 0.72.
                drawArc(c, 180f, 180f, false, Offset(w * 0.18f, h * 0.52f), Size(w * 0.64f, h * 0.4f), style = Stroke(stroke))
            }

            "uparrow" -> {
                drawLine(c, Offset(w * 0.5f, h * 0.84f), Offset(w * 0.5f, h * 0.18f), stroke * 1.2f, StrokeCap.Round)
                val head = Path().apply {
                    moveTo(w * 0.2f, h * 0.42f); lineTo(w * 0.5f, h * 0.14f); lineTo(w * 0.8f, h * 0.42f)
                }
                drawPath(head, c, style = Stroke(stroke * 1.2f, cap = StrokeCap.Round))
            }

            "eye" -> {
                val eye = Path().apply {
                    moveTo(w * 0.08f, h * 0.5f)
                    // The two cubics mirror each other about h * 0.5, with control points at 0.16
                    // and 0.84, to form a symmetric almond.
                    cubicTo(w * 0.28f, h * 0.16f, w * 0.72f, h * 0.16f, w * 0.92f, h * 0.5f)
                    cubicTo(w * 0.72f, h * 0.84f, w * 0.28f, h * 0.84f, w * 0.08f, h * 0.5f)
                }
                drawPath(eye, c, style = Stroke(stroke))
                drawCircle(c, radius = w * 0.12f, center = Offset(w * 0.5f, h * 0.5f))
            }

            "run" -> {
                val tri = Path().apply {
                    moveTo(w * 0.26f, h * 0.16f); lineTo(w * 0.82f, h * 0.5f); lineTo(w * 0.26f, h * 0.84f); close()
                }
                // The path is filled, not stroked, so the play triangle has no outline width.
                drawPath(tri, c)
            }

            "bell" -> {
                // The same upper-half sweep forms the bell dome. Its ends sit at the oval's
                // mid-height, h * 0.43, above the rim line.
                drawArc(c, 180f, 180f, false, Offset(w * 0.2f, h * 0.18f), Size(w * 0.6f, h * 0.5f), style = Stroke(stroke))
                drawLine(c, Offset(w * 0.14f, h * 0.68f), Offset(w * 0.86f, h * 0.68f), stroke, StrokeCap.Round)
                drawCircle(c, radius = stroke, center = Offset(w * 0.5f, h * 0.8f))
            }

            "code" -> {
                val l = Path().apply { moveTo(w * 0.34f, h * 0.24f); lineTo(w * 0.1f, h * 0.5f); lineTo(w * 0.34f, h * 0.76f) }
                drawPath(l, c, style = Stroke(stroke, cap = StrokeCap.Round))
                val r = Path().apply { moveTo(w * 0.66f, h * 0.24f); lineTo(w * 0.9f, h * 0.5f); lineTo(w * 0.66f, h * 0.76f) }
                drawPath(r, c, style = Stroke(stroke, cap = StrokeCap.Round))
            }

            "copy" -> {
                drawRoundRect(c, Offset(w * 0.26f, h * 0.12f), Size(w * 0.58f, h * 0.58f), CornerRadius(w * 0.08f), style = Stroke(stroke))
                // Both rectangles are outlines only, so the front one does not hide the back one
                // where they overlap.
                drawRoundRect(c, Offset(w * 0.12f, h * 0.3f), Size(w * 0.58f, h * 0.58f), CornerRadius(w * 0.08f), style = Stroke(stroke))
            }

            "dots" -> listOf(0.24f, 0.5f, 0.76f).forEach { y -> drawCircle(c, radius = stroke * 0.8f, center = Offset(w * 0.5f, h * y)) }

            "edit" -> {
                drawRoundRect(c, Offset(w * 0.14f, h * 0.14f), Size(w * 0.72f, h * 0.72f), CornerRadius(w * 0.12f), style = Stroke(stroke))
                drawLine(c, Offset(w * 0.32f, h * 0.68f), Offset(w * 0.62f, h * 0.38f), stroke, StrokeCap.Round)
            }

            "home" -> {
                // Despite the name, this single closed path traces the whole house outline, with
                // eaves overhanging the walls by 0.12 of the width on each side.
                val roof = Path().apply {
                    moveTo(w * 0.5f, h * 0.12f)
                    lineTo(w * 0.9f, h * 0.46f)
                    lineTo(w * 0.78f, h * 0.46f)
                    lineTo(w * 0.78f, h * 0.86f)
                    lineTo(w * 0.22f, h * 0.86f)
                    lineTo(w * 0.22f, h * 0.46f)
                    lineTo(w * 0.1f, h * 0.46f)
                    close()
                }
                drawPath(roof, c, style = Stroke(stroke, join = StrokeJoin.Round))
            }
            "tools" -> {
                drawLine(c, Offset(w * 0.2f, h * 0.8f), Offset(w * 0.72f, h * 0.28f), stroke, StrokeCap.Round) // handle
                drawCircle(c, radius = w * 0.12f, center = Offset(w * 0.24f, h * 0.24f), style = Stroke(stroke))  // head
                drawLine(c, Offset(w * 0.6f, h * 0.76f), Offset(w * 0.82f, h * 0.54f), stroke, StrokeCap.Round)
            }
            "undo" -> {
                // The arc runs clockwise from 30° to 320°, leaving a 70° opening on the right side
                // of the circle.
                drawArc(c, 30f, 290f, false, Offset(w * 0.12f, h * 0.18f), Size(w * 0.72f, h * 0.72f), style = Stroke(stroke, cap = StrokeCap.Round))
                val head = Path().apply { moveTo(w * 0.1f, h * 0.3f); lineTo(w * 0.1f, h * 0.6f); lineTo(w * 0.36f, h * 0.5f); close() }
                // With no style argument, drawPath fills the triangle, giving a solid arrowhead.
                drawPath(head, c)
            }
            "redo" -> {
                // This mirrors undo: the arc runs from 220° round to 150°, so its 70° opening is
                // on the left side.
                drawArc(c, 220f, 290f, false, Offset(w * 0.16f, h * 0.18f), Size(w * 0.72f, h * 0.72f), style = Stroke(stroke, cap = StrokeCap.Round))
                val head = Path().apply { moveTo(w * 0.9f, h * 0.3f); lineTo(w * 0.9f, h * 0.6f); lineTo(w * 0.64f, h * 0.5f); close() }
                drawPath(head, c)
            }
            "send" -> {
                // The fourth point, at (0.46, 0.58), notches the tail so the outline reads as a
                // paper plane instead of a triangle.
                val p = Path().apply { moveTo(w * 0.14f, h * 0.5f); lineTo(w * 0.86f, h * 0.14f); lineTo(w * 0.6f, h * 0.86f); lineTo(w * 0.46f, h * 0.58f); close() }
                drawPath(p, c, style = Stroke(stroke, join = StrokeJoin.Round))
            }
            "align" -> {
                // three horizontal lines with offset dots = alignment tool
                listOf(0.26f, 0.5f, 0.74f).forEachIndexed { i, y ->
                    drawLine(c, Offset(w * 0.12f, h * y), Offset(w * 0.88f, h * y), stroke, StrokeCap.Round)
                    // Even rows (0 and 2) put the dot at 0.38 of the width and the odd row at
                    // 0.62, so the dots zig-zag.
                    val dx = if (i % 2 == 0) w * 0.38f else w * 0.62f
                    drawCircle(c, radius = stroke * 1.2f, center = Offset(dx, h * y))
                }
            }
            "expand" -> {
                // two outward corner arrows
                drawLine(c, Offset(w * 0.55f, h * 0.1f), Offset(w * 0.9f, h * 0.1f), stroke)
                drawLine(c, Offset(w * 0.9f, h * 0.1f), Offset(w * 0.9f, h * 0.45f), stroke)
                // Only the diagonals get round caps. The corner legs keep the default butt cap so
                // their ends meet squarely at the corner.
                drawLine(c, Offset(w * 0.9f, h * 0.1f), Offset(w * 0.55f, h * 0.45f), stroke, StrokeCap.Round)
                drawLine(c, Offset(w * 0.45f, h * 0.9f), Offset(w * 0.1f, h * 0.9f), stroke)
                drawLine(c, Offset(w * 0.1f, h * 0.9f), Offset(w * 0.1f, h * 0.55f), stroke)
                drawLine(c, Offset(w * 0.1f, h * 0.9f), Offset(w * 0.45f, h * 0.55f), stroke, StrokeCap.Round)
            }
        }
    }
}
