package com.telrivex.jarvis

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * Starts the app: the boot splash first, then Setup on a first run or Home. A pairing link that
 * opened the app is kept in pendingPairing until Relay Connect consumes it.
 */
class MainActivity : ComponentActivity() {
    var pendingPairing: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GeminiClient.init(this)
        keepPairing(intent)
        // Setup stays due while no Gemini key is saved and the user never skipped it.
        val needsSetup = !GeminiClient.available &&
            !jarvisPrefs(this).getBoolean("setup_skipped", false)
        val content = MainActivityContent(needsSetup, this)
        setContent {
            var splashDone by remember { mutableStateOf(false) }
            if (splashDone) content() else SplashScreen(onDone = { splashDone = true })
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        keepPairing(intent)
    }

    // A pairing link (the deep link in the manifest) stays here until consumed.
    private fun keepPairing(intent: Intent?) {
        intent?.data?.takeIf { intent.action == Intent.ACTION_VIEW }?.let { pendingPairing = it.toString() }
    }
}
