package com.telrivex.jarvis

import android.Manifest
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

private fun AutomationScreenlambda102(state: MutableState<String>): String {
    return state.value
}

private fun AutomationScreenlambda105(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun AutomationScreenlambda106(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun AutomationScreenlambda108(state: MutableState<String>): String {
    return state.value
}

private fun AutomationScreenlambda111(state: MutableState<String>): String {
    return state.value
}

private fun AutomationScreenlambda114(state: MutableState<String>): String {
    return state.value
}

private fun AutomationScreenlambda117(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun AutomationScreenlambda118(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun AutomationScreenlambda120(state: MutableState<String>): String {
    return state.value
}

private fun AutomationScreenlambda123(state: MutableState<String>): String {
    return state.value
}

private fun AutomationScreentoggleTorch(
    isPreview: Boolean,
    context: Context,
    result: MutableState<String>,
    torchOn: MutableState<Boolean>
) {
    if (isPreview) {
        AutomationScreenlambda103(result, "Preview mein disabled.")
        return
    }
    // This runs only outside preview, and result is written before torchOn is derived from it.
    AutomationScreenlambda103(result, PhoneControl.runImmediate(context, PhoneControl.Cmd.Torch(null)))
    // The torch flag is read back from the reply text: it becomes true only if that text contains
    // "ON" (case-sensitive), so changes to the reply wording in PhoneControl also change this
    // flag.
    AutomationScreenlambda106(torchOn, AutomationScreenlambda102(result).contains("ON"))
}

private fun AutomationScreendial(context: Context, result: MutableState<String>, number: String) {
    try {
        // ACTION_DIAL only opens the dialer with the number filled in, so it needs no runtime
        // permission.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    } catch (e: Exception) {
        AutomationScreenlambda103(result, "Dialer nahi khul paaya.")
    }
}

private fun AutomationScreencallNow(context: Context, result: MutableState<String>, number: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$number")))
    } catch (e: Exception) {
        AutomationScreenlambda103(result, "Call nahi lag paayi.")
    }
}

private fun AutomationScreentapCall(
    isPreview: Boolean,
    context: Context,
    callPermLauncher: ManagedActivityResultLauncher<String, Boolean>?,
    callNumber: MutableState<String>,
    result: MutableState<String>,
    pendingCall: MutableState<String>
) {
    val num = AutomationScreenlambda120(callNumber).trim()
    // The empty check comes before the preview check, so a blank number gets the "write a number"
    // prompt even in preview.
    if (num.isEmpty()) { AutomationScreenlambda103(result, "Pehle number likho."); return }
    if (isPreview) { AutomationScreenlambda103(result, "Preview mein disabled."); return }
    val granted = ContextCompat.checkSelfPermission(
        context, Manifest.permission.CALL_PHONE
    ) == PackageManager.PERMISSION_GRANTED
    // ACTION_CALL is sent only after CALL_PHONE is confirmed granted. callNow's catch also reports
    // a call that the system refuses.
    if (granted) {
        AutomationScreencallNow(context, result, num)
    } else {
        // Permission milne ke baad call karne ke liye number yaad rakho
        AutomationScreenlambda124(pendingCall, num)
        // pendingCall is stored before the permission prompt so the launcher's result handler can
        // read the number. If the launcher is null, no prompt appears, but pendingCall still keeps
        // the number.
        callPermLauncher?.launch(Manifest.permission.CALL_PHONE)
    }
}

private fun AutomationScreenlockScreen(isPreview: Boolean, context: Context, result: MutableState<String>) {
    if (isPreview) {
        AutomationScreenlambda103(result, "Preview mein disabled.")
        return
    }
    // The context must be an Activity here. This cast is outside any try, unlike the casts in
    // openSettings and searchYouTube.
    val activity = context as Activity
    val dpm = activity.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    val admin = ComponentName(activity, JarvisDeviceAdminReceiver::class.java)
    // lockNow is called only while the admin is active. Otherwise the user is sent to the system
    // screen that grants it.
    if (dpm.isAdminActive(admin)) {
        dpm.lockNow()
    } else {
        // Device-admin ek baar active honi chahiye - settings screen khol do,
        // user tap karne se de dega.
        AutomationScreenlambda103(
            result,
            PersonaGender.say(
                PersonaGender.isGirl(context),
                "Screen lock ke liye ek baar Adix AI ko device admin banana hoga - settings khol rahi hoon.",
                "Screen lock ke liye ek baar Adix AI ko device admin banana hoga - settings khol raha hoon."
            )
        )
        // The explanatory message is set first. If the admin screen cannot open, the failure text
        // replaces it.
        try {
            val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).apply {
                putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin)
                putExtra(
                    DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    "Adix AI ka Screen Lock button isi se chalega. Sirf screen lock ki permission maangi hai."
                )
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            AutomationScreenlambda103(result, "Device admin settings nahi khul paayi.")
        }
    }
}

private fun AutomationScreentapCallClick(
    isPreview: Boolean,
    context: Context,
    callPermLauncher: ManagedActivityResultLauncher<String, Boolean>?,
    callNumber: MutableState<String>,
    result: MutableState<String>,
    pendingCall: MutableState<String>
) {
    AutomationScreentapCall(isPreview, context, callPermLauncher, callNumber, result, pendingCall)
}

private fun AutomationScreenopenSettings(isPreview: Boolean, context: Context, result: MutableState<String>) {
    if (isPreview) {
        AutomationScreenlambda103(result, "Preview mein disabled.")
        return
    }
    // The Activity cast is inside the try, so a non-Activity context is reported through the
    // failure message.
    try {
        (context as Activity).startActivity(Intent(Settings.ACTION_SETTINGS))
    } catch (e: Exception) {
        AutomationScreenlambda103(result, "Settings nahi khul paayi.")
    }
}

private fun AutomationScreensearchYouTube(
    isPreview: Boolean,
    context: Context,
    query: MutableState<String>,
    result: MutableState<String>
) {
    val q = AutomationScreenlambda108(query).trim()
    // An empty query returns without any message, unlike an empty call number.
    if (q.isEmpty()) return
    if (isPreview) {
        AutomationScreenlambda103(result, "Preview mein disabled.")
        return
    }
    try {
        (context as Activity).startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(q))
            )
        )
    } catch (e: Exception) {
        AutomationScreenlambda103(result, "YouTube nahi khul paaya.")
    }
}

private fun AutomationScreenconfirmWhatsApp(
    isPreview: Boolean,
    message: MutableState<String>,
    result: MutableState<String>,
    confirmOpen: MutableState<Boolean>
) {
    // This only opens the confirm dialog. A blank message is dropped silently, and sendWhatsApp
    // does the actual launch.
    if (AutomationScreenlambda111(message).trim().isEmpty()) return
    if (isPreview) {
        AutomationScreenlambda103(result, "Preview mein disabled.")
        return
    }
    AutomationScreenlambda118(confirmOpen, true)
}

private fun AutomationScreensendWhatsApp(
    autoSend: Boolean,
    context: Context,
    number: String,
    confirmOpen: MutableState<Boolean>,
    message: MutableState<String>,
    result: MutableState<String>
) {
    // The dialog is closed first, so it stays closed even if the launch below fails.
    AutomationScreenlambda118(confirmOpen, false)
    // Arming happens before the intent is fired, and only when autoSend is true.
    if (autoSend) {
        PhoneControl.armWhatsApp(context, "send", number)
    }
    // Number ho to seedha us chat mein, warna contact chunne do
    val base = if (number.isNotEmpty()) "https://wa.me/$number?text=" else "https://wa.me/?text="
    try {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(base + Uri.encode(AutomationScreenlambda111(message).trim()))
            )
        )
    } catch (e: Exception) {
        AutomationScreenlambda103(result, "WhatsApp nahi khul paaya.")
    }
}

private fun AutomationScreenopenAccessibility(isPreview: Boolean, context: Context, result: MutableState<String>) {
    if (isPreview) {
        AutomationScreenlambda103(result, "Preview mein disabled.")
        return
    }
    try {
        (context as Activity).startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
    } catch (e: Exception) {
        AutomationScreenlambda103(result, "Settings nahi khul paayi.")
    }
}


// ============================================================
// AI TOOLS
// ============================================================
@Composable
fun AiToolsScreen(
    onBack: () -> Unit,
    onPrimary: () -> Unit = {},
    onSecondary: () -> Unit = {},
    isPreview: Boolean = false,
    isEnabled: Boolean = true
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Converter state
    val convValue = remember { mutableStateOf("") }
    // The default "km-mile" also matches the else label below, so the button reads "km → mile" at
    // first start.
    val convUnit = remember { mutableStateOf("km-mile") }
    val convResult = remember { mutableStateOf("") }
    val calcExpr = remember { mutableStateOf("") }
    // QR code state
    val qrBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val qrText = remember { mutableStateOf("") }
    val qrInfo = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(appGradient)
            .imePadding()
    ) {
        item {
            val ui = LocalAppUi.current

            Text(
                "🧰 AI Tools - free, bina-API",
                style = MaterialTheme.typography.headlineSmall.copy(
                    color = ui.textPrimary,
                    fontWeight = FontWeight.Bold
                )
            )
        }

        item(key = "convert") {
            // ---------- Unit converter ----------
            JCard(modifier = Modifier.fillMaxWidth()) {
                val cardLabel = "📏 Unit converter"

                Text(
                    cardLabel,
                    color = LocalAppUi.current.textPrimary,
                    fontWeight = FontWeight.SemiBold
                )

                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    OutlinedTextField(
                        value = convValue.value,
                        onValueChange = { convValue.value = it },
                        label = { Text("Value") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.weight(1f)
                    )

                    val u = convUnit.value
                    // These labels must stay in step with the keys in the dropdown and with the
                    // branches in AiToolsScreenconvert.
                    val unitLabel = when (u) {
                        "c-f" -> "°C → °F"
                        "kg-lb" -> "kg → lb"
                        "lb-kg" -> "lb → kg"
                        "mile-km" -> "mile → km"
                        else -> "km → mile"
                    }

                    Box(modifier = Modifier.weight(1f)) {
                        // Open/closed state is local to this Box and is reset when the item leaves
                        // composition.
                        val unitOpen = remember { mutableStateOf(false) }

                        Button(onClick = { unitOpen.value = true }) {
                            Text(unitLabel)
                        }

                        DropdownMenu(
                            expanded = unitOpen.value,
                            onDismissRequest = { unitOpen.value = false }
                        ) {
                            // Each key here must have its own branch in AiToolsScreenconvert. Any
                            // key without one is converted as Fahrenheit to Celsius.
                            listOf("km-mile", "mile-km", "c-f", "kg-lb", "lb-kg").forEach { key ->
                                val keyLabel = when (key) {
                                    "km-mile" -> "km → mile"
                                    "mile-km" -> "mile → km"
                                    "c-f" -> "°C → °F"
                                    "kg-lb" -> "kg → lb"
                                    else -> "lb → kg"
                                }

                                DropdownMenuItem(
                                    text = { Text(keyLabel) },
                                    onClick = {
                                        convUnit.value = key
                                        unitOpen.value = false
                                    }
                                )
                            }
                        }
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Button(
                        onClick = {
                            AiToolsScreenconvert(convValue, convResult, convUnit)
                        },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text("Convert")
                    }
                }

                // A blank result shows the placeholder instead of an empty line.
                Text(
                    if (convResult.value.isBlank()) "Result yahan dikhega."
                    else convResult.value,
                    color = LocalAppUi.current.textPrimary,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }
    }
}

private fun AiToolsScreenlambda170(state: MutableState<String>): String {
    return state.value
}

private fun AiToolsScreenlambda173(state: MutableState<String>): String {
    return state.value
}

private fun AiToolsScreenlambda176(state: MutableState<String>): String {
    return state.value
}

private fun AiToolsScreenlambda179(state: MutableState<String>): String {
    return state.value
}

private fun AiToolsScreenlambda182(state: MutableState<Bitmap?>): Bitmap? {
    return state.value
}

private fun AiToolsScreenlambda185(state: MutableState<String>): String {
    return state.value
}

private fun AiToolsScreenlambda188(state: MutableState<String>): String {
    return state.value
}

private fun AiToolsScreenlambda191(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun AiToolsScreenlambda192(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun AiToolsScreenconvert(
    input: MutableState<String>,
    output: MutableState<String>,
    unit: MutableState<String>
) {
    val v = AiToolsScreenlambda170(input).trim().toDoubleOrNull()
    // Invalid input writes a prompt into output rather than clearing the previous result.
    if (v == null) { AiToolsScreenlambda177(output, "Number likho pehle."); return }
    // Koi aur key ho to Fahrenheit -> Celsius
    val res = when (AiToolsScreenlambda173(unit)) {
        "km-mile" -> "%.2f".format(v * 0.621371).let { "$v km = $it miles" }
        "mile-km" -> "%.2f".format(v * 1.60934).let { "$v miles = $it km" }
        "c-f" -> "%.1f".format((v * 9 / 5) + 32).let { "$v C = $it F" }
        "kg-lb" -> "%.2f".format(v * 2.20462).let { "$v kg = $it lb" }
        "lb-kg" -> "%.2f".format(v * 0.453592).let { "$v lb = $it kg" }
        else -> "%.1f".format((v - 32) * 5 / 9).let { "$v F = $it C" }
    }
    // Example: 10 with "km-mile" gives "10.0 km = 6.21 miles", and 100 with "c-f" gives "100.0 C =
    // 212.0 F". The input is echoed as a Double, and format uses the default locale, so the
    // decimal separator can be a comma.
    AiToolsScreenlambda177(output, res)
}
