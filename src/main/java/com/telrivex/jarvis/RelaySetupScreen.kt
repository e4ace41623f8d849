package com.telrivex.jarvis

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Relay Connect: approves the pairing link of a PC Bridge. A link that opened the app arrives as
 * consumePairing and prefills the field; approving keeps it in "jarvis2"/"relay_pairing" as the
 * connected bridge and consumes it. The approval stays on the phone.
 */
@Composable
fun RelaySetupScreen(
    onBack: () -> Unit,
    consumePairing: String?,
    onPairingConsumed: () -> Unit,
    onOpenStudio: () -> Unit,
) {
    val ctx = LocalContext.current
    val activity = ctx as Activity
    val prefs = remember { jarvisPrefs(ctx) }
    var link by remember { mutableStateOf(consumePairing ?: "") }
    // The bridge approved earlier, or null while none is connected.
    var connected by remember { mutableStateOf(prefs.getString("relay_pairing", null)) }
    var status by remember { mutableStateOf("") }
    Column(modifier = Modifier.fillMaxSize().background(appGradient).imePadding()) {
        FeatureHeader("Relay Connect", "PC ka Bridge pairing link se is phone se judta hai.", onBack)
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            FeatureField(link, { link = it }, "Pairing link yahan paste karo...", Modifier.fillMaxWidth())
            FeatureButton("Approve") {
                val l = link.trim()
                if (l.isEmpty()) {
                    status = "Pehle pairing link paste karo."
                } else {
                    prefs.edit().putString("relay_pairing", l).apply()
                    connected = l
                    onPairingConsumed()
                    status = ""
                }
            }
            Text(
                connected?.let { "Bridge connected hai: $it" } ?: "Abhi koi Bridge connected nahi hai.",
                color = textMain, fontSize = 13.sp
            )
            // The Studio opens through its ad gate, which reports what it is doing here.
            FeatureButton("Studio kholo", neonPurple) {
                StudioAdGate.watch(activity, onStatus = { status = it }, onOpen = onOpenStudio)
            }
            if (status.isNotBlank()) Text(status, color = textDim, fontSize = 12.sp)
        }
    }
}
