/*
 * Three phone screens. Each reads its data once per visit through remember and draws it under a
 * FeatureHeader. The Apps screen lists launcher activities and hands a tap to openApp, which
 * writes any failure into the screen's status state. The Camera screen starts the system camera
 * through an activity-result contract and shows the preview bitmap it returns. The Briefing screen
 * reads open tasks through loadTasks and a JSON array of notes, both from the prefs that
 * jarvisPrefs returns.
 */
package com.telrivex.jarvis

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray

// Apps screen: the phone's launcher apps by name; a tap opens the app.
@Composable
fun AppsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Only openApp writes this, and only when an app fails to open; the line under the header
    // shows it while it is non-blank.
    val status = remember { mutableStateOf("") }
    // (label, package), read once per visit; the manifest's <queries> makes other apps visible.
    val apps = remember {
        val pm = context.packageManager
        // Flags 0 add no extra filtering to the match. distinctBy keeps the first entry for each
        // package, so an app with two launcher activities appears once under its first label.
        // Sorting on the lowercased label puts "bank" before "Camera"; a plain compare would put
        // every capitalised name first.
        pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .map { it.loadLabel(pm).toString() to it.activityInfo.packageName }
            .distinctBy { it.second }
            .sortedBy { it.first.lowercase() }
    }
    Column(modifier = Modifier.fillMaxSize().background(appGradient)) {
        FeatureHeader("Apps", "Phone ke apps - jis par tap karo wo khul jayega.", onBack)
        if (status.value.isNotBlank()) Text(status.value, color = textDim, fontSize = 12.sp,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 4.dp))
        // An empty list still draws the LazyColumn, just with no rows below this message.
        if (apps.isEmpty()) Text("Koi app nahi mila.", color = textDim, fontSize = 13.sp, modifier = Modifier.padding(14.dp))
        LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp)) {
            items(apps) { (label, pkg) ->
                Text(
                    label,
                    color = textMain,
                    fontSize = 15.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp)
                        .background(bgCard, RoundedCornerShape(10.dp))
                        .clickable { openApp(context, status, pkg, label) }
                        .padding(12.dp)
                )
            }
        }
    }
}

private fun openApp(context: Context, status: MutableState<String>, pkg: String, label: String) {
    // This is null when the package has no launchable activity, for example an app removed after
    // the list was read.
    val intent = context.packageManager.getLaunchIntentForPackage(pkg)
    try {
        // A missing launch intent and a startActivity that throws both give the same status text,
        // so the user sees one message for either case.
        if (intent == null) status.value = "$label nahi khul paaya." else context.startActivity(intent)
    } catch (e: Exception) {
        status.value = "$label nahi khul paaya."
    }
}

// Camera screen: the system camera takes a photo (preview size) and it is shown here.
@Composable
fun CameraScreen(onBack: () -> Unit) {
    // The photo lives only in this composition, so leaving the screen drops it.
    val photo = remember { mutableStateOf<Bitmap?>(null) }
    val status = remember { mutableStateOf("") }
    // Cancel karne par null aata hai - pichli photo waisi hi rehti hai.
    val takePhoto = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp ->
        if (bmp != null) photo.value = bmp
    }
    Column(modifier = Modifier.fillMaxSize().background(appGradient).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top) {
        FeatureHeader("Camera", "Phone ka camera khulta hai - photo yahan dikhegi.", onBack)
        Column(modifier = Modifier.padding(14.dp)) {
            // The system camera app takes the photo, so no CAMERA permission is needed (the manifest
            // must not declare it: a declared, ungranted CAMERA makes this intent fail).
            FeatureButton("Photo lo") {
                try {
                    // TakePicturePreview takes no input, hence null. When launch throws, for
                    // example because no app handles the capture intent, the catch turns that into
                    // a status line instead of a crash.
                    takePhoto.launch(null)
                } catch (e: Exception) {
                    status.value = "Camera app nahi khul paaya."
                }
            }
            if (status.value.isNotBlank()) Text(status.value, color = textDim, fontSize = 12.sp,
                modifier = Modifier.padding(vertical = 6.dp))
            // Reading the state once into a local lets the null check smart-cast it for Image.
            val bmp = photo.value
            if (bmp != null) {
                Image(
                    bitmap = bmp.asImageBitmap(),
                    contentDescription = "Li gayi photo",
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                    contentScale = ContentScale.FillWidth
                )
            } else {
                Text("Abhi koi photo nahi li.", color = textDim, fontSize = 13.sp, modifier = Modifier.padding(top = 10.dp))
            }
        }
    }
}

// Briefing: today's date, the open tasks and the saved notes (both from prefs "jarvis2").
@Composable
fun BriefingScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The date is formatted once per visit with the device locale as weekday, day, full month name
    // and year. It is not updated while the screen stays open.
    val today = remember { SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault()).format(Date()) }
    val prefs = remember { jarvisPrefs(context) }
    // The Tasks screen's list; only the ones not done are open.
    val openTasks = remember { loadTasks(prefs).filter { !it.second }.map { it.first } }
    val notes = remember {
        runCatching {
            // A missing or null key falls back to an empty array. Malformed JSON, or any exception
            // while reading the entries, makes runCatching give an empty list instead of crashing
            // the screen.
            val arr = JSONArray(prefs.getString("memory_notes", "[]") ?: "[]")
            (0 until arr.length()).map { arr.getString(it) }
        }.getOrDefault(emptyList())
    }
    Column(modifier = Modifier.fillMaxSize().background(appGradient).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top) {
        FeatureHeader("Briefing", "Aaj ka haal - tasks aur yaad rakhi baatein.", onBack)
        Column(modifier = Modifier.padding(14.dp)) {
            Text("Aaj: $today", color = neonCyan, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text("Baaki tasks (${openTasks.size})", color = textMain, fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 14.dp, bottom = 4.dp))
            if (openTasks.isEmpty()) Text("Koi task baaki nahi.", color = textDim, fontSize = 13.sp)
            // Tasks and notes are laid out in a plain Column inside verticalScroll, so every row
            // is composed at once rather than lazily.
            openTasks.forEach { Text("• $it", color = textMain, fontSize = 13.sp, modifier = Modifier.padding(vertical = 2.dp)) }
            Text("Yaad rakhi baatein (${notes.size})", color = textMain, fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 14.dp, bottom = 4.dp))
            if (notes.isEmpty()) Text("Koi note saved nahi.", color = textDim, fontSize = 13.sp)
            notes.forEach { Text("• $it", color = textMain, fontSize = 13.sp, modifier = Modifier.padding(vertical = 2.dp)) }
        }
    }
}
