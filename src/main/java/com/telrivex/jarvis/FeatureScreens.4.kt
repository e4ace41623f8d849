package com.telrivex.jarvis

import android.app.Activity
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun WebScreen(onBack: () -> Unit) {
    var input by remember { mutableStateOf("") }
    var loadedUrl by remember { mutableStateOf<String?>(null) }
    // Compose previews run without an Activity, so the WebView is never created there and a notice
    // is shown instead.
    val isPreview = LocalContext.current !is Activity

    Column(Modifier.fillMaxSize().background(appGradient).imePadding()) {
        FeatureHeader("Web", "Seedha browser - sirf https sites.", onBack)
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            FeatureField(input, { input = it }, "Site ka naam... (jaise wikipedia.org)", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            FeatureButton("Kholo") {
                val u = input.trim()
                // Blank input changes nothing and the current page stays.
                if (u.isNotEmpty()) {
                    val target = if (u.startsWith("http")) u else "https://$u"
                    // Only https addresses are opened.
                    if (target.startsWith("https://")) loadedUrl = target
                }
            }
        }
        if (isPreview) {
            Text("Preview mein browser disabled - phone par page yahan khulega.",
                color = textDim, fontSize = 12.sp, modifier = Modifier.padding(14.dp))
        } else if (loadedUrl != null) {
            // Opening the same address again does not reload, because setting an equal string
            // leaves the state unchanged and update does not rerun.
            AndroidView(
                factory = { ctx -> WebView(ctx) },
                modifier = Modifier.fillMaxSize(),
                // Runs after creation and again whenever a new URL is opened.
                update = { view -> loadedUrl?.let { view.loadUrl(it) } },
            )
        } else {
            Text("Upar site likho aur Kholo dabao.", color = textDim, fontSize = 13.sp, modifier = Modifier.padding(14.dp))
        }
    }
}
