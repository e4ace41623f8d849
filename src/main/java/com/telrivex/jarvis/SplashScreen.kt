/*
 * Draws an animated boot splash in Compose and reports completion through a callback. One progress
 * value from 0 to 1 is advanced per frame by a coroutine, and every visual element derives its own
 * alpha, size or sweep from a slice of that value. The canvas and the text column therefore read
 * the same state on each recomposition. When a fixed starting progress is supplied, the frame loop
 * never runs and the callback is never invoked.
 */
package com.telrivex.jarvis

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * Boot splash. Uses the existing neonCyan/textMain/textDim theme colors and one local
 * gold accent for the dot chasing the arc.
 *
 * ~2.6s timeline, driven entirely by one progress value so the canvas and
 * the text chrome below stay in lockstep:
 *   0.00-0.25  outer cyan rings fade in
 *   0.15-0.85  cyan inner arc sweeps 0->360 with a gold dot chasing its tip
 *   0.55-0.85  wordmark "J A R V I S" fades in
 *   0.80-1.00  subtitle fades in
 */
private val Gold = Color(0xFFFFC25C)

/**
 * Clamping keeps each animation window flat outside its range; for the arc at progress 0.1, (0.1 -
 * 0.15) / 0.7 is negative and becomes 0.
 */
private fun clamp01(x: Float) = x.coerceIn(0f, 1f)
/**
 * Cubic ease-out starts fast and settles slowly; for example, 0.5 maps to 1 - 0.125 = 0.875.
 */
private fun easeOut(x: Float) = 1f - (1f - x) * (1f - x) * (1f - x)

/**
 * [initialProgress] lets a Preview show a specific mid-animation frame (0..1) by
 * skipping the self-driving frame loop entirely; the progress then stays at that
 * value. Leave null for real runtime use.
 */
@Composable
fun SplashScreen(onDone: () -> Unit, initialProgress: Float? = null) {
    // The state is seeded from the preview value when one is given, so that frame is drawn
    // unchanged because the loop below is skipped.
    var progress by remember { mutableStateOf(initialProgress ?: 0f) }
    if (initialProgress == null) {
        LaunchedEffect(Unit) {
            // Total ~2.6s to progress=1f; sub-curves below are windows into this one progress value.
            val start = withFrameMillis { it }
            // Each withFrameMillis call suspends until the next frame, so the first elapsed value
            // usually already covers one frame interval.
            var now = withFrameMillis { it }
            while (true) {
                // Elapsed milliseconds are normalised against 2600 ms; for example, 1300 ms gives
                // 0.5.
                val elapsed = (now - start) / 2600f
                // Snapping to exactly 1 guarantees the final frame matches the fully settled state
                // rather than some value just below it.
                if (elapsed >= 1f) {
                    progress = 1f
                    break
                }
                progress = elapsed
                now = withFrameMillis { it }
            }
            delay(350) // brief hold on the settled frame before handing off to the main UI
            // This runs only once the loop and hold finish; if the composable leaves composition
            // earlier, the coroutine is cancelled and this is never reached.
            onDone()
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(appGradient),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val cx = size.width / 2f
            // The centre sits at 42% of the height, which leaves room below for the text column.
            val cy = size.height * 0.42f
            // The outer ring uses 1.25 times this radius, or 37.5% of the smaller side, so it
            // stays inside the canvas.
            val baseRadius = size.minDimension * 0.30f

            // Outer cyan rings fade in, 0.0 -> 0.25
            val ringAlpha = easeOut(clamp01(progress / 0.25f))
            // Skipping the draw at zero alpha avoids issuing invisible strokes during the first
            // frame.
            if (ringAlpha > 0f) {
                drawCircle(
                    color = neonCyan.copy(alpha = ringAlpha * 0.14f),
                    radius = baseRadius * 1.25f,
                    center = Offset(cx, cy),
                    style = Stroke(width = 1.dp.toPx())
                )
                drawCircle(
                    color = neonCyan.copy(alpha = ringAlpha * 0.30f),
                    radius = baseRadius * 1.05f,
                    center = Offset(cx, cy),
                    style = Stroke(width = 1.5.dp.toPx())
                )
            }

            // Main cyan arc sweep, 0.15 -> 0.85
            val ringDraw = easeOut(clamp01((progress - 0.15f) / 0.7f))
            // At progress 0.5, (0.5 - 0.15) / 0.7 = 0.5, which eases to 0.875, giving a sweep of
            // 315 degrees.
            if (ringDraw > 0f) {
                val sweep = 360f * ringDraw
                drawArc(
                    color = neonCyan,
                    startAngle = -90f,
                    sweepAngle = sweep,
                    useCenter = false,
                    topLeft = Offset(cx - baseRadius, cy - baseRadius),
                    size = Size(baseRadius * 2f, baseRadius * 2f),
                    style = Stroke(width = 7.dp.toPx(), cap = StrokeCap.Round)
                )
                // Gold dot chasing the arc's leading edge
                val tipAngleRad = Math.toRadians((sweep + -90f).toDouble())
                // The tip angle is offset by -90 degrees to match the arc's start at twelve
                // o'clock; canvas y grows downward, so the angle increases clockwise like the arc.
                // At a 315-degree sweep the angle is 225 degrees, placing the dot upper-left.
                val dotX = cx + (baseRadius * kotlin.math.cos(tipAngleRad)).toFloat()
                val dotY = cy + (baseRadius * kotlin.math.sin(tipAngleRad)).toFloat()
                drawCircle(color = Gold, radius = 5.dp.toPx(), center = Offset(dotX, dotY))
            }

            // Core glow, grows with the arc and pulses once progress passes 0.7
            val breath = if (progress > 0.7f) {
                // sin(progress·8π) completes one cycle every 0.25 of progress, so breath ranges
                // over 0.94 to 1.06. At progress 1 the sine is 0 and breath returns to exactly 1.
                (kotlin.math.sin(progress * 4f * 2f * Math.PI.toFloat()) * 0.06f) + 1f
            } else 1f
            // This uses the same window and easing as the arc sweep, so the core grows in step
            // with the arc.
            val coreAlpha = easeOut(clamp01((progress - 0.15f) / 0.7f))
            // The 0.35 floor keeps the radius at roughly 0.065 of the smaller side even when
            // coreAlpha is 0. The check below therefore only skips canvases smaller than about 16
            // px.
            val glowR = baseRadius * 0.62f * (0.35f + 0.65f * coreAlpha) * breath
            if (glowR > 1f) {
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(neonCyan.copy(alpha = 0.43f * coreAlpha), Color.Transparent),
                        center = Offset(cx, cy),
                        radius = glowR
                    ),
                    radius = glowR,
                    center = Offset(cx, cy)
                )
                // Alpha is boosted by 1.4, so the bright centre reaches full opacity when
                // coreAlpha is about 0.71, before the arc completes.
                drawCircle(
                    color = Color(0xFFEFFDFF).copy(alpha = (coreAlpha * 1.4f).coerceIn(0f, 1f)),
                    radius = baseRadius * 0.16f * (0.4f + 0.6f * coreAlpha) * breath,
                    center = Offset(cx, cy)
                )
                drawCircle(
                    color = neonCyan.copy(alpha = 0.9f * coreAlpha),
                    radius = baseRadius * 0.3f,
                    center = Offset(cx, cy),
                    style = Stroke(width = 3.dp.toPx())
                )
            }
        }

        // Wordmark + subtitle below the ring
        val wordAlpha = easeOut(clamp01((progress - 0.55f) / 0.3f))
        // The subtitle window is 0.80 to 1.00, so it starts fading in just as the wordmark
        // finishes.
        val subAlpha = easeOut(clamp01((progress - 0.80f) / 0.2f))
        // The column is centred and then pushed down by a fixed 210 dp, independent of the canvas
        // radius.
        Column(
            modifier = Modifier.align(Alignment.Center).offset(y = 210.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "J A R V I S",
                color = textMain.copy(alpha = wordAlpha),
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 8.sp
            )
            Spacer(Modifier.height(8.dp))
            // The text switches to its final wording at progress 0.97, which is roughly the last
            // 78 ms of the 2600 ms run.
            Text(
                if (progress < 0.97f) "systems boot ho rahe hain..." else "ready.",
                color = textDim.copy(alpha = subAlpha),
                fontSize = 12.sp,
                letterSpacing = 1.sp
            )
        }
    }
}
