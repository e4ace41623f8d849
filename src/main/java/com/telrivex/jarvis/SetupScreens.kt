/*
 * Stores the Gemini API key and the chosen model in the "jarvis2" preferences through three
 * screens: first-run setup, key management and a model picker. saveGeminiKey is shared by the
 * first two, so both refuse a blank key the same way and both call GeminiClient.init after
 * writing. The model picker only writes "gemini_model", which is read again when the next request
 * is made. Every screen keeps its text field and message in remember state, so they start empty
 * each time the screen is opened.
 */
package com.telrivex.jarvis

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every screen here reads and writes through this one private file, and the tests open the same
 * "jarvis2" name through appPrefs. Keys used in these files are "gemini_key", "gemini_model",
 * "voice_gender" and "owner_voice".
 */
internal fun jarvisPrefs(context: Context) = context.getSharedPreferences("jarvis2", Context.MODE_PRIVATE)

// Saves the trimmed key and tells GeminiClient, so `available` is true at once. A blank key is
// refused with the returned message; null means it was saved.
private fun saveGeminiKey(context: Context, key: String): String? {
    // Trimming means " abc " is stored as "abc", and a key of only spaces becomes empty and is
    // refused below.
    val k = key.trim()
    if (k.isEmpty()) return "Pehle Gemini API key daalo."
    // apply updates the in-memory preferences at once and writes to disk later, so the init call
    // on the next line already sees the new key.
    jarvisPrefs(context).edit().putString("gemini_key", k).apply()
    GeminiClient.init(context)
    return null
}

// --------------------------------------------------------------- Setup (first run)
@Composable
fun SetupScreen(onBack: () -> Unit, onSkip: () -> Unit) {
    val context = LocalContext.current
    // The typed key and the error line live only while this screen is shown, so reopening Setup
    // starts with an empty field.
    var key by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf("") }

    Column(Modifier.fillMaxSize().background(appGradient).imePadding()) {
        FeatureHeader("Setup", "Adix AI ke AI features ke liye apni Gemini API key daalo.", onBack)
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                "Free key Google AI Studio (aistudio.google.com) se milti hai. Key sirf is phone par rehti hai.",
                color = textDim,
                fontSize = 13.sp,
            )
            FeatureField(key, { key = it }, "Gemini API key", Modifier.fillMaxWidth(), isPassword = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // On success onBack leads Home; the saved key means Setup is not due next start.
                FeatureButton("Save & Continue") {
                    val err = saveGeminiKey(context, key)
                    // On error the message shows and the user stays here; on success the screen is
                    // left, so the old message is never seen again.
                    if (err != null) msg = err else onBack()
                }
                // Nothing is saved here; recording that setup was skipped is up to whoever passes
                // onSkip.
                FeatureButton("Skip for now", neonPurple) { onSkip() }
            }
            if (msg.isNotBlank()) Text(msg, color = red, fontSize = 13.sp)
        }
    }
}

// --------------------------------------------------------------- API keys
@Composable
fun ApiKeysScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    var key by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf("") }
    // Read once, when the screen is first composed; after that only this screen's Save and Remove
    // change it.
    var saved by remember { mutableStateOf(GeminiClient.available) }

    Column(Modifier.fillMaxSize().background(appGradient).imePadding()) {
        FeatureHeader("API Keys", "Gemini key se chat, AI tools aur studio chalte hain.", onBack)
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                if (saved) "Gemini key saved hai." else "Koi Gemini key saved nahi hai.",
                color = if (saved) neonCyan else textDim,
                fontSize = 14.sp,
            )
            FeatureField(key, { key = it }, "Nayi Gemini API key", Modifier.fillMaxWidth(), isPassword = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FeatureButton("Save") {
                    val err = saveGeminiKey(context, key)
                    // The same line shows either the refusal text from saveGeminiKey or the
                    // success text.
                    msg = err ?: "Key save ho gayi."
                    if (err == null) {
                        // The field is emptied only on success, so a refused entry stays in place
                        // to be corrected.
                        key = ""
                        saved = true
                    }
                }
                // Remove is offered only while a key is known to be saved.
                if (saved) {
                    FeatureButton("Remove", red) {
                        // Only the stored key is removed here; setting saved to false switches the
                        // label back to "no key saved".
                        jarvisPrefs(context).edit().remove("gemini_key").apply()
                        saved = false
                        msg = "Key hata di."
                    }
                }
            }
            if (msg.isNotBlank()) Text(msg, color = textMain, fontSize = 13.sp)
        }
    }
}

// --------------------------------------------------------------- AI model
@Composable
fun AiModelScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // GeminiClient reads "gemini_model" on every request, so the choice counts from the next one.
    var model by remember { mutableStateOf(jarvisPrefs(context).getString("gemini_model", "smart") ?: "smart") }

    Column(Modifier.fillMaxSize().background(appGradient)) {
        FeatureHeader("AI Model", "Kaunsa Gemini model jawab de, yahan chuno.", onBack)
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each id is the value stored under "gemini_model", and "smart" is also the default
            // when nothing is stored yet.
            listOf(
                Triple("smart", "Smart", "Behtar aur lambe jawab, website ke liye best. Limit khatam ho to Fast se chalega."),
                Triple("fast", "Fast", "Jaldi jawab, zyada free limit."),
            ).forEach { (id, title, about) ->
                val chosen = model == id
                // A chosen card gets a cyan border; otherwise the border is bgCard, the same
                // colour as the card, so it does not show.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .border(1.dp, if (chosen) neonCyan else bgCard, RoundedCornerShape(12.dp))
                        .background(bgCard, RoundedCornerShape(12.dp))
                        .clickable {
                            // Updating state first moves the check mark on the next recomposition;
                            // the preference write makes the choice last.
                            model = id
                            jarvisPrefs(context).edit().putString("gemini_model", id).apply()
                        }
                        .padding(12.dp)
                ) {
                    Text(
                        if (chosen) "✓ $title" else title,
                        color = if (chosen) neonCyan else textMain,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(about, color = textDim, fontSize = 12.sp)
                }
            }
        }
    }
}
