package com.telrivex.jarvis

import android.content.Context
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.math.cos
import kotlin.math.sin

/**
 * SharedPreferences key under which the whole project list is stored as one JSON array string.
 */
private const val DEV_KEY = "projects"
/**
 * Name of the private SharedPreferences file shared by loadProjects and saveProjects.
 */
private const val DEV_PREFS = "webdev_store"

/**
 * Reads the stored JSON array back into WebProject objects in stored order, which saveProjects
 * keeps newest-first. Any failure, such as malformed JSON or a non-object entry, yields an empty
 * list rather than a partial one.
 */
private fun loadProjects(ctx: Context): List<WebProject> = try {
    val sp = ctx.getSharedPreferences(DEV_PREFS, Context.MODE_PRIVATE)
    // A missing key falls back to "[]", so the first launch parses to an empty array. The elvis
    // covers a null string returned by getString.
    val arr = JSONArray(sp.getString(DEV_KEY, "[]") ?: "[]")
    (0 until arr.length()).map { i ->
        val o = arr.getJSONObject(i)
        // Missing fields get defaults: name becomes "Website", html becomes empty, and ts becomes
        // 0. A ts of 0 later shows no date in the creations list.
        WebProject(o.optString("name", "Website"), o.optString("html", ""), o.optLong("ts", 0L))
    }.filter { it.html.isNotBlank() }
} catch (_: Exception) { emptyList() }

/**
 * Overwrites the whole stored array with the given list each time. Callers pass the in-memory
 * list, so it must already hold every project to be kept.
 */
private fun saveProjects(ctx: Context, projects: List<WebProject>) {
    // Exceptions are swallowed, so a failed save leaves the previously stored array and reports
    // nothing to the screen.
    try {
        val arr = JSONArray()
        // Only the first 20 entries are written. Because generate prepends new projects, the 20
        // newest survive.
        projects.take(20).forEach { arr.put(JSONObject().put("name", it.name).put("html", it.html).put("ts", it.ts)) }
        // apply() commits asynchronously, so the stored string may lag the in-memory list briefly.
        ctx.getSharedPreferences(DEV_PREFS, Context.MODE_PRIVATE).edit().putString(DEV_KEY, arr.toString()).apply()
    } catch (_: Exception) {}
}

/**
 * Tile palette: each action tile, the folder rows and the header bulb pick one of these as stroke
 * and border color.
 */
private val DevPurple = Color(0xFFB39DDB)
private val DevGreen = Color(0xFF81C784)
private val DevOrange = Color(0xFFFFB74D)
private val DevBlue = Color(0xFF64B5F6)
private val DevPink = Color(0xFFF06292)

// Light bulb outline with eight rays around it and a two-part base.
@Composable
private fun BulbGlyph(color: Color, modifier: Modifier = Modifier) {
    // All coordinates are fractions of the canvas width and height, so the glyph scales with
    // whatever size modifier the caller passes.
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        val cx = w * 0.5f
        val cy = h * 0.36f
        // Bulb outline is a stroked circle of radius 0.26·w, centered horizontally and at 36% of
        // the height.
        drawCircle(color, radius = w * 0.26f, center = Offset(cx, cy), style = Stroke(width = w * 0.07f))
        for (i in 0 until 8) {
            // Angle i·45−90 degrees starts the first ray straight up (screen y grows downward) and
            // steps clockwise. For example, i=2 gives 0°, a ray pointing right.
            val a = Math.toRadians(i * 45.0 - 90.0)
            // Each ray runs from 0.36·w to 0.46·w out from the center, so it starts clear of the
            // 0.26·w circle outline.
            drawLine(
                color,
                Offset((cx + cos(a) * w * 0.36f).toFloat(), (cy + sin(a) * w * 0.36f).toFloat()),
                Offset((cx + cos(a) * w * 0.46f).toFloat(), (cy + sin(a) * w * 0.46f).toFloat()),
                strokeWidth = w * 0.05f, cap = StrokeCap.Round
            )
        }
        // Two filled bars under the bulb form the base; the lower one is narrower (0.16·w against
        // 0.20·w) and shorter.
        drawRect(color, topLeft = Offset(w * 0.40f, h * 0.66f), size = Size(w * 0.20f, h * 0.08f))
        drawRect(color, topLeft = Offset(w * 0.42f, h * 0.78f), size = Size(w * 0.16f, h * 0.05f))
    }
}

// Drawn icon for each Web Developer tile. [name] picks the drawing; [color] is the stroke color.
@Composable
private fun DevTileIcon(name: String, color: Color, modifier: Modifier = Modifier) {
    // A name matching none of the branches below draws nothing, leaving a blank icon area.
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        // Stroke width is 9% of the icon width and is shared by every shape. At 26.dp that is
        // about 2.3dp.
        val sw = w * 0.09f
        when (name) {
            "folder" -> {
                val p = Path().apply {
                    moveTo(w * 0.12f, h * 0.24f); lineTo(w * 0.42f, h * 0.24f)
                    lineTo(w * 0.52f, h * 0.34f); lineTo(w * 0.88f, h * 0.34f)
                    // close() joins the last point back to the top-left corner, giving a folder
                    // outline with a raised tab on the left.
                    lineTo(w * 0.88f, h * 0.80f); lineTo(w * 0.12f, h * 0.80f); close()
                }
                drawPath(p, color, style = Stroke(width = sw))
            }
            "upload" -> {
                val cloud = Path().apply {
                    moveTo(w * 0.30f, h * 0.42f)
                    // The cubic segments trace the cloud's bumpy top clockwise, and the final
                    // curve returns to the start point.
                    cubicTo(w * 0.28f, h * 0.24f, w * 0.44f, h * 0.12f, w * 0.58f, h * 0.18f)
                    cubicTo(w * 0.68f, h * 0.06f, w * 0.88f, h * 0.14f, w * 0.86f, h * 0.30f)
                    cubicTo(w * 0.96f, h * 0.34f, w * 0.92f, h * 0.52f, w * 0.80f, h * 0.52f)
                    lineTo(w * 0.30f, h * 0.52f)
                    cubicTo(w * 0.18f, h * 0.52f, w * 0.16f, h * 0.44f, w * 0.30f, h * 0.42f)
                }
                drawPath(cloud, color, style = Stroke(width = sw))
                // The arrow shaft starts below the cloud and ends inside it, so the upload arrow
                // appears to enter the cloud.
                drawLine(color, Offset(w * 0.55f, h * 0.90f), Offset(w * 0.55f, h * 0.50f), strokeWidth = sw, cap = StrokeCap.Round)
                val arrow = Path().apply {
                    moveTo(w * 0.42f, h * 0.62f); lineTo(w * 0.55f, h * 0.48f); lineTo(w * 0.68f, h * 0.62f)
                }
                drawPath(arrow, color, style = Stroke(width = sw, cap = StrokeCap.Round))
            }
            "edit" -> {
                drawRoundRect(color, topLeft = Offset(w * 0.14f, h * 0.14f), size = Size(w * 0.72f, h * 0.72f),
                    cornerRadius = CornerRadius(w * 0.12f, w * 0.12f), style = Stroke(width = sw))
                drawLine(color, Offset(w * 0.32f, h * 0.68f), Offset(w * 0.62f, h * 0.38f), strokeWidth = sw, cap = StrokeCap.Round)
                drawLine(color, Offset(w * 0.58f, h * 0.34f), Offset(w * 0.68f, h * 0.44f), strokeWidth = sw, cap = StrokeCap.Round)
                drawLine(color, Offset(w * 0.30f, h * 0.72f), Offset(w * 0.42f, h * 0.74f), strokeWidth = sw * 0.8f, cap = StrokeCap.Round)
            }
            "play" -> {
                drawRoundRect(color, topLeft = Offset(w * 0.10f, h * 0.18f), size = Size(w * 0.80f, h * 0.50f),
                    cornerRadius = CornerRadius(w * 0.08f, w * 0.08f), style = Stroke(width = sw))
                val tri = Path().apply { moveTo(w * 0.42f, h * 0.28f); lineTo(w * 0.64f, h * 0.43f); lineTo(w * 0.42f, h * 0.58f); close() }
                // The triangle is drawn without a Stroke style, so it is filled. The other shapes
                // are outlines.
                drawPath(tri, color)
                drawLine(color, Offset(w * 0.50f, h * 0.68f), Offset(w * 0.50f, h * 0.82f), strokeWidth = sw)
                drawLine(color, Offset(w * 0.30f, h * 0.82f), Offset(w * 0.70f, h * 0.82f), strokeWidth = sw, cap = StrokeCap.Round)
            }
            "wand" -> {
                drawLine(color, Offset(w * 0.22f, h * 0.78f), Offset(w * 0.72f, h * 0.28f), strokeWidth = sw, cap = StrokeCap.Round)
                // Three sparkle centers near the wand tip. Each becomes a small plus sign with
                // arms of length sw on each side of its center.
                listOf(Pair(w * 0.78f, h * 0.18f), Pair(w * 0.86f, h * 0.34f), Pair(w * 0.64f, h * 0.12f)).forEach { (cx, cy) ->
                    drawLine(color, Offset(cx - sw, cy), Offset(cx + sw, cy), strokeWidth = sw * 0.5f)
                    drawLine(color, Offset(cx, cy - sw), Offset(cx, cy + sw), strokeWidth = sw * 0.5f)
                }
            }
            "docplus" -> {
                drawRoundRect(color, topLeft = Offset(w * 0.16f, h * 0.12f), size = Size(w * 0.68f, h * 0.76f),
                    cornerRadius = CornerRadius(w * 0.10f, w * 0.10f), style = Stroke(width = sw))
                drawLine(color, Offset(w * 0.50f, h * 0.34f), Offset(w * 0.50f, h * 0.66f), strokeWidth = sw, cap = StrokeCap.Round)
                drawLine(color, Offset(w * 0.34f, h * 0.50f), Offset(w * 0.66f, h * 0.50f), strokeWidth = sw, cap = StrokeCap.Round)
            }
        }
    }
}

@Composable
private fun DevTile(name: String, title: String, subtitle: String, color: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Border and background are applied before clickable and padding, so they cover the full tile
    // bounds. Placing clickable before padding makes the padded area respond to taps too.
    Column(
        modifier = modifier
            .border(1.5.dp, color.copy(alpha = 0.9f), RoundedCornerShape(14.dp))
            .background(TileBg.copy(alpha = 0.92f), RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 10.dp),
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
    ) {
        DevTileIcon(name, color, Modifier.size(26.dp))
        Spacer(Modifier.height(6.dp))
        // maxLines = 1 keeps tiles in a row at equal height when a project name is long.
        Text(title, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = textMain, maxLines = 1)
        Text(subtitle, fontSize = 9.sp, color = textDim, maxLines = 1)
    }
}

/** When [searchResults] is provided, only that filtered list of creations is
 *  shown — no tiles, no create flow. Otherwise the full Web Developer studio is shown. */
@Composable
fun WebDeveloperScreen(onBack: () -> Unit, searchResults: List<Triple<String, String, String>>? = null) {
    // Search mode is fixed by the presence of searchResults. It decides whether projects are
    // loaded and whether the input and action tiles render.
    val isSearch = searchResults != null
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var idea by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // remember runs loadProjects only on first composition. Later changes come from generate, not
    // from rereading preferences.
    var projects by remember { mutableStateOf(if (!isSearch) loadProjects(ctx) else emptyList()) }
    // The project the action tiles act on. It is set by generate or by tapping a creation row, and
    // null until then or after newProject.
    var current by remember { mutableStateOf<WebProject?>(null) }
    var showEditor by remember { mutableStateOf(false) }
    var showPreview by remember { mutableStateOf(false) }
    var showCode by remember { mutableStateOf(false) }
    // Working copy for the code editor. Edits change only this string until Save copies it into
    // current.
    var codeText by remember { mutableStateOf("") }
    val voiceLauncher = if (!isSearch) rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { res ->
        val spoken = res.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        if (!spoken.isNullOrBlank()) idea = spoken
    } else null

    // Runs the prompt through the website generator in a coroutine. It then stores the result as
    // the newest project and makes it current.
    fun generate() {
        val prompt = idea.trim()
        // busy is checked first, so a repeat tap during generation returns quietly without
        // overwriting the progress status.
        if (busy) return
        if (prompt.isEmpty()) { status = "Pehle apna idea likho."; return }
        busy = true
        status = "Website ban rahi hai... (thoda wait karo)"
        // The coroutine lives in the composition's scope and is cancelled if this screen leaves
        // composition.
        scope.launch {
            try {
                var html = GeminiClient.generateWebsite(prompt).trim()
                // Strip markdown fences if the model added them.
                if (html.startsWith("```")) html = html.removePrefix("```html").removePrefix("```")
                if (html.endsWith("```")) html = html.removeSuffix("```")
                html = html.trim()
                // A reply with no "<" is treated as a failure. The thrown message becomes the
                // status text in the catch below.
                if (!html.contains("<")) throw Exception("Website nahi ban paayi. Dobara try karo.")
                // Example: "A landing page\nfor my bakery shop in town" becomes "A landing page
                // for my bakery" after the newline swap and the 28-character cut.
                val name = prompt.replace("\n", " ").take(28).trim()
                val proj = WebProject(name, html, System.currentTimeMillis())
                // The new project goes to the front and the list is cut to 20, the same cap
                // saveProjects applies, so memory and storage hold the same entries.
                val merged = (listOf(proj) + projects).take(20)
                projects = merged
                saveProjects(ctx, merged)
                current = proj
                status = "Website ban gayi! Ab Run & Preview dabao."
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it is not reported as an error message. The finally
                // block still clears busy.
                throw e
            } catch (e: Exception) {
                status = e.message ?: "Kuch gadbad hui."
            } finally {
                // busy is cleared on success, failure and cancellation alike, so the Generate tile
                // never stays locked.
                busy = false
            }
        }
    }

    fun runPreview() {
        if (current != null) showPreview = true else status = "Pehle Idea se Website banao (ya neeche project kholo)."
    }

    // Writes the current project's HTML to a cache file and offers it through the system share
    // chooser as a content URI.
    fun deploy() {
        val proj = current
        if (proj == null) { status = "Pehle koi website banao ya kholo."; return }
        try {
            // Export the HTML as a shareable .html file.
            val dir = File(ctx.cacheDir, "webexports").apply { mkdirs() }
            // Keeps letters, digits and spaces, then turns spaces into hyphens. "Hi, Shop!"
            // becomes "Hi-Shop", and a name with no letters or digits falls back to "website".
            // Equal names overwrite the same file.
            val safe = proj.name.filter { it.isLetterOrDigit() || it == ' ' }.trim().replace(' ', '-').ifBlank { "website" }
            val file = File(dir, "$safe.html")
            file.writeText(proj.html)
            // getUriForFile throws unless a FileProvider with this authority covers the cache
            // export folder. That failure, like a write error, ends in the catch below.
            val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)
            val share = Intent(Intent.ACTION_SEND).apply {
                type = "text/html"
                putExtra(Intent.EXTRA_STREAM, uri)
                // The read grant lets the receiving app open the content URI without any storage
                // permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            ctx.startActivity(Intent.createChooser(share, "HTML file share/save karo"))
            status = "Share menu se file save kar lo. Online publish free mein possible nahi hai."
        } catch (_: Exception) {
            status = "File export nahi ho paayi. Dobara try karo."
        }
    }

    // Copies the current HTML into codeText before opening the editor. Leaving with the back arrow
    // discards edits because current is untouched.
    fun openEditor() {
        val proj = current
        if (proj == null) { status = "Pehle koi website banao ya kholo."; return }
        codeText = proj.html
        showCode = true
    }

    // Only clears the selection, idea and status. Saved projects and the list stay as they are.
    fun newProject() {
        current = null
        idea = ""
        status = "Naya idea likho aur banaye wala button dabao."
    }

    // Preview replaces the whole screen. The early return below skips the editor and the main list
    // while it is open.
    if (showPreview) {
        // Run & Preview — the whole screen becomes the generated website.
        Column(modifier = Modifier.fillMaxSize().background(appGradient), horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                Text("<", modifier = Modifier.border(1.dp, neonPurple, RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 3.dp).clickable { showPreview = false }, color = neonCyan, fontSize = 18.sp)
                Spacer(Modifier.width(8.dp))
                Text(current?.name ?: "Preview", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = textMain, maxLines = 1)
            }
            // The factory creates the WebView once with JavaScript on so page scripts run. update
            // reloads current's HTML from the string with a null base URL on each recomposition
            // that runs it.
            androidx.compose.ui.viewinterop.AndroidView(
                factory = { c -> android.webkit.WebView(c).apply { settings.javaScriptEnabled = true } },
                modifier = Modifier.fillMaxSize(),
                update = { wv -> wv.loadDataWithBaseURL(null, current?.html ?: "", "text/html", "utf-8", null) }
            )
        }
        return
    }

    // The editor also takes over the screen, and imePadding keeps the text field above the
    // on-screen keyboard.
    if (showCode) {
        // Edit Code — view and edit the generated code.
        Column(modifier = Modifier.fillMaxSize().background(appGradient).imePadding(), horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                Text("<", modifier = Modifier.border(1.dp, neonPurple, RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 3.dp).clickable { showCode = false }, color = neonCyan, fontSize = 18.sp)
                Spacer(Modifier.width(8.dp))
                Text("Edit Code", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = textMain)
                Spacer(Modifier.weight(1f))
                Text("Save", modifier = Modifier.background(Color(0xFF35D0A0), RoundedCornerShape(8.dp)).clickable {
                    // current is the same object instance held in projects (set from merged in
                    // generate or from projects in the row tap). Assigning its html therefore also
                    // changes the list entry.
                    current?.let { it.html = codeText }
                    // Persists the whole projects list, which now carries the edited HTML. Nothing
                    // is written when current is null.
                    current?.let { saveProjects(ctx, projects) }
                    showCode = false
                    status = "Save ho gaya. Run & Preview se dekho."
                }.padding(horizontal = 12.dp, vertical = 5.dp), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            androidx.compose.material3.TextField(
                value = codeText,
                onValueChange = { codeText = it },
                modifier = Modifier.fillMaxSize(),
                colors = androidx.compose.material3.TextFieldDefaults.colors(
                    focusedTextColor = textMain,
                    unfocusedTextColor = textMain,
                    focusedContainerColor = Color(0xFF0B1226),
                    unfocusedContainerColor = Color(0xFF0B1226),
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                )
            )
        }
        return
    }
    // isSearch is true only when searchResults is non-null, so the non-null assertion holds here.
    // Each Triple is name, subtitle and date label.
    val rows: List<Triple<String, String, String>> = if (isSearch) searchResults!! else {
        // Pattern "d MMM" gives the day number and abbreviated month in the device locale.
        val fmt = java.text.SimpleDateFormat("d MMM", java.util.Locale.getDefault())
        // Rows follow projects order, newest first. A ts of 0 gives an empty date label, so only
        // the subtitle shows.
        projects.map { Triple(it.name, "HTML • CSS • JS", if (it.ts > 0) fmt.format(java.util.Date(it.ts)) else "") }
    }

    // All content sits in one item, so the tiles and every creation row are composed together
    // rather than lazily per row.
    LazyColumn(modifier = Modifier.fillMaxSize().background(appGradient).padding(horizontal = 12.dp)) {
        item {
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                BulbGlyph(DevOrange, Modifier.size(22.dp))
                Spacer(Modifier.width(8.dp))
                Text("Web Developer", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = textMain)
            }
            if (!isSearch) {
                // ===== Input (full mode only — search mode shows just the creations list) =====
                androidx.compose.material3.TextField(
                    value = idea,
                    onValueChange = { idea = it },
                    modifier = Modifier.fillMaxWidth()
                )
                // ===== Action tiles =====
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                    // weight(1f) on both tiles splits the row width evenly around the spacer.
                    DevTile("play", "Run & Preview", "Preview", DevGreen, Modifier.weight(1f)) { runPreview() }
                    Spacer(Modifier.width(8.dp))
                    DevTile("edit", "Edit Code", "HTML", DevBlue, Modifier.weight(1f)) { openEditor() }
                }
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                    DevTile("wand", "Generate", "AI", DevPurple, Modifier.weight(1f)) { generate() }
                    Spacer(Modifier.width(8.dp))
                    DevTile("upload", "Deploy", "Share", DevOrange, Modifier.weight(1f)) { deploy() }
                }
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                    // The New tile is alone in its row, so its weight gives it the full width.
                    DevTile("docplus", "New", "Project", DevPink, Modifier.weight(1f)) { newProject() }
                }
                // Shows the latest message from generate, deploy, runPreview, openEditor,
                // newProject or the editor's Save.
                Text(status, color = textDim, fontSize = 12.sp)
            }
            // ===== Creations list (filtered by search when in search mode, newest-first otherwise) =====
            rows.forEachIndexed { i, (name, sub, date) ->
                DevTile("folder", name, if (date.isEmpty()) sub else "$sub  $date", DevPink, Modifier.fillMaxWidth()) {
                    // In full mode rows are built from projects in the same order, so index i
                    // selects the matching project as current. When projects has no entry at i,
                    // which is always the case in search mode because projects starts empty there,
                    // onBack runs instead.
                    projects.getOrNull(i)?.let { current = it } ?: onBack()
                }
            }
        }
    }
}
