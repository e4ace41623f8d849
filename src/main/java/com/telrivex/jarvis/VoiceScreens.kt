/*
 * Holds the voice home, the typed chat, the settings hub, the persona picker and the owner-phrase
 * recorder. The two mic screens follow the same order: a OneShotMic is remembered, its callbacks
 * are attached once in a DisposableEffect and write into Compose state, and it is stopped when the
 * screen leaves. A tap checks the record permission and either starts listening or asks for it,
 * and the launcher starts listening if permission is granted. AI replies come from
 * GeminiClient.generateReplyStream inside the screen's coroutine scope, and the persona read
 * through PersonaGender decides the wording and the spoken pitch.
 */
package com.telrivex.jarvis

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.speech.tts.TextToSpeech
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * True only when RECORD_AUDIO is granted at runtime; both mic screens check it before starting and
 * otherwise request it through their launcher.
 */
private fun hasMicPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

/**
 * Voice home: tap the mic, speak, and the AI's reply is shown and spoken back in the chosen
 * persona's voice. Links lead to chat, apps, camera and the voice picker.
 */
@Composable
fun VoiceHomeScreen(onChat: () -> Unit, onApps: () -> Unit, onCamera: () -> Unit, onVoices: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so that recompositions keep the same recognizer; its callbacks are set once
    // below.
    val mic = remember { OneShotMic(context) }
    var listening by remember { mutableStateOf(false) }
    var level by remember { mutableStateOf(0f) }
    var heard by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("Mic dabao aur bolo.") }
    var reply by remember { mutableStateOf("") }
    // Created once for this screen with an empty init listener, and shut down in onDispose.
    val tts = remember { TextToSpeech(context) {} }

    fun ask(text: String) {
        // The persona is read at each question, so a change made in Voice settings applies to the
        // next answer.
        val girl = PersonaGender.isGirl(context)
        status = PersonaGender.statusThinking(girl)
        scope.launch {
            try {
                // No history is passed, so each spoken question goes alone without earlier turns;
                // the full reply is awaited before anything is spoken.
                reply = GeminiClient.generateReplyStream(text, emptyList(), null)
                status = ""
                // A higher pitch for the girl persona, a lower one for the boy.
                tts.setPitch(if (girl) 1.2f else 0.8f)
                // QUEUE_FLUSH drops whatever is still being spoken, so only the newest reply
                // plays.
                tts.speak(reply, TextToSpeech.QUEUE_FLUSH, null, "reply")
            } catch (ce: CancellationException) {
                // Rethrown so that leaving the screen cancels the request instead of showing the
                // cancellation as an error.
                throw ce
            } catch (e: Exception) {
                // Any other failure shows its message in the status line, with a fixed text when
                // the exception has none.
                status = e.message ?: "Kuch gadbad hui."
            }
        }
    }

    // Clears the previous question and answer before a new round; start returning false means
    // there is no recognizer on the device.
    fun listen() {
        heard = ""
        reply = ""
        if (mic.start()) listening = true else status = "Is phone par voice recognition nahi hai."
    }

    // After the permission dialog, a grant starts listening straight away.
    val micLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) listen() else status = "Mic ki permission chahiye."
    }

    // Keyed on Unit, so the callbacks are attached once for the life of the screen.
    DisposableEffect(Unit) {
        mic.setOnPartial { heard = it }
        mic.setOnFinal { heard = it }
        // Feeds the bar below: a level of 4 gives (4 + 2) / 12 = 0.5 of the width, 10 or more
        // fills it, and anything below about -1.76 is held at the 0.02 minimum.
        mic.setOnLevel { level = it }
        mic.setOnState { status = it }
        // A null text means nothing usable was heard, so no question is sent and only the
        // listening state is reset.
        mic.setOnEnd { text ->
            listening = false
            // Resetting the level shrinks the bar back to 0.2 of a twelfth, which is then clamped
            // to 0.02 of the width.
            level = 0f
            if (text != null) ask(text)
        }
        onDispose {
            // Stops any listening still running and releases the speech engine when the screen
            // leaves.
            mic.stop()
            tts.shutdown()
        }
    }

    Column(
        Modifier.fillMaxSize().background(appGradient).padding(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Adix AI", color = textMain, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // The subtitle wording follows the persona, read again on each recomposition.
        Text(PersonaGender.say(PersonaGender.isGirl(context), "Bolo, main jawab dungi.", "Bolo, main jawab dunga."), color = textDim, fontSize = 12.sp)
        Column(
            Modifier.weight(1f).fillMaxWidth().padding(vertical = 12.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (heard.isNotBlank()) Text("Aap: $heard", color = neonCyan, fontSize = 14.sp)
            if (status.isNotBlank()) Text(status, color = textDim, fontSize = 13.sp)
            if (reply.isNotBlank()) {
                Text(reply, color = textMain, fontSize = 15.sp, modifier = Modifier.background(bgCard, RoundedCornerShape(12.dp)).padding(12.dp))
            }
        }
        // The sound level while listening: roughly -2..10 dB mapped onto the bar's width.
        Box(Modifier.fillMaxWidth(((level + 2f) / 12f).coerceIn(0.02f, 1f)).height(4.dp).background(neonPurple, RoundedCornerShape(2.dp)))
        Spacer(Modifier.height(12.dp))
        // Tap to listen; tap again while listening to stop.
        Column(
            Modifier
                .size(84.dp)
                .border(2.5.dp, if (listening) neonPurple else neonCyan, CircleShape)
                .clickable {
                    // A tap while listening stops the mic and clears the status, so no "listening"
                    // text is left behind.
                    if (listening) {
                        mic.stop()
                        listening = false
                        status = ""
                    } else if (hasMicPermission(context)) {
                        listen()
                    } else {
                        // The dialog's answer arrives in micLauncher, which starts listening if
                        // permission is granted.
                        micLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    }
                },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            GlyphIcon("mic", if (listening) neonPurple else neonCyan, Modifier.size(30.dp))
            Text(if (listening) "Rokna" else "Bolo", color = textMain, fontSize = 12.sp)
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FeatureButton("Chat") { onChat() }
            FeatureButton("Apps") { onApps() }
            FeatureButton("Camera") { onCamera() }
            FeatureButton("Voice") { onVoices() }
        }
    }
}

/**
 * Typed chat with the AI. The whole conversation so far goes with each message as history, so the
 * AI remembers what was said; a failed reply shows in the chat but is not sent as history.
 */
@Composable
fun ChatScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // (role, text): role "user" or "model" as Gemini names them, or "error" for a failed reply.
    val messages = remember { mutableStateListOf<Pair<String, String>>() }
    var draft by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // The list state is held here so the effect below can scroll it.
    val listState = rememberLazyListState()
    // Keeps the newest message in view.
    LaunchedEffect(messages.size) {
        // The index is the last message; an empty list has nothing to scroll to.
        if (messages.isNotEmpty()) listState.scrollToItem(messages.size - 1)
    }

    // Blank drafts are ignored, and so is sending while a reply is pending, so at most one request
    // is in flight.
    fun send() {
        val text = draft.trim()
        if (text.isEmpty() || busy) return
        // History is taken before the new message is added, so the new text goes only as the
        // prompt; with [user "hi", model "hello", error "x"] the history is just the first two.
        val history = messages.filter { it.first != "error" }
        messages.add("user" to text)
        // The field clears at once, and busy shows the thinking line until the reply or error
        // arrives.
        draft = ""
        busy = true
        scope.launch {
            try {
                // The reply is appended only after the whole answer has been awaited.
                messages.add("model" to GeminiClient.generateReplyStream(text, history, null))
            } catch (ce: CancellationException) {
                // Rethrown so that leaving the screen cancels quietly instead of adding an error
                // bubble.
                throw ce
            } catch (e: Exception) {
                messages.add("error" to (e.message ?: "Kuch gadbad hui."))
            } finally {
                // Runs on both success and failure, so Send works again either way.
                busy = false
            }
        }
    }

    Column(Modifier.fillMaxSize().background(appGradient).imePadding()) {
        FeatureHeader("Chat", "Adix AI se kuch bhi poochho.", onBack)
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth().padding(horizontal = 14.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Each pair is split into role and text; only "user" is aligned to the right.
            items(messages) { (role, text) ->
                // Own messages on the right, the AI's on the left, errors in red.
                Box(Modifier.fillMaxWidth(), contentAlignment = if (role == "user") Alignment.CenterEnd else Alignment.CenterStart) {
                    Text(
                        text,
                        color = if (role == "error") red else textMain,
                        fontSize = 14.sp,
                        modifier = Modifier
                            .background(if (role == "user") neonPurple.copy(alpha = 0.35f) else bgCard, RoundedCornerShape(12.dp))
                            .padding(10.dp)
                    )
                }
            }
            // While busy, the thinking line is the last item, after the newest message.
            if (busy) item { Text(PersonaGender.statusThinking(PersonaGender.isGirl(context)), color = textDim, fontSize = 12.sp) }
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            FeatureField(draft, { draft = it }, "Message likho...", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            FeatureButton("Send") { send() }
        }
    }
}

// One settings row: a title with a short line under it; the whole row opens its screen.
@Composable
private fun SettingsEntry(title: String, subtitle: String, onClick: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(bgCard, RoundedCornerShape(12.dp))
            .clickable { onClick() }
            .padding(12.dp)
    ) {
        Text(title, color = textMain, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = textDim, fontSize = 12.sp)
    }
}

/**
 * A hub of four rows, each only calling its callback; where each one leads is decided by the
 * caller.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onVoices: () -> Unit,
    onOwnerVoice: () -> Unit,
    onAiModel: () -> Unit,
    onSetup: () -> Unit
) {
    Column(Modifier.fillMaxSize().background(appGradient)) {
        // An empty subtitle is passed because this header has no description line.
        FeatureHeader("Settings", "", onBack)
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            SettingsEntry("Assistant ki awaaz", "Girl ya boy voice chuno.", onVoices)
            SettingsEntry("Owner voice", "Apni awaaz ka phrase record karo.", onOwnerVoice)
            SettingsEntry("AI model", "Smart ya Fast model chuno.", onAiModel)
            SettingsEntry("Setup", "Gemini API key daalo.", onSetup)
        }
    }
}

/**
 * Picks the assistant's persona. The choice is kept in prefs "voice_gender", which
 * PersonaGender.isGirl reads: texts (rahi/raha) and the spoken pitch follow it.
 */
@Composable
fun VoiceSettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Starts from what PersonaGender.isGirl reads from prefs, so the lit button matches the stored
    // choice.
    var girl by remember { mutableStateOf(PersonaGender.isGirl(context)) }

    fun choose(g: String) {
        jarvisPrefs(context).edit().putString("voice_gender", g).apply()
        // Any value other than "boy" counts as girl for the local state; choose is only passed
        // "girl" or "boy".
        girl = g != "boy"
    }

    Column(Modifier.fillMaxSize().background(appGradient)) {
        FeatureHeader("Voice", "Assistant kis awaaz mein bole?", onBack)
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The chosen one is lit, the other dimmed.
                FeatureButton("Girl", if (girl) neonCyan else textDim) { choose("girl") }
                FeatureButton("Boy", if (girl) textDim else neonCyan) { choose("boy") }
            }
            // The sample line follows the local state, so it changes as soon as a button is
            // tapped.
            Text("Abhi: " + PersonaGender.say(girl, "Girl - \"Main sun rahi hoon.\"", "Boy - \"Main sun raha hoon.\""), color = textMain, fontSize = 14.sp)
        }
    }
}

/**
 * The owner says their voice phrase once; it stays on this phone (prefs "owner_voice"), is shown,
 * and can be removed.
 */
@Composable
fun OwnerVoiceScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val mic = remember { OneShotMic(context) }
    // Uses an empty string when no phrase is stored, so the checks below only have to test for
    // blank.
    var phrase by remember { mutableStateOf(jarvisPrefs(context).getString("owner_voice", "") ?: "") }
    var listening by remember { mutableStateOf(false) }
    var status by remember { mutableStateOf("") }

    // Unlike the voice home, the last status is not cleared before a new recording.
    fun listen() {
        if (mic.start()) listening = true else status = "Is phone par voice recognition nahi hai."
    }

    val micLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) listen() else status = "Mic ki permission chahiye."
    }

    DisposableEffect(Unit) {
        // While recording, the recognized text is shown in the status line; the sound level is
        // ignored on this screen.
        mic.setOnPartial { status = it }
        mic.setOnFinal { status = it }
        mic.setOnLevel { }
        mic.setOnState { status = it }
        // Only a heard phrase is saved; nothing heard keeps the old one.
        mic.setOnEnd { text ->
            listening = false
            if (text != null) {
                // The heard text is stored exactly as returned by the recognizer.
                jarvisPrefs(context).edit().putString("owner_voice", text).apply()
                phrase = text
                status = "Saved."
            }
        }
        // Stops a recording still in progress when the screen leaves.
        onDispose { mic.stop() }
    }

    Column(Modifier.fillMaxSize().background(appGradient)) {
        FeatureHeader("Owner voice", "Apna phrase ek baar bolo - sirf is phone par saved rahega.", onBack)
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                if (phrase.isBlank()) "Abhi koi phrase saved nahi hai." else "Saved phrase: \"$phrase\"",
                color = textMain,
                fontSize = 14.sp
            )
            if (status.isNotBlank()) Text(status, color = textDim, fontSize = 13.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                FeatureButton("Record") {
                    // A tap while already listening does nothing, so the mic is never started
                    // twice.
                    if (!listening) {
                        if (hasMicPermission(context)) listen() else micLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    }
                }
                // Remove is offered only when a phrase is stored, and it also clears the status
                // line.
                if (phrase.isNotBlank()) {
                    FeatureButton("Remove", red) {
                        jarvisPrefs(context).edit().remove("owner_voice").apply()
                        phrase = ""
                        status = ""
                    }
                }
            }
        }
    }
}
