/*
 * Builds the app's home screen as one composable column: a header, a hero area with tiles over a
 * face image, a drawn wave line, a three-button row, a tappable chat bar and a chip row. Every
 * navigating tap is handed to a callback from the caller, and string keys go through onOpenTool.
 * The only local state is comingSoonMsg: placeholder tiles and chips write it through comingSoon,
 * and the screen shows it under the header. HomeTile and HomeChip feed their own press state into
 * tapEffect and into the border colour, and GlyphIcon draws each icon from its key with Canvas
 * primitives.
 */
package com.telrivex.jarvis

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Tile accent colours
val TileBg = Color(0xFF14192C)
/**
 * Idle border for tiles and chips; while pressed they switch to neonCyan instead.
 */
val TileBorder = Color(0xFF7C5CF1)
/**
 * Accent colours are passed to GlyphIcon as the icon colour of a tile or chip; ColMore is the one
 * used for the Briefing tile.
 */
val ColCamera = Color(0xFFFF8A80)
val ColImageGen = Color(0xFFFFD54F)
val ColVideoGen = Color(0xFF81C784)
val ColVoiceClone = Color(0xFF64B5F6)
val ColAiTools = Color(0xFFB39DDB)
val ColTasks = Color(0xFF80CBC4)
val ColApps = Color(0xFFF48FB1)
val ColMemory = Color(0xFFDCE775)
val ColAutomation = Color(0xFFFFB74D)
val ColMore = Color(0xFF4DD0E1)
val ColVoice = Color(0xFFA284FF)
val ColCharacter = Color(0xFFFF7096)
val ColVision = Color(0xFF69F0AE)
val ColFiles = Color(0xFFFFF176)
val ColWeb = Color(0xFF90CAF9)
val ColDeveloper = Color(0xFFFFAB91)

/**
 * Each call replaces the shown text with a message naming the feature. A repeat tap writes an
 * equal string, so the state does not change. Nothing in this file clears the text, so it stays
 * until another placeholder overwrites it.
 */
private fun comingSoon(state: MutableState<String>, name: String) {
    state.value = "$name: abhi is build mein nahi hai (coming soon)."
}

/**
 * Home screen: header with settings, hero face with two tile columns on top,
 * wave line, wake / mic / model row, chat input bar and app-action chips.
 */
@Composable
fun HomeScreen(
    onOpenHologram: () -> Unit,
    onOpenChat: () -> Unit,
    onOpenApps: () -> Unit,
    onOpenCamera: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenTool: (String) -> Unit = {},
    onOpenModel: () -> Unit = {},
    showMouth: Boolean = false
) {
    // Starts empty so the message line stays hidden. remember keeps it across recompositions but
    // not after HomeScreen leaves composition.
    val comingSoonMsg = remember { mutableStateOf("") }
    // Only the hero Box has a weight, so it takes whatever height is left after the fixed-height
    // header, wave, button row, chat bar and chips. On short screens the hero is what shrinks.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(appGradient)
            .padding(horizontal = 10.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.mipmap.ic_launcher),
                contentDescription = "Adix AI icon",
                modifier = Modifier.size(40.dp)
            )
            Spacer(Modifier.width(8.dp))
            Column {
                Text("Adix AI", color = textMain, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text("V1.3", color = textDim, fontSize = 11.sp)
            }
            // The weighted Spacer takes all free width, which pushes the gear box to the right
            // edge.
            Spacer(Modifier.weight(1f))
            // Gear button opens the settings
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clickable { onOpenSettings() },
                contentAlignment = Alignment.Center
            ) {
                GlyphIcon("gear", textMain, Modifier.size(24.dp))
            }
        }

        // isNotBlank hides the line for an empty or whitespace-only message, so no space is
        // reserved until the first placeholder tap.
        if (comingSoonMsg.value.isNotBlank()) {
            Text(
                comingSoonMsg.value,
                color = textDim,
                fontSize = 11.sp,
                modifier = Modifier.padding(vertical = 2.dp)
            )
        }

        // Hero: face image filling the area, with the two tile columns laid over it.
        Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // With showMouth the face comes from painterResource during composition. Otherwise it
            // is a bitmap that may only arrive after a load.
            if (showMouth) {
                Image(
                    painter = painterResource(id = R.drawable.hologram_girl_mouth0_cut),
                    contentDescription = "Adix AI",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // Use the cached bitmap if present, otherwise decode it once; nothing is drawn until it is ready.
                val ctx = LocalContext.current
                // Without keys, the cache lookup runs only on the first composition. Later
                // recompositions keep whatever value the effect below stored.
                val holo = remember {
                    mutableStateOf(FastImage.cached(R.drawable.hologram_girl_mouth0_cut))
                }
                // LaunchedEffect(Unit) runs once when this branch enters composition. It loads
                // only if the cache gave nothing, and assigning the result recomposes the Box so
                // the image appears.
                LaunchedEffect(Unit) {
                    if (holo.value == null) {
                        holo.value = FastImage.load(ctx, R.drawable.hologram_girl_mouth0_cut)
                    }
                }
                // While the value is null no image is drawn, so only the tiles appear over the
                // gradient.
                holo.value?.let { img ->
                    Image(
                        bitmap = img,
                        contentDescription = "Adix AI",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }

            // Each tile column gets its own scroll state, so scrolling one column leaves the other
            // where it is.
            val leftScroll = rememberScrollState()
            val rightScroll = rememberScrollState()

            // Box stacks children in declaration order, so this Row, composed after the image,
            // sits on top of the face.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Weights 0.8 + 1.8 + 0.8 sum to 3.4, so each column gets 0.8/3.4 ≈ 23.5% of the
                // width and the middle Spacer ≈ 52.9%, leaving the centre of the face uncovered.
                Column(
                    modifier = Modifier
                        .weight(0.8f)
                        .fillMaxHeight()
                        .verticalScroll(leftScroll)
                        .padding(vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically)
                ) {
                    // Five 56dp tiles plus four 10dp gaps make 320dp, and the inner 8dp padding
                    // top and bottom adds 16dp, giving 336dp. A hero shorter than that makes the
                    // column scroll.
                    HomeTile("camera", "Camera", ColCamera, Modifier.height(56.dp)) { onOpenCamera() }
                    // onOpenTool only passes a key string such as "imagegen"; what each key opens
                    // is decided by the caller.
                    HomeTile("image", "Image Gen", ColImageGen, Modifier.height(56.dp)) { onOpenTool("imagegen") }
                    // soon = true adds the "Coming soon" caption. The click only writes the
                    // message and never leaves the screen.
                    HomeTile("video", "Video Gen", ColVideoGen, Modifier.height(56.dp), soon = true) { comingSoon(comingSoonMsg, "Video Gen") }
                    HomeTile("voice", "Voice Clone", ColVoiceClone, Modifier.height(56.dp), soon = true) { comingSoon(comingSoonMsg, "Voice Clone") }
                    HomeTile("tools", "AI Tools", ColAiTools, Modifier.height(56.dp)) { onOpenTool("aitools") }
                }

                // This Spacer has no content; it only holds the gap that shows the face between
                // the columns.
                Spacer(Modifier.weight(1.8f))

                Column(
                    modifier = Modifier
                        .weight(0.8f)
                        .fillMaxHeight()
                        .verticalScroll(rightScroll)
                        .padding(vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically)
                ) {
                    // The right column repeats the left column's sizes and spacing, so both
                    // columns are 336dp tall and line up.
                    HomeTile("tasks", "Tasks", ColTasks, Modifier.height(56.dp)) { onOpenTool("tasks") }
                    HomeTile("apps", "Apps", ColApps, Modifier.height(56.dp)) { onOpenApps() }
                    HomeTile("memory", "Memory", ColMemory, Modifier.height(56.dp)) { onOpenTool("memory") }
                    HomeTile("automation", "Automation", ColAutomation, Modifier.height(56.dp)) { onOpenTool("automation") }
                    // Briefing is drawn with ColMore as its colour and the "briefing" glyph.
                    HomeTile("briefing", "Briefing", ColMore, Modifier.height(56.dp)) { onOpenTool("briefing") }
                }
            }
        }

        // The padding sits after height in the chain, so the Canvas draws in 16 − 2 − 2 = 12dp of
        // height.
        Canvas(modifier = Modifier.fillMaxWidth().height(16.dp).padding(vertical = 2.dp)) {
            // The loop runs from 0 to 60 inclusive, giving 61 points and 60 segments, so the last
            // point lands exactly at x = width.
            val samples = 60
            val path = Path()
            val mid = size.height / 2f
            val dx = size.width / samples
            for (i in 0..samples) {
                val x = i * dx
                // Even indices use the full amplitude and odd ones 0.6 of it, which gives a jagged
                // line. For i = 3, sin(1.65) ≈ 0.997 × 0.6 ≈ 0.60, so the point is 0.60 × 0.32h ≈
                // 0.19h from the middle. The peak 0.32h stays under half the height, so the line
                // never clips, and it is static: the same on every draw.
                val wv = kotlin.math.sin(i * 0.55f) * size.height * 0.32f * if (i % 2 == 0) 1f else 0.6f
                val cy = mid + wv
                // The first point starts the path and each later point extends it, producing one
                // connected polyline.
                if (i == 0) path.moveTo(x, cy) else path.lineTo(x, cy)
            }
            // The stroke width is 2 raw pixels, not dp, so the line looks thinner on denser
            // screens.
            drawPath(path, neonPurple.copy(alpha = 0.7f), style = Stroke(width = 2f))
        }

        // The 60dp mic and two 14dp spacers are fixed width. The two weight(1f) pills split the
        // remaining width equally.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left: Hey Adix AI wake button
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(46.dp)
                    .border(1.5.dp, neonPurple, RoundedCornerShape(23.dp))
                    .clickable { onOpenHologram() },
                contentAlignment = Alignment.Center
            ) {
                Text("Hey Adix AI", color = textMain, fontSize = 15.sp)
            }
            Spacer(Modifier.width(14.dp))
            // Center: mic button with Adix AI face, outlined in cyan
            Box(
                modifier = Modifier
                    .size(60.dp)
                    .clickable { onOpenHologram() },
                contentAlignment = Alignment.Center
            ) {
                // subtle glow
                Box(
                    modifier = Modifier
                        .size(58.dp)
                        .background(
                            Brush.radialGradient(
                                0f to neonCyan.copy(alpha = 0.5f),
                                0.55f to neonCyan.copy(alpha = 0.2f),
                                1f to Color.Transparent
                            ),
                            CircleShape
                        )
                )
                // Children are drawn in order: the 58dp glow behind, this 38dp icon clipped to a
                // circle, then the 60dp ring on top. A tap anywhere in the 60dp box calls
                // onOpenHologram, the same as the wake pill.
                Image(
                    painter = painterResource(id = R.mipmap.ic_launcher),
                    contentDescription = "Adix AI mic",
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
                // cyan ring border
                Box(
                    modifier = Modifier
                        .size(60.dp)
                        .border(2.5.dp, neonCyan, CircleShape)
                )
            }
            Spacer(Modifier.width(14.dp))
            // Right: Model selector
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(46.dp)
                    .border(1.5.dp, neonPurple, RoundedCornerShape(23.dp))
                    .clickable { onOpenModel() },
                contentAlignment = Alignment.Center
            ) {
                Text("Model", color = textMain, fontSize = 15.sp)
            }
        }

        // Chat input bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .border(1.dp, neonPurple.copy(alpha = 0.6f), RoundedCornerShape(24.dp))
                .background(Color(0xFF0B1226), RoundedCornerShape(24.dp))
                .clickable { onOpenChat() }
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The whole bar is one clickable that opens the chat. The placeholder is plain Text,
            // not a text field, so no typing happens here.
            GlyphIcon("chat", textDim, Modifier.size(16.dp))
            Spacer(Modifier.width(8.dp))
            // The weighted Text fills the middle, which pins the send glyph to the right end of
            // the bar.
            Text("Type to Adix AI...", color = textDim, fontSize = 14.sp, modifier = Modifier.weight(1f))
            GlyphIcon("send", neonCyan, Modifier.size(18.dp))
        }

        // App-action chips
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            // Voice opens the same settings as the gear button.
            HomeChip("mic", "Voice", ColVoice) { onOpenSettings() }
            // The Character chip opens the same hologram callback as the wake pill and the mic
            // button.
            HomeChip("character", "Character", ColCharacter) { onOpenHologram() }
            // dimmed only changes colours. The chip still takes taps, and a tap just writes the
            // coming-soon message.
            HomeChip("vision", "Vision", ColVision, dimmed = true) { comingSoon(comingSoonMsg, "Vision") }
            // Files, Web and Developer pass fixed keys to onOpenTool, just as the tiles above do.
            HomeChip("files", "Files", ColFiles) { onOpenTool("files") }
            HomeChip("web", "Web", ColWeb) { onOpenTool("web") }
            HomeChip("developer", "Developer", ColDeveloper) { onOpenTool("developer") }
        }
    }
}

/**
 * tapEffect holds no state of its own. It reapplies when the caller's pressed value changes and
 * scales the drawing by 1.12 while pressed. graphicsLayer affects only drawing, not layout, so a
 * 56dp tile looks about 62.7dp tall (3.4dp extra per side) without moving its neighbours; that
 * overflow is less than the 10dp gap.
 */
@Composable
private fun tapEffect(modifier: Modifier, pressed: Boolean): Modifier {
    val scale = if (pressed) 1.12f else 1f
    return modifier.graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}

/**
 * Draws a full-width tile: a glyph, a one-line label and an optional "Coming soon" caption. The
 * caller's modifier comes first, so the caller sets the height.
 */
@Composable
fun HomeTile(
    kind: String,
    label: String,
    color: Color,
    modifier: Modifier = Modifier,
    soon: Boolean = false,
    onClick: () -> Unit
) {
    // Press state flips the border to cyan + slight scale: an obvious
    // "this button is alive" response on every tap.
    val interaction = remember { MutableInteractionSource() }
    // pressed only updates because this same interaction source is passed to clickable below. With
    // a separate source the border and scale would never react.
    val pressed by interaction.collectIsPressedAsState()
    // Chain order: the scale wraps everything, border and background share the 16dp shape, and
    // clickable comes before padding, so the whole tile including its padding takes taps.
    Column(
        modifier = tapEffect(modifier.fillMaxWidth(), pressed)
            .border(1.5.dp, if (pressed) neonCyan else TileBorder, RoundedCornerShape(16.dp))
            .background(TileBg.copy(alpha = 0.88f), RoundedCornerShape(16.dp))
            .clickable(interactionSource = interaction, indication = LocalIndication.current, onClick = onClick)
            .padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        GlyphIcon(kind, color, Modifier.size(16.dp))
        Spacer(Modifier.height(2.dp))
        // maxLines = 1 keeps long labels to one line so the tile height set by the caller holds.
        Text(label, color = textMain, fontSize = 11.sp, maxLines = 1)
        if (soon) {
            Text("Coming soon", color = textDim, fontSize = 8.sp, maxLines = 1)
        }
    }
}

/**
 * Works like HomeTile but takes no outside modifier, so each chip wraps its content. The parent
 * Row's SpaceEvenly spreads the chips.
 */
@Composable
fun HomeChip(kind: String, label: String, color: Color, dimmed: Boolean = false, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    Column(
        modifier = tapEffect(Modifier, pressed)
            .border(1.dp, if (pressed) neonCyan else TileBorder.copy(alpha = 0.8f), RoundedCornerShape(12.dp))
            .background(TileBg.copy(alpha = 0.88f), RoundedCornerShape(12.dp))
            .clickable(interactionSource = interaction, indication = LocalIndication.current, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Dimming halves the glyph's alpha and switches the label to textDim. It is only visual
        // and leaves the click behaviour unchanged.
        GlyphIcon(kind, if (dimmed) color.copy(alpha = 0.5f) else color, Modifier.size(16.dp))
        Spacer(Modifier.height(2.dp))
        Text(label, color = if (dimmed) textDim else textMain, fontSize = 9.sp, maxLines = 1)
    }
}

/** Small icon drawn with Canvas primitives. */
@Composable
fun GlyphIcon(kind: String, color: Color, modifier: Modifier = Modifier, accent: Color = TileBg) {
    // Every glyph is laid out in fractions of the canvas width and height, so it scales with
    // whatever size the modifier gives.
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        // s is the shorter side, so radii and stroke widths stay proportional in a non-square box.
        // sw is 12% of s: a 48px canvas gives a stroke of about 5.8px.
        val s = minOf(w, h)
        val sw = s * 0.12f
        val c = Offset(w / 2f, h / 2f)
        // The when has no else branch, so an unknown kind leaves the canvas empty instead of
        // failing.
        when (kind) {
            "camera" -> {
                drawRoundRect(color, topLeft = Offset(w * 0.08f, h * 0.30f), size = Size(w * 0.84f, h * 0.55f), cornerRadius = CornerRadius(sw))
                drawRect(color, topLeft = Offset(w * 0.36f, h * 0.14f), size = Size(w * 0.28f, h * 0.20f))
                // accent defaults to TileBg, so parts painted with it blend into the tile fill and
                // look like cut-outs in the shape.
                drawCircle(accent, radius = s * 0.15f, center = Offset(w * 0.5f, h * 0.57f))
            }
            "memory" -> {
                val p = Path().apply {
                    moveTo(w * 0.28f, h * 0.10f); lineTo(w * 0.72f, h * 0.10f); lineTo(w * 0.72f, h * 0.90f)
                    lineTo(w * 0.50f, h * 0.72f); lineTo(w * 0.28f, h * 0.90f); close()
                }
                drawPath(p, color)
            }
            "vision" -> {
                val p = Path().apply {
                    moveTo(w * 0.08f, h * 0.5f)
                    // The two cubic curves meet at both corners, forming an almond-shaped eye that
                    // drawPath fills solid.
                    cubicTo(w * 0.30f, h * 0.12f, w * 0.70f, h * 0.12f, w * 0.92f, h * 0.5f)
                    cubicTo(w * 0.70f, h * 0.88f, w * 0.30f, h * 0.88f, w * 0.08f, h * 0.5f)
                }
                drawPath(p, color)
                drawCircle(accent, radius = s * 0.14f, center = Offset(w * 0.5f, h * 0.5f))
            }
            "developer" -> {
                val left = Path().apply { moveTo(w * 0.36f, h * 0.22f); lineTo(w * 0.10f, h * 0.50f); lineTo(w * 0.36f, h * 0.78f) }
                val right = Path().apply { moveTo(w * 0.64f, h * 0.22f); lineTo(w * 0.90f, h * 0.50f); lineTo(w * 0.64f, h * 0.78f) }
                drawPath(left, color, style = Stroke(width = sw * 1.3f, cap = StrokeCap.Round))
                drawPath(right, color, style = Stroke(width = sw * 1.3f, cap = StrokeCap.Round))
            }
            "key" -> {
                drawCircle(color, radius = s * 0.18f, center = Offset(w * 0.30f, h * 0.32f), style = Stroke(sw * 1.2f))
                drawLine(color, Offset(w * 0.42f, h * 0.45f), Offset(w * 0.82f, h * 0.86f), strokeWidth = sw * 1.4f, cap = StrokeCap.Round)
                drawLine(color, Offset(w * 0.64f, h * 0.68f), Offset(w * 0.74f, h * 0.56f), strokeWidth = sw, cap = StrokeCap.Round)
            }
            "mic" -> {
                drawRoundRect(color, topLeft = Offset(w * 0.38f, h * 0.10f), size = Size(w * 0.24f, h * 0.48f), cornerRadius = CornerRadius(sw))
                // Compose measures angles clockwise from 3 o'clock, so a start of 0 and a sweep of
                // 180 draws the lower half: a cradle under the capsule.
                drawArc(color, startAngle = 0f, sweepAngle = 180f, useCenter = false, topLeft = Offset(w * 0.25f, h * 0.32f), size = Size(w * 0.50f, h * 0.42f), style = Stroke(sw))
                drawLine(color, Offset(w * 0.5f, h * 0.74f), Offset(w * 0.5f, h * 0.92f), strokeWidth = sw)
            }
            "web" -> {
                drawCircle(color, radius = s * 0.42f, center = Offset(w * 0.5f, h * 0.5f), style = Stroke(sw * 1.1f))
                drawLine(color, Offset(w * 0.08f, h * 0.5f), Offset(w * 0.92f, h * 0.5f), strokeWidth = sw)
                // The sweep runs from −60° to 240°, leaving its 60° gap centred on 270°, so the
                // inner meridian ellipse opens at the top.
                drawArc(color, startAngle = -60f, sweepAngle = 300f, useCenter = false, topLeft = Offset(w * 0.32f, h * 0.08f), size = Size(w * 0.36f, h * 0.84f), style = Stroke(sw))
            }
            "apps" -> {
                // gap = 0.14s and box = 0.43s, so two boxes plus one gap span exactly s. For s =
                // 40px, the boxes are 17.2px with a 5.6px gap.
                val gap = s * 0.14f
                val box = (s - gap) / 2f
                for (r in 0..1) for (col in 0..1) {
                    // The offsets start at the centre minus s/2, so the 2×2 grid is centred in
                    // both axes even when the canvas is not square.
                    drawRoundRect(color, topLeft = Offset(w * 0.5f - s / 2f + col * (box + gap), h * 0.5f - s / 2f + r * (box + gap)), size = Size(box, box), cornerRadius = CornerRadius(box * 0.3f))
                }
            }
            "chat" -> {
                drawRoundRect(color, topLeft = Offset(w * 0.10f, h * 0.18f), size = Size(w * 0.80f, h * 0.58f), cornerRadius = CornerRadius(s * 0.16f))
                val tail = Path().apply { moveTo(w * 0.30f, h * 0.76f); lineTo(w * 0.30f, h * 0.94f); lineTo(w * 0.50f, h * 0.76f); close() }
                drawPath(tail, color)
            }
            "gear" -> {
                drawCircle(color, radius = s * 0.20f, center = c, style = Stroke(sw * 1.2f))
                for (i in 0..7) {
                    // Eight spokes 45° apart run from 0.30s to 0.46s from the centre, outside the
                    // 0.20s ring, which leaves a gap between hub and teeth. Math works in doubles,
                    // so each coordinate is converted to Float.
                    val a = Math.toRadians((i * 45).toDouble())
                    val from = Offset(c.x + (s * 0.30f * Math.cos(a)).toFloat(), c.y + (s * 0.30f * Math.sin(a)).toFloat())
                    val to = Offset(c.x + (s * 0.46f * Math.cos(a)).toFloat(), c.y + (s * 0.46f * Math.sin(a)).toFloat())
                    drawLine(color, from, to, strokeWidth = sw * 1.2f, cap = StrokeCap.Round)
                }
            }
            "more" -> {
                drawCircle(color, radius = s * 0.10f, center = Offset(w * 0.22f, h * 0.5f))
                drawCircle(color, radius = s * 0.10f, center = Offset(w * 0.50f, h * 0.5f))
                drawCircle(color, radius = s * 0.10f, center = Offset(w * 0.78f, h * 0.5f))
            }
            "send" -> {
                val p = Path().apply {
                    // The fourth point is pulled back to x = 0.32w, which notches the tail of the
                    // filled dart.
                    moveTo(w * 0.20f, h * 0.15f); lineTo(w * 0.85f, h * 0.50f); lineTo(w * 0.20f, h * 0.85f); lineTo(w * 0.32f, h * 0.50f); close()
                }
                drawPath(p, color)
            }
            "files" -> {
                val p = Path().apply {
                    moveTo(w * 0.12f, h * 0.20f); lineTo(w * 0.44f, h * 0.20f); lineTo(w * 0.54f, h * 0.30f)
                    lineTo(w * 0.88f, h * 0.30f); lineTo(w * 0.88f, h * 0.82f); lineTo(w * 0.12f, h * 0.82f); close()
                }
                drawPath(p, color)
            }
            "image" -> { // image-gen: picture frame + sun + mountains
                drawRoundRect(color, topLeft = Offset(w * 0.10f, h * 0.13f), size = Size(w * 0.80f, h * 0.74f), cornerRadius = CornerRadius(sw))
                // The mountains and sun are painted in accent on top of the filled frame, so they
                // read as cut-outs.
                val mnt = Path().apply { moveTo(w * 0.18f, h * 0.78f); lineTo(w * 0.44f, h * 0.42f); lineTo(w * 0.60f, h * 0.64f); lineTo(w * 0.72f, h * 0.50f); lineTo(w * 0.84f, h * 0.78f); close() }
                drawPath(mnt, accent)
                drawCircle(accent, radius = s * 0.08f, center = Offset(w * 0.68f, h * 0.30f))
            }
            "video" -> { // video-gen: camera body + play triangle
                drawRoundRect(color, topLeft = Offset(w * 0.08f, h * 0.20f), size = Size(w * 0.84f, h * 0.60f), cornerRadius = CornerRadius(s * 0.14f))
                // The play triangle uses accent so it shows through the filled body.
                val play = Path().apply { moveTo(w * 0.42f, h * 0.33f); lineTo(w * 0.68f, h * 0.50f); lineTo(w * 0.42f, h * 0.67f); close() }
                drawPath(play, accent)
            }
            "voice" -> { // voice-clone: mic + wave
                drawRoundRect(color, topLeft = Offset(w * 0.40f, h * 0.08f), size = Size(w * 0.20f, h * 0.42f), cornerRadius = CornerRadius(s * 0.10f))
                drawArc(color, startAngle = 0f, sweepAngle = 180f, useCenter = false, topLeft = Offset(w * 0.26f, h * 0.26f), size = Size(w * 0.48f, h * 0.42f), style = Stroke(sw))
                drawLine(color, Offset(w * 0.5f, h * 0.68f), Offset(w * 0.5f, h * 0.88f), strokeWidth = sw)
                drawLine(color, Offset(w * 0.36f, h * 0.88f), Offset(w * 0.64f, h * 0.88f), strokeWidth = sw, cap = StrokeCap.Round)
            }
            "tools" -> { // ai-tools: wrench
                drawCircle(color, radius = s * 0.20f, center = Offset(w * 0.34f, h * 0.34f), style = Stroke(sw * 1.2f))
                drawLine(color, Offset(w * 0.47f, h * 0.47f), Offset(w * 0.84f, h * 0.84f), strokeWidth = sw * 1.4f, cap = StrokeCap.Round)
            }
            "tasks" -> { // tasks: check
                val ch = Path().apply { moveTo(w * 0.16f, h * 0.5f); lineTo(w * 0.36f, h * 0.72f); lineTo(w * 0.70f, h * 0.22f) }
                drawPath(ch, color, style = Stroke(width = sw * 1.4f, cap = StrokeCap.Round))
                drawLine(color, Offset(w * 0.20f, h * 0.88f), Offset(w * 0.82f, h * 0.88f), strokeWidth = sw, cap = StrokeCap.Round)
            }
            "briefing" -> { // briefing: outlined sheet with text lines
                drawRoundRect(color, topLeft = Offset(w * 0.18f, h * 0.08f), size = Size(w * 0.64f, h * 0.84f), cornerRadius = CornerRadius(s * 0.10f), style = Stroke(sw))
                drawLine(color, Offset(w * 0.32f, h * 0.34f), Offset(w * 0.68f, h * 0.34f), strokeWidth = sw, cap = StrokeCap.Round)
                drawLine(color, Offset(w * 0.32f, h * 0.50f), Offset(w * 0.68f, h * 0.50f), strokeWidth = sw, cap = StrokeCap.Round)
                drawLine(color, Offset(w * 0.32f, h * 0.66f), Offset(w * 0.55f, h * 0.66f), strokeWidth = sw, cap = StrokeCap.Round)
            }
            "automation" -> { // automation: circular arrow
                // The arc spans 40° to 310°, leaving a gap on the right where the filled arrowhead
                // at the upper right marks the direction.
                drawArc(color, startAngle = 40f, sweepAngle = 270f, useCenter = false, topLeft = Offset(w * 0.14f, h * 0.14f), size = Size(w * 0.72f, h * 0.72f), style = Stroke(sw * 1.2f))
                val arrow = Path().apply { moveTo(w * 0.90f, h * 0.34f); lineTo(w * 0.90f, h * 0.10f); lineTo(w * 0.70f, h * 0.26f); close() }
                drawPath(arrow, color)
            }
            "character" -> { // character: person icon
                drawCircle(color, radius = s * 0.20f, center = Offset(w * 0.5f, h * 0.30f))
                // With useCenter and a sweep from 180° to 360°, only the top half of the oval is
                // filled. It spans 0.56h to 0.82h, so the shoulders stay inside the canvas.
                drawArc(color, startAngle = 180f, sweepAngle = 180f, useCenter = true, topLeft = Offset(w * 0.18f, h * 0.56f), size = Size(w * 0.64f, h * 0.52f))
            }
        }
    }
}
