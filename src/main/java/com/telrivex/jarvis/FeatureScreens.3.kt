package com.telrivex.jarvis

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Files screen: opens the system file picker, hands the picked file to a viewer app
// and shows the name of the last picked file.
@Composable
fun FilesScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val status = remember { mutableStateOf("") }
    // Launchers need an Activity to register with, so any other context, such as a preview, gets
    // no launcher and the button only sets a message.
    val inPreview = context !is Activity

    // This remember call is conditional, so inPreview must stay the same across recompositions.
    val openLauncher = if (!inPreview) rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // The name comes from DISPLAY_NAME, then the URI's last path segment, then "file". A
            // failing or null query falls through to the later steps.
            val name = runCatching {
                val act = context as Activity
                val cursor = act.contentResolver.query(uri, null, null, null, null)
                // getColumnIndex gives -1 when DISPLAY_NAME is absent, and an empty cursor also
                // falls back.
                cursor?.use { c -> val idx = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME); if (c.moveToFirst() && idx >= 0) c.getString(idx) else uri.lastPathSegment }
            }.getOrNull() ?: uri.lastPathSegment ?: "file"
            status.value = name
            try {
                val act = context as Activity
                act.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, act.contentResolver.getType(uri) ?: "*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            } catch (_: Exception) {
                // When no app takes the intent, the name is still shown, with a note.
                status.value = "$name (kholne wala app nahi mila)"
            }
        }
    } else null

    Column(modifier = Modifier.fillMaxSize().background(appGradient), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        FeatureHeader(
            "Files",
            "Phone ka system file picker khulta hai - koi storage permission nahi chahiye.",
            onBack
        )
        Spacer(Modifier.height(10.dp))
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            FeatureButton("File kholo") {
                if (inPreview) status.value = "Preview mein disabled."
                else openLauncher?.launch(arrayOf("*/*"))
            }
        }
        if (status.value.isNotBlank()) Text(
            "Pichli file: ${status.value}",
            color = textDim,
            fontSize = 12.sp,
            modifier = Modifier.padding(14.dp)
        )
    }
}
