package com.telrivex.jarvis

import android.graphics.Bitmap
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun ImageGenScreen(onBack: () -> Unit, initialPrompt: String? = null) {
    val scope = rememberCoroutineScope()
    val promptState = remember { mutableStateOf("") }
    var prompt by promptState
    val statusState = remember { mutableStateOf(initialPrompt ?: "") }
    var status by statusState
    val bmpState = remember { mutableStateOf<Bitmap?>(null) }
    val bmp by bmpState
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    // Time until which the free service's gap between two images lasts
    val cooldownEndState = remember { mutableStateOf(0L) }
    var cooldownEnd by cooldownEndState

    // Live cooldown countdown
    LaunchedEffect(cooldownEnd) {
        while (cooldownEnd > System.currentTimeMillis()) {
            // Whole seconds left, rounded down: 44,999 ms remaining shows as 44s.
            val s = ((cooldownEnd - System.currentTimeMillis()) / 1000).toInt()
            status = "Thoda wait karo (${s}s) - free service ka gap."
            delay(1000)
        }
        // Resetting cooldownEnd to 0 restarts this effect once more, but the loop is skipped and
        // this check fails, so the "ready" message is set only once per cooldown.
        if (cooldownEnd != 0L) {
            status = "Ab Generate dabao."
            cooldownEnd = 0L
        }
    }

    Column(Modifier.fillMaxSize().background(appGradient).imePadding()) {
        FeatureHeader("Image Gen", "Free service se banta hai: 768x768 image, do images ke beech ~45s gap, image par service ka chhota logo rahega.", onBack)
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            FeatureField(prompt, { prompt = it }, "Kya image banani hai...", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            FeatureButton(if (busy) "..." else "Generate", colImageGen) {
                // The state holders are passed rather than their values, so generate can read and
                // update them after this click returns.
                generate(scope, promptState, busyState, statusState,
                    cooldownEndState, bmpState)
            }
        }
        // Cyan while a request is running, dim otherwise; hidden when there is no status text.
        if (status.isNotBlank()) Text(status, Modifier.padding(horizontal = 14.dp),
            color = if (busy) NeonCyan else TextDim, fontSize = 12.sp)
        // The image and save hint appear only once a bitmap is set.
        bmp?.let {
            Image(it.asImageBitmap(), contentDescription = "Generated image",
                Modifier.padding(14.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp)))
            Text("Save karne ke liye screenshot le lo.", Modifier.padding(horizontal = 14.dp),
                color = TextDim, fontSize = 11.sp)
        }
    }
}
