package com.telrivex.jarvis

import android.app.Activity
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Automation screen. Every action checks noActivity itself, so the screen still renders when
 * hosted outside an Activity. Only the action buttons and the auto-send path are limited.
 */
@Composable
fun AutomationScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // context Activity na ho to call permission launcher nahi banta
    val noActivity = context !is Activity
    val status = remember { mutableStateOf("") }
    val torchOn = remember { mutableStateOf(false) }
    val youtubeQuery = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val whatsappNumber = remember { mutableStateOf("") }
    // confirmation step - WhatsApp kholne se pehle poochta hai.
    val confirmShown = remember { mutableStateOf(false) }
    val phoneInput = remember { mutableStateOf("") }
    // permission result aane par isi number par call hoti hai.
    val callNumber = remember { mutableStateOf("") }
    // The permission launcher exists only when the context is an Activity. Otherwise callAction
    // receives null.
    val callPermLauncher = if (!noActivity) {
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
            val n = callNumber.value
            // If permission is granted, the call goes straight through. If it is denied, the
            // dialer opens with the number instead. A blank number only sets the status text and
            // does nothing else.
            if (ok && n.isNotBlank()) callNow(context, status, n)
            else {
                status.value = "Call permission nahi mili - dialer khul raha hai, wahan call dabao."
                if (n.isNotBlank()) dial(context, status, n)
            }
        }
    } else null
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(appGradient)
            .imePadding()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        FeatureHeader(
            "Automation",
            "Phone control: call, torch, settings, WhatsApp, screen lock. Jo sach mein chalta hai wahi button hai.",
            onBack
        )
        // The status line takes no space until some action writes a message.
        if (status.value.isNotBlank()) Text(status.value, color = textDim, fontSize = 12.sp,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 4.dp))
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            FeatureField(phoneInput.value, { phoneInput.value = it }, "Phone number...", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            FeatureButton("Call") {
                callAction(noActivity, context, callPermLauncher, phoneInput.value, status, callNumber)
            }
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The label and colour follow torchOn. ON uses neonCyan and OFF uses colAutomation.
            FeatureButton(if (torchOn.value) "Torch OFF" else "Torch ON",
                if (torchOn.value) colAutomation else neonCyan) { toggleTorch(noActivity, context,status, torchOn) }
            Spacer(Modifier.width(10.dp))
            FeatureButton("Settings kholo") { openSettings(noActivity, context,status) }
            Spacer(Modifier.width(10.dp))
            FeatureButton("Screen Lock", neonPurple) { lockScreen(noActivity, context,status) }
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            FeatureField(youtubeQuery.value, { youtubeQuery.value = it }, "YouTube par kya dhundhna hai...", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            FeatureButton("Search") { searchYoutube(noActivity, context,youtubeQuery, status) }
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Editing the number hides the confirmation, so the panel never shows a stale target.
            FeatureField(whatsappNumber.value, { whatsappNumber.value = it; confirmShown.value = false }, "WhatsApp number (optional)...", Modifier.weight(1f))
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Editing the message also hides the confirmation. The quoted text is always what gets
            // sent.
            FeatureField(message.value, { message.value = it; confirmShown.value = false }, "WhatsApp message likho...", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            // pehle confirmation step.
            FeatureButton("Bhejo", colTasks) { whatsAppAction(noActivity, message, status, confirmShown) }
        }
        if (confirmShown.value) {
            Column(modifier = Modifier
                .fillMaxWidth().padding(horizontal = 14.dp, vertical = 4.dp)
                .border(1.dp, neonPurple, RoundedCornerShape(10.dp))
                .background(Color(0xFF0B1226), RoundedCornerShape(10.dp))
                .padding(10.dp), verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Only digits are kept. For example, "+1 (555) 010-2030" becomes "15550102030".
                // Input with no digits gives an empty string.
                val num = whatsappNumber.value.filter { it.isDigit() }
                // Accessibility chalu hai to Adix khud Send dabayega; warna tum khud dabaoge.
                val autoSend = FeatureFlags.WHATSAPP_AUTOMATION && !noActivity && PhoneControl.accessibilityOn(context) && num.isNotEmpty()
                // The autoSend case is checked first because it already implies a non-empty
                // number.
                val label = when {
                    autoSend -> "WhatsApp khulega aur Adix KHUD Send dabayega (Accessibility chalu hai):"
                    num.isNotEmpty() -> "WhatsApp khulega is number par. Message paste-ready rahega:"
                    else -> "WhatsApp khulega aur tu khud contact chunega. Ye message wahan paste-ready rahega:"
                }
                Text(label, color = textDim, fontSize = 11.sp)
                Text("\"" + message.value + "\"", color = textMain, fontSize = 13.sp,
                    modifier = Modifier.padding(vertical = 4.dp))
                Row(verticalAlignment = Alignment.Top) {
                    // The same autoSend value drives both the button text and sendWhatsApp, so the
                    // label matches the behaviour.
                    FeatureButton(if (autoSend) "Bhej do" else "Theek hai, kholo", colTasks) {
                        sendWhatsApp(autoSend, context, num, confirmShown, message, status)
                    }
                    Spacer(Modifier.width(10.dp))
                    // Cancel only closes the panel. The typed number and message are kept.
                    Text("Cancel", color = textDim, fontSize = 12.sp,
                        modifier = Modifier.clickable { confirmShown.value = false }.padding(8.dp))
                }
            }
        }
        // Accessibility auto-send status - WHATSAPP_AUTOMATION band ho to panel hi nahi.
        if (FeatureFlags.WHATSAPP_AUTOMATION) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // This uses the same short-circuit as autoSend, so with no Activity the panel always
            // shows BAND.
            val on = !noActivity && PhoneControl.accessibilityOn(context)
            Text("WhatsApp auto-send (Adix khud Send/Call dabaye): " + (if (on) "CHALU" else "BAND"),
                color = if (on) neonCyan else textDim, fontSize = 12.sp)
            // The settings shortcut appears only while auto-send is off.
            if (!on) {
                Text("Ek baar system settings mein Adix AI ki Accessibility chalu karo - phir WhatsApp message khud bheja jayega. Sab kuch isi phone par hota hai, kuch bahar nahi jata.",
                    color = textDim, fontSize = 10.sp)
                FeatureButton("Accessibility settings kholo", neonPurple) {
                    openAccessibility(noActivity, context,status)
                }
            }
        }
        } // end WHATSAPP_AUTOMATION gate
    }
}
