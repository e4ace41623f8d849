/*
 * Builds the Compose screens for a set of assistant features: a to-do list and a notes list kept
 * as JSON in the "jarvis2" shared preferences, a file opener, an https-only in-app browser, a
 * coding question box, phone actions (call, torch, settings, screen lock, video search, WhatsApp),
 * text, QR and unit tools, and an image generator. Every screen takes an onBack callback, and all
 * but the AI tools screen start with the shared FeatureHeader. Screen state lives in remembered
 * MutableState values. Actions that finish after a click receive the state holders themselves and
 * write results back into them, which recomposes the screen. Many platform actions first check
 * whether the context is an Activity and report "Preview mein disabled." when it isn't.
 */
package com.telrivex.jarvis

import android.Manifest
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import android.webkit.WebView
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.util.concurrent.CancellationException
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Emits a back chip and a bold title in a row and, when the subtitle isn't blank, a dim subtitle
 * line. The row and the subtitle are siblings in the caller's layout, so they stack only because
 * each caller here places them in a Column. In the chip the padding comes before clickable, so
 * only the area inside the padding reacts to taps.
 */
@Composable
fun FeatureHeader(title: String, subtitle: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "<",
            color = neonCyan,
            fontSize = 18.sp,
            modifier = Modifier
                .border(1.dp, neonPurple, RoundedCornerShape(8.dp))
                .padding(horizontal = 10.dp, vertical = 3.dp)
                .clickable { onBack() }
        )
        Spacer(Modifier.width(8.dp))
        Text(title, color = textMain, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
    if (subtitle.isNotBlank()) {
        Text(
            subtitle,
            color = textDim,
            fontSize = 11.sp,
            modifier = Modifier.padding(horizontal = 14.dp)
        )
    }
}

/**
 * A dark-filled text field used by most screens. With isPassword the text is masked, a password
 * keyboard is requested and the field keeps to one line. Otherwise it grows to at most three
 * lines. The container colour is the same whether the field is focused or not.
 */
@Composable
fun FeatureField(
    value: String,
    onChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    isPassword: Boolean = false
) {
    TextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = if (isPassword) KeyboardOptions(keyboardType = KeyboardType.Password) else KeyboardOptions.Default,
        maxLines = if (isPassword) 1 else 3,
        placeholder = { Text(placeholder, color = textDim, fontSize = 13.sp) },
        colors = TextFieldDefaults.colors(
            focusedTextColor = textMain,
            unfocusedTextColor = textMain,
            focusedContainerColor = Color(0xFF0B1226),
            unfocusedContainerColor = Color(0xFF0B1226)
        )
    )
}

/**
 * A text chip that acts as a button. The background and clickable come before the padding, so the
 * whole coloured chip, padding included, is the tap target. The label is always drawn in bgDark,
 * whatever fill colour is passed.
 */
@Composable
fun FeatureButton(label: String, color: Color = neonCyan, onClick: () -> Unit) {
    Text(
        label,
        color = bgDark,
        fontSize = 13.sp,
        modifier = Modifier
            .background(color, RoundedCornerShape(8.dp))
            .clickable { onClick() }
            .padding(horizontal = 12.dp, vertical = 8.dp)
    )
}

/**
 * Gmail panel with an account field and a command field. Its three buttons only write a fixed
 * message into result, and Fetch includes the typed account in it. The last line shows that
 * message.
 */
@Composable
private fun GmailHubScreen(onBack: () -> Unit) {
    var account by remember { mutableStateOf("") }
    var prompt by remember { mutableStateOf("") }
    var result by remember { mutableStateOf("") }

    Column(Modifier.fillMaxWidth()) {
        FeatureHeader("✉️ Gmail Hub", "Reads, drafts and manages real Gmail accounts", onBack)
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            FeatureField(account, { account = it }, "Account ID (e.g. work)")
            FeatureField(prompt, { prompt = it }, "Command e.g. 'unread last 3 days'")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The account is used exactly as typed, so an empty field gives "Fetch queued for
                // " with nothing after it.
                FeatureButton("Fetch") { result = "Fetch queued for $account" }
                FeatureButton("Reply Draft", neonPurple) { result = "Reply draft generated" }
                FeatureButton("Forward", Color(0xFF2FE0FF)) { result = "Forward action prepared" }
            }
            // "Ready." shows until any button has written result.
            Text(if (result.isBlank()) "Ready." else result, color = textDim, fontSize = 12.sp)
        }
    }
}

/**
 * To-do screen backed by a state list of (text, done) pairs. The list is filled once. Because
 * remember has no key, a later change to preloadItems is not picked up. Every add, toggle and
 * delete rewrites the whole stored list from the current items, so a preloaded list replaces what
 * was stored at its first change.
 */
@Composable
fun TasksScreen(onBack: () -> Unit, preloadItems: List<Pair<String, Boolean>>? = null) {
    val ctx = LocalContext.current
    // Tasks share the "jarvis2" file with any other key stored there.
    val prefs = remember { ctx.getSharedPreferences("jarvis2", Context.MODE_PRIVATE) }
    // mutableStateListOf makes adds, removals and replaced elements recompose the LazyColumn
    // below.
    val items =
            remember {
                mutableStateListOf<Pair<String, Boolean>>().apply {
                    // preloadItems wins whenever it is non-null, even an empty list; loadTasks
                    // runs only when it is null.
                    addAll(preloadItems ?: loadTasks(prefs))
                }
            }
    var input by remember { mutableStateOf("") }
    Column(
            modifier = Modifier.fillMaxSize().background(appGradient).imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        FeatureHeader("Tasks", "Phone par saved rehte hain - add karo, done karo, delete karo.", onBack)
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            FeatureField(input, { input = it }, "Naya task...", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            // addTask gets a callback instead of input's setter, so the field is cleared only when
            // an item was actually added.
            FeatureButton("Add") { addTask(items, input, prefs) { input = "" } }
        }
        // The hint shows only while the list is empty. The LazyColumn below is still composed and
        // simply has no rows.
        if (items.isEmpty()) {
            Text(
                "Koi task nahi. Upar se add karo.", color = textDim, fontSize = 13.sp,
                modifier = Modifier.padding(14.dp)
            )
        }
        LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp)) {
            // itemsIndexed passes each row its index and the Pair destructured into text and done.
            // The click handlers below use that index to address the element.
            itemsIndexed(items) { i, (text, done) ->
                Row(
                    modifier =
                        Modifier.fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .background(bgCard, RoundedCornerShape(14.dp))
                            .clickable {
                                // Pair is immutable, so toggling replaces the element with a new
                                // Pair. The set on the state list triggers recomposition, and the
                                // save that follows keeps storage in step.
                                items[i] = Pair(text, !done)
                                saveTasks(items, prefs)
                            }
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Done tasks are dimmed and struck through. Long text is cut to two lines with
                    // an ellipsis.
                    Text(
                        text, color = if (done) textDim else textMain, fontSize = 14.sp,
                        textDecoration = if (done) TextDecoration.LineThrough else TextDecoration.None,
                        maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f)
                    )
                    // Removes the row's element by index and saves the shortened list straight
                    // away.
                    Text("✕", color = red, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable { items.removeAt(i); saveTasks(items, prefs) }
                            .padding(horizontal = 8.dp))
                }
            }
        }
    }
}

/**
 * Reads the "tasks" string as a JSON array of objects, taking "t" as the text and "d" as the done
 * flag (false when absent). Any parse error stops the loop and returns what was read so far. For
 * example, '[{"t":"milk","d":true},{"x":1}]' yields only ("milk", true), because the second object
 * has no "t". A missing key gives "[]" and so an empty list.
 */
internal fun loadTasks(prefs: SharedPreferences): List<Pair<String, Boolean>> {
    val out = mutableListOf<Pair<String, Boolean>>()
    try {
        val arr = JSONArray(prefs.getString("tasks", "[]") ?: "[]")
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            out.add(Pair(o.getString("t"), o.optBoolean("d", false)))
        }
    } catch (_: Exception) {}
    return out
}

/**
 * Serialises every item as {"t": text, "d": done} and overwrites the "tasks" key. apply() updates
 * the in-memory preferences at once and writes to disk asynchronously.
 */
fun saveTasks(items: List<Pair<String, Boolean>>, prefs: SharedPreferences) {
    val arr = JSONArray()
    items.forEach { arr.put(JSONObject().put("t", it.first).put("d", it.second)) }
    prefs.edit().putString("tasks", arr.toString()).apply()
}

// Only a non-blank entry is added; the input is cleared only in that case.
private fun addTask(
        items: MutableList<Pair<String, Boolean>>,
        input: String,
        prefs: SharedPreferences,
        clearInput: () -> Unit
) {
    // Trimming means "  buy milk " is stored as "buy milk", and an entry of only spaces is
    // ignored.
    val t = input.trim()
    if (t.isNotEmpty()) {
        items.add(Pair(t, false))
        clearInput()
        // The save comes after the add, so the stored array includes the new (text, false) pair.
        saveTasks(items, prefs)
    }
}

// Files screen: opens the system file picker, hands the picked file to a viewer app
// and shows the name of the last picked file.
@Composable
fun FilesScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val status = remember { mutableStateOf("") }
    // Outside an Activity, for example in a preview, no launcher is registered, and the button
    // only reports that it is disabled.
    val inPreview = context !is Activity

    // OpenDocument returns the content URI the user picked, or null when the picker is cancelled.
    // In that case nothing changes.
    val openLauncher = if (!inPreview) rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // The display name comes from the provider's OpenableColumns.DISPLAY_NAME column. If
            // the cursor is null or empty, or lacks that column, the URI's last path segment is
            // used, and "file" is the final fallback. runCatching sends a failing query down the
            // same fallbacks.
            val name = runCatching {
                val act = context as Activity
                val cursor = act.contentResolver.query(uri, null, null, null, null)
                cursor?.use { c -> val idx = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME); if (c.moveToFirst() && idx >= 0) c.getString(idx) else uri.lastPathSegment }
            }.getOrNull() ?: uri.lastPathSegment ?: "file"
            status.value = name
            try {
                val act = context as Activity
                act.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, act.contentResolver.getType(uri) ?: "*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            } catch (_: Exception) {
                // If no viewer can be started, for example when no app handles the type, the name
                // is kept and a note is appended to the status.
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
        // status holds the last picked name or the failure note, so this line appears only after a
        // pick.
        if (status.value.isNotBlank()) Text(
            "Pichli file: ${status.value}",
            color = textDim,
            fontSize = 12.sp,
            modifier = Modifier.padding(14.dp)
        )
    }
}

@Composable
fun WebScreen(onBack: () -> Unit) {
    var input by remember { mutableStateOf("") }
    var loadedUrl by remember { mutableStateOf<String?>(null) }
    // Without an Activity no WebView is created, and a text note is shown instead.
    val isPreview = LocalContext.current !is Activity

    Column(Modifier.fillMaxSize().background(appGradient).imePadding()) {
        FeatureHeader("Web", "Seedha browser - sirf https sites.", onBack)
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            FeatureField(input, { input = it }, "Site ka naam... (jaise wikipedia.org)", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            FeatureButton("Kholo") {
                val u = input.trim()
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
            // factory runs once, when the view first enters composition. After that the same
            // WebView is kept and update reloads it.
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

// --------------------------------------------------------------- Developer
@Composable
fun DeveloperScreen(onBack: () -> Unit) {
    // Coding question screen. send trims the query, shows the thinking text and hands the answer
    // and loading states to askDeveloper on the IO dispatcher. The Copy row and the answer list
    // appear once answer is not blank. That is already true while waiting, because send fills
    // answer with the thinking text.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    // The state holder is kept next to its delegated var because askDeveloper needs the
    // MutableState itself to write the reply later.
    val answerState = remember { mutableStateOf("") }
    var answer by answerState
    val loadingState = remember { mutableStateOf(false) }
    var loading by loadingState
    var copied by remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current

    fun send() {
        val q = query.trim()
        // A tap while loading, or with an empty query, is ignored. The button label shows "..."
        // while loading.
        if (loading || q.isEmpty()) return
        loading = true
        answer = PersonaGender.statusThinking(PersonaGender.isGirl(context))
        // copied is reset so the link reads "Copy" again for the new answer.
        copied = false
        scope.launch {
            // The call runs on the IO dispatcher in the remembered scope, which is cancelled if the
            // screen leaves composition. askDeveloper writes the reply (or the error) into answer
            // and clears loading itself.
            withContext(Dispatchers.IO) {
                askDeveloper(q, answerState, loadingState)
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(appGradient).imePadding(),
    ) {
        FeatureHeader("Developer", "Coding ke sawaal - jawab copy kar sakte ho.", onBack)
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FeatureField(
                query,
                { query = it },
                "Coding question...",
                Modifier.weight(1f),
            )
            Spacer(Modifier.width(8.dp))
            // ::send passes the local function as the click handler.
            FeatureButton(if (loading) "..." else "Pucho", onClick = ::send)
        }
        if (answer.isNotBlank()) {
            // copy row
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    if (copied) "Copied!" else "Copy",
                    color = neonCyan,
                    fontSize = 12.sp,
                    modifier = Modifier.clickable {
                        // Copies the whole current answer as plain text. copied stays true until
                        // the next send.
                        clipboard.setText(AnnotatedString(answer))
                        copied = true
                    }.padding(4.dp),
                )
            }
            // weight(1f) gives the answer the remaining height, and it scrolls inside this
            // LazyColumn as a single item.
            LazyColumn(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 14.dp)) {
                item { Text(answer, color = Color.White, fontSize = 14.5.sp, lineHeight = 22.sp) }
            }
        }
    }
}

/**
 * Thin readers and writers over MutableState. They let the phone action functions below take state
 * holders instead of plain values.
 */
private fun readResult(state: MutableState<String>): String {
    return state.value
}

private fun setResult(state: MutableState<String>, value: String) {
    state.value = value
}

private fun AutomationScreenlambda105(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setTorchOn(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readQuery(state: MutableState<String>): String {
    return state.value
}

private fun readMessage(state: MutableState<String>): String {
    return state.value
}

private fun AutomationScreenlambda114(state: MutableState<String>): String {
    return state.value
}

private fun AutomationScreenlambda117(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setConfirmOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readCallNumber(state: MutableState<String>): String {
    return state.value
}

private fun AutomationScreenlambda123(state: MutableState<String>): String {
    return state.value
}

private fun setPendingCall(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Toggles the torch through PhoneControl and shows its reply in result. The on/off flag is
 * inferred from that reply text: it becomes true only if the text contains upper-case "ON". A
 * reply in other wording or another case leaves the flag false.
 */
private fun toggleTorch(
    isPreview: Boolean,
    context: Context,
    result: MutableState<String>,
    torchOn: MutableState<Boolean>
) {
    if (isPreview) {
        setResult(result, "Preview mein disabled.")
        return
    }
    setResult(result, PhoneControl.runImmediate(context, PhoneControl.Cmd.Torch(null)))
    // Reads the just-written result back, so the flag comes from the same text the user sees.
    setTorchOn(torchOn, readResult(result).contains("ON"))
}

/**
 * Opens the dialer with the number filled in. ACTION_DIAL needs no call permission, which is why
 * AutomationScreen uses it when CALL_PHONE is refused.
 */
private fun dial(context: Context, result: MutableState<String>, number: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    } catch (e: Exception) {
        setResult(result, "Dialer nahi khul paaya.")
    }
}

/**
 * ACTION_CALL places the call directly and needs the CALL_PHONE permission. A missing permission
 * or a missing handler ends in the catch, which sets a status message.
 */
private fun callNow(context: Context, result: MutableState<String>, number: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$number")))
    } catch (e: Exception) {
        setResult(result, "Call nahi lag paayi.")
    }
}

/**
 * Checks run in order: empty number first (even in preview), then preview, then permission. With
 * permission granted the call starts at once. Otherwise the number is stored in pendingCall before
 * the permission request, because the result callback in AutomationScreen reads it from there.
 */
private fun tapCall(
    isPreview: Boolean,
    context: Context,
    callPermLauncher: ManagedActivityResultLauncher<String, Boolean>?,
    callNumber: MutableState<String>,
    result: MutableState<String>,
    pendingCall: MutableState<String>
) {
    val num = readCallNumber(callNumber).trim()
    if (num.isEmpty()) { setResult(result, "Pehle number likho."); return }
    if (isPreview) { setResult(result, "Preview mein disabled."); return }
    val granted = ContextCompat.checkSelfPermission(
        context, Manifest.permission.CALL_PHONE
    ) == PackageManager.PERMISSION_GRANTED
    if (granted) {
        callNow(context, result, num)
    } else {
        // Permission milne ke baad call karne ke liye number yaad rakho
        setPendingCall(pendingCall, num)
        // A null launcher skips the request. That happens only without an Activity, and the
        // preview check above has already returned in that case.
        callPermLauncher?.launch(Manifest.permission.CALL_PHONE)
    }
}

/**
 * Locks the screen at once when the app's device admin receiver is active. Otherwise it explains
 * the one-time setup in the status line and opens the system screen for activating that receiver.
 * The user's choice there is not read back, so the lock happens only on a later tap.
 */
private fun lockScreen(isPreview: Boolean, context: Context, result: MutableState<String>) {
    if (isPreview) {
        setResult(result, "Preview mein disabled.")
        return
    }
    // The preview check above has returned for every non-Activity context, so this cast receives
    // an Activity.
    val activity = context as Activity
    val dpm = activity.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    val admin = ComponentName(activity, JarvisDeviceAdminReceiver::class.java)
    // lockNow is called only when isAdminActive reports the receiver as active.
    if (dpm.isAdminActive(admin)) {
        dpm.lockNow()
    } else {
        // Device-admin ek baar active honi chahiye - settings screen khol do,
        // user tap karne se de dega.
        setResult(
            result,
            PersonaGender.say(
                PersonaGender.isGirl(context),
                "Screen lock ke liye ek baar Adix AI ko device admin banana hoga - settings khol rahi hoon.",
                "Screen lock ke liye ek baar Adix AI ko device admin banana hoga - settings khol raha hoon."
            )
        )
        try {
            // EXTRA_DEVICE_ADMIN names the receiver to activate, and EXTRA_ADD_EXPLANATION is the
            // text the system shows on that screen.
            val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).apply {
                putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin)
                putExtra(
                    DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    "Adix AI ka Screen Lock button isi se chalega. Sirf screen lock ki permission maangi hai."
                )
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            setResult(result, "Device admin settings nahi khul paayi.")
        }
    }
}

/**
 * Forwards all arguments to tapCall unchanged.
 */
private fun tapCallClick(
    isPreview: Boolean,
    context: Context,
    callPermLauncher: ManagedActivityResultLauncher<String, Boolean>?,
    callNumber: MutableState<String>,
    result: MutableState<String>,
    pendingCall: MutableState<String>
) {
    tapCall(isPreview, context, callPermLauncher, callNumber, result, pendingCall)
}

/**
 * Opens the main system settings screen. The cast to Activity relies on the preview check
 * returning first.
 */
private fun openSettings(isPreview: Boolean, context: Context, result: MutableState<String>) {
    if (isPreview) {
        setResult(result, "Preview mein disabled.")
        return
    }
    try {
        (context as Activity).startActivity(Intent(Settings.ACTION_SETTINGS))
    } catch (e: Exception) {
        setResult(result, "Settings nahi khul paayi.")
    }
}

/**
 * Opens the video search results page for the trimmed query through ACTION_VIEW, so whichever app
 * or browser handles the link receives it. Uri.encode escapes the query, for example "lofi music"
 * becomes "lofi%20music". A blank query returns before the preview check and shows nothing.
 */
private fun searchYouTube(
    isPreview: Boolean,
    context: Context,
    query: MutableState<String>,
    result: MutableState<String>
) {
    val q = readQuery(query).trim()
    if (q.isEmpty()) return
    if (isPreview) {
        setResult(result, "Preview mein disabled.")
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
        setResult(result, "YouTube nahi khul paaya.")
    }
}

/**
 * First step of sending: this only opens the confirmation panel. A blank message returns without
 * any status, and the preview check keeps the panel closed outside an Activity.
 */
private fun confirmWhatsApp(
    isPreview: Boolean,
    message: MutableState<String>,
    result: MutableState<String>,
    confirmOpen: MutableState<Boolean>
) {
    if (readMessage(message).trim().isEmpty()) return
    if (isPreview) {
        setResult(result, "Preview mein disabled.")
        return
    }
    setConfirmOpen(confirmOpen, true)
}

/**
 * Closes the panel and opens a wa.me link with the trimmed message as the text parameter. The
 * caller passes the number as digits only. With "12345" and "hi there" the link ends in
 * 12345?text=hi%20there, and without a number it ends in just ?text=hi%20there. When autoSend is
 * true, PhoneControl.armWhatsApp is called with "send" and the number before the chat is opened.
 */
private fun sendWhatsApp(
    autoSend: Boolean,
    context: Context,
    number: String,
    confirmOpen: MutableState<Boolean>,
    message: MutableState<String>,
    result: MutableState<String>
) {
    // Because the panel closes first, it is gone even when opening the link fails and the status
    // shows the failure.
    setConfirmOpen(confirmOpen, false)
    if (autoSend) {
        PhoneControl.armWhatsApp(context, "send", number)
    }
    // Number ho to seedha us chat mein, warna contact chunne do
    val base = if (number.isNotEmpty()) "https://wa.me/$number?text=" else "https://wa.me/?text="
    try {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(base + Uri.encode(readMessage(message).trim()))
            )
        )
    } catch (e: Exception) {
        setResult(result, "WhatsApp nahi khul paaya.")
    }
}

/**
 * Opens the system accessibility settings list. The auto-send panel in AutomationScreen reads
 * PhoneControl.accessibilityOn again whenever it recomposes.
 */
private fun openAccessibility(isPreview: Boolean, context: Context, result: MutableState<String>) {
    if (isPreview) {
        setResult(result, "Preview mein disabled.")
        return
    }
    try {
        (context as Activity).startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
    } catch (e: Exception) {
        setResult(result, "Settings nahi khul paayi.")
    }
}


// ============================================================
// AI TOOLS
// ============================================================
@Composable
fun AiToolsScreen(
    onBack: () -> Unit,
    onSetup: () -> Unit = {},
    onAddKey: () -> Unit = {},
    isEssential: Boolean = false,
    addEnabled: Boolean = true
) {
        // onSetup and onAddKey lead to the key screens the text helper needs; addEnabled enables
        // the add-key button. isEssential comes with the caller's signature and changes nothing here.
        // These values survive recomposition only; with plain remember they are lost when the
        // activity is recreated.
        var qrInput        by remember { mutableStateOf("") }
        // Holds the last QR image drawn by makeQr. It lives at screen level, so collapsing the QR
        // card does not lose it.
        var qrBitmap       by remember { mutableStateOf<android.graphics.Bitmap?>(null) }
        var textInput      by remember { mutableStateOf("") }
        var textResult     by remember { mutableStateOf("") }
        // textBusy stops textTool from starting overlapping requests, and it disables all three
        // action buttons while a reply is pending.
        var textBusy       by remember { mutableStateOf(false) }
        val context        = androidx.compose.ui.platform.LocalContext.current
        val scope          = androidx.compose.runtime.rememberCoroutineScope()

        // Converter state
        val convValue = remember { mutableStateOf("") }
        // "km-mile" is the default, so the unit button starts labelled km → mile.
        val convUnit = remember { mutableStateOf("km-mile") }
        val convResult = remember { mutableStateOf("") }

        // Renders the QR input into a 512x512 bitmap; clears it when encoding fails.
        fun makeQr() {
            val data = qrInput.trim()
            if (data.isEmpty()) return
            try {
                val size    = 512
                val writer  = QRCodeWriter()
                // encode scales the QR matrix to the requested 512 by 512, so the loop below
                // copies it one pixel per cell. Input too long for a QR code throws and lands in
                // the catch.
                val matrix  = writer.encode(data, BarcodeFormat.QR_CODE, size, size)
                val bmp     = android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888)
                // Sets 512 × 512 = 262,144 pixels one setPixel call at a time, on the thread
                // running the click handler.
                for (y in 0 until size)
                    for (x in 0 until size)
                        // The colour literals are Long values above the Int range. toInt() keeps
                        // their low 32 bits, which is the ARGB int that setPixel expects.
                        bmp.setPixel(x, y, if (matrix[x, y]) 0xFF11141C.toInt() else 0xFFFFFFFF.toInt())
                qrBitmap = bmp
            } catch (e: Exception) {
                qrBitmap = null
            }
        }

        // Sends the entered text to Gemini with a prompt for the chosen kind ("summary", "translate", else explain).
        fun textTool(kind: String) {
            val t = textInput.trim()
            // Empty text, or a request already pending, returns without touching textResult.
            if (textBusy || t.isEmpty()) return
            textBusy = true
            // The thinking text stays in textResult until the reply or an error message replaces
            // it.
            textResult = PersonaGender.statusThinking(PersonaGender.isGirl(context))
            scope.launch {
                try {
                    val prompt = when (kind) {
                        "summary"   -> "Is text ka chhota summary Hindi/Hinglish mein do: "
                        "translate" -> "Is text ko Hindi mein translate karo, sirf translation do: "
                        else        -> "Isko aasaan bhasha mein samjhao: "
                    }
                    // The prompt prefix and the text are joined into one string, with an empty
                    // list and null as the other two arguments. The returned value replaces the
                    // thinking text.
                    textResult = GeminiClient.generateReplyStream(prompt + t, emptyList(), null)
                } catch (ce: CancellationException) {
                    // On the JVM, kotlinx's CancellationException is this java.util.concurrent
                    // type. Rethrowing it lets a cancelled scope end the coroutine instead of
                    // showing an error.
                    throw ce
                } catch (e: Exception) {
                    textResult = e.message ?: "Kuch gadbad hui."
                } finally {
                    // finally runs on success, error and cancellation alike, so the buttons are
                    // re-enabled in every case.
                    textBusy = false
                }
            }
        }

        // This screen draws its own header instead of FeatureHeader, and it pads for the status
        // bar and the keyboard itself.
        Column(modifier = Modifier.fillMaxSize()
            .background(Brush.verticalGradient(listOf(BgDeep, BgMid, BgDeep)))
            .statusBarsPadding()
            .imePadding()) {

            // Header
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Wapas", tint = Color.White)
                }
                Text(text = "🛠️ AI Tools", style = MaterialTheme.typography.titleLarge,
                     fontWeight = FontWeight.Bold, color = Color.White, modifier = Modifier.weight(1f))
                // The key button is always shown but is clickable only when addEnabled is true.
                TextButton(onClick = onAddKey, enabled = addEnabled) {
                    Text("🔑 Key add karo", color = AccentBlue, fontSize = 12.sp)
                }
            }
            HorizontalDivider(color = CardBorder, thickness = 1.dp)

            // Three items follow: the text helper, the unit converter (keyed "convert") and the QR
            // maker, spaced 16 dp apart.
            LazyColumn(modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)) {

                item {
                    // ── 1. Text / PDF Helper ──
                    AiToolCard(
                        emoji = "📝",
                        title = "Text / PDF Helper",
                        desc = "Koi bhi text paste karo — AI samjhayega, summary ya translate karega",
                        tint = AccentBlue,
                        startExpanded = true
                    ) {
                        OutlinedTextField(
                            value = textInput,
                            onValueChange = { v: String -> textInput = v },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = {
                                Text("Yahan text paste karo, phir neeche koi action dabao...",
                                     color = OnDarkHint, fontSize = 13.sp)
                            },
                            minLines = 3, maxLines = 6,
                            shape = RoundedCornerShape(12.dp),
                            colors = aiOutlinedFieldColors()
                        )
                        Row(modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // One modifier value shared by the three buttons gives each an equal
                            // third of the row and the same height.
                            val tBtnModifier = Modifier.weight(1f).height(40.dp)
                            Button(
                                onClick = { textTool("explain") },
                                enabled = !textBusy, modifier = tBtnModifier,
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = AccentBlue.copy(alpha = 0.85f),
                                    contentColor = Color.White)
                            ) { Text("Samjhao", fontSize = 11.sp, fontWeight = FontWeight.Bold) }

                            Button(
                                onClick = { textTool("summary") },
                                enabled = !textBusy, modifier = tBtnModifier,
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = AccentGreen.copy(alpha = 0.75f),
                                    contentColor = Color.White)
                            ) { Text("Summary", fontSize = 11.sp, fontWeight = FontWeight.Bold) }

                            Button(
                                onClick = { textTool("translate") },
                                enabled = !textBusy, modifier = tBtnModifier,
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = AccentOrange.copy(alpha = 0.85f),
                                    contentColor = Color.White)
                            ) { Text("Translate", fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                        }
                        // Without a saved key the helper can't answer, so Setup is offered here.
                        if (!GeminiClient.available) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("AI ke liye Gemini key chahiye.", color = OnDarkHint, fontSize = 12.sp,
                                     modifier = Modifier.weight(1f))
                                TextButton(onClick = onSetup) { Text("Setup", color = AccentBlue) }
                            }
                        }
                        // The result card appears once textTool has written anything, including
                        // the thinking text.
                        if (textResult.isNotEmpty()) {
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(10.dp),
                                colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.06f)),
                                border = BorderStroke(1.dp, AccentBlue.copy(alpha = 0.3f))
                            ) {
                                Text(text = textResult,
                                     color = OnDarkText, fontSize = 13.sp,
                                     modifier = Modifier.padding(12.dp))
                            }
                        }
                    }
                }

                // key = "convert" gives this item a stable identity in the lazy list.
                item(key = "convert") {
                    // ---------- Unit converter ----------
                    JCard(modifier = Modifier.fillMaxWidth()) {
                        // The text colour comes from LocalAppUi, so a caller can provide a
                        // different AppUi without changing this card.
                        Text(
                            "📏 Unit converter",
                            color = LocalAppUi.current.textPrimary,
                            fontWeight = FontWeight.SemiBold
                        )

                        Row(
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // The Number keyboard is only a hint. convertUnits still parses the
                            // text and reports when it isn't a number.
                            OutlinedTextField(
                                value = convValue.value,
                                onValueChange = { convValue.value = it },
                                label = { Text("Value") },
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                colors = aiOutlinedFieldColors(),
                                modifier = Modifier.weight(1f)
                            )

                            // These labels must stay in step with the keys in the dropdown and with the
                            // branches in convertUnits.
                            val unitLabel = when (convUnit.value) {
                                "c-f" -> "°C → °F"
                                "kg-lb" -> "kg → lb"
                                "lb-kg" -> "lb → kg"
                                "mile-km" -> "mile → km"
                                else -> "km → mile"
                            }

                            Box(modifier = Modifier.weight(1f)) {
                                // The open flag is remembered inside this item, so it resets if
                                // the item leaves composition.
                                val unitOpen = remember { mutableStateOf(false) }

                                Button(onClick = { unitOpen.value = true }) {
                                    Text(unitLabel)
                                }

                                DropdownMenu(
                                    expanded = unitOpen.value,
                                    onDismissRequest = { unitOpen.value = false }
                                ) {
                                    // Each key here must have its own branch in convertUnits. Any
                                    // key without one is converted as Fahrenheit to Celsius.
                                    listOf("km-mile", "mile-km", "c-f", "kg-lb", "lb-kg").forEach { key ->
                                        val keyLabel = when (key) {
                                            "km-mile" -> "km → mile"
                                            "mile-km" -> "mile → km"
                                            "c-f" -> "°C → °F"
                                            "kg-lb" -> "kg → lb"
                                            else -> "lb → kg"
                                        }

                                        // Selecting a key stores it and closes the menu. The
                                        // button label then follows from the when above.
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
                            // The conversion runs only on this tap, not when the value or the unit
                            // changes.
                            Button(
                                onClick = {
                                    convertUnits(convValue, convResult, convUnit)
                                },
                                modifier = Modifier.weight(1f)
                            ) {
                                Text("Convert")
                            }
                        }

                        // Shows a placeholder until convertUnits has written a result.
                        Text(
                            if (convResult.value.isBlank()) "Result yahan dikhega."
                            else convResult.value,
                            color = LocalAppUi.current.textPrimary,
                            modifier = Modifier.padding(top = 8.dp)
                        )
                    }
                }

                item {
                    // ── 3. QR Code Maker ──
                    AiToolCard(
                        emoji = "🔳",
                        title = "QR Code Maker",
                        desc = "Link ya text likho — uska QR code ban jayega",
                        tint = AccentGreen,
                        startExpanded = false
                    ) {
                        // singleLine keeps the QR input on one line.
                        OutlinedTextField(
                            value = qrInput,
                            onValueChange = { v: String -> qrInput = v },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Link ya text...", color = OnDarkHint, fontSize = 13.sp) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            colors = aiOutlinedFieldColors()
                        )
                        // After makeQr, qrBitmap is unchanged for a blank input, or null after a
                        // failed encode.
                        Button(
                            onClick = { makeQr() },
                            modifier = Modifier.fillMaxWidth().height(40.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = AccentGreen.copy(alpha = 0.75f),
                                contentColor = Color.White)
                        ) { Text("QR banao", fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                        // The code shows once makeQr has drawn it.
                        qrBitmap?.let { qr ->
                            Image(qr.asImageBitmap(), contentDescription = "QR code",
                                  modifier = Modifier.size(220.dp).align(Alignment.CenterHorizontally))
                        }
                    }
                }

            }
        }
}

private fun readInput(state: MutableState<String>): String {
    return state.value
}

private fun readUnit(state: MutableState<String>): String {
    return state.value
}

private fun AiToolsScreenlambda176(state: MutableState<String>): String {
    return state.value
}

private fun setOutput(state: MutableState<String>, value: String) {
    state.value = value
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

/**
 * Parses the trimmed value as a Double and writes one formatted sentence to output, or a request
 * for a number when parsing fails (empty text included). Examples: 10 with "km-mile" gives "10.0
 * km = 6.21 miles", 100 with "c-f" gives "100.0 C = 212.0 F", and an unknown key with 212 gives
 * "212.0 F = 100.0 C". format follows the default locale, so the decimal separator may be a comma.
 */
private fun convertUnits(
    input: MutableState<String>,
    output: MutableState<String>,
    unit: MutableState<String>
) {
    val v = readInput(input).trim().toDoubleOrNull()
    if (v == null) { setOutput(output, "Number likho pehle."); return }
    // Koi aur key ho to Fahrenheit -> Celsius
    val res = when (readUnit(unit)) {
        "km-mile" -> "%.2f".format(v * 0.621371).let { "$v km = $it miles" }
        "mile-km" -> "%.2f".format(v * 1.60934).let { "$v miles = $it km" }
        "c-f" -> "%.1f".format((v * 9 / 5) + 32).let { "$v C = $it F" }
        "kg-lb" -> "%.2f".format(v * 2.20462).let { "$v kg = $it lb" }
        "lb-kg" -> "%.2f".format(v * 0.453592).let { "$v lb = $it kg" }
        else -> "%.1f".format((v - 32) * 5 / 9).let { "$v F = $it C" }
    }
    setOutput(output, res)
}

// Colours the AI tools cards read from the composition; the default is the dark palette.
data class AppUi(val textPrimary: Color = OnDarkText)

/**
 * staticCompositionLocalOf suits a value that rarely changes. Reads of it are not tracked one by
 * one, and providing a new value recomposes the whole provided subtree. Without a provider, the
 * default AppUi() is used.
 */
val LocalAppUi = staticCompositionLocalOf { AppUi() }

// A plain tool card: translucent fill, thin border, content in a padded column.
@Composable
fun JCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.05f)),
        border = BorderStroke(1.dp, CardBorder)
    ) {
        // content runs in the ColumnScope of this padded Column, so callers can use weight and
        // align inside it.
        Column(Modifier.padding(14.dp), content = content)
    }
}

// A tool card whose header (emoji, title, one-line description) opens and closes its content.
// The open state is saveable, so it survives the lazy list scrolling the card away.
@Composable
fun AiToolCard(
    emoji: String,
    title: String,
    desc: String,
    tint: Color,
    startExpanded: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // startExpanded only sets the first value. After that the user's choice wins, and
    // rememberSaveable also restores it after the activity is recreated.
    var expanded by rememberSaveable { mutableStateOf(startExpanded) }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.05f)),
        border = BorderStroke(1.dp, tint.copy(alpha = 0.4f))
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // A tap anywhere in the header row toggles expanded, and the arrow at its end shows
            // the current state.
            Row(Modifier.fillMaxWidth().clickable { expanded = !expanded },
                verticalAlignment = Alignment.CenterVertically) {
                Text(emoji, fontSize = 22.sp)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(title, color = OnDarkText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Text(desc, color = OnDarkHint, fontSize = 12.sp)
                }
                Text(if (expanded) "▲" else "▼", color = tint, fontSize = 12.sp)
            }
            // Collapsing removes content from composition, so anything remembered inside it is
            // dropped. State hoisted to the caller, such as the QR bitmap, survives.
            if (expanded) content()
        }
    }
}

// Outlined field colours for the dark AI tools cards.
@Composable
fun aiOutlinedFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = OnDarkText,
    unfocusedTextColor = OnDarkText,
    focusedBorderColor = AccentBlue,
    unfocusedBorderColor = CardBorder,
    focusedLabelColor = AccentBlue,
    unfocusedLabelColor = OnDarkHint,
    cursorColor = AccentBlue
)

// ---------------- Memory ----------------
@Composable
fun MemoryScreen(onBack: () -> Unit, spoken: List<String>? = null) {
    // Notes screen: a state list of strings stored as a JSON array under "memory_notes" in the
    // same "jarvis2" file that holds the tasks. When spoken is non-null, even an empty list, it
    // replaces the stored notes as the starting list, and the first save then overwrites storage
    // with it.
    val context = LocalContext.current
    // remember keeps one SharedPreferences reference across recompositions.
    val sp = remember { context.getSharedPreferences("jarvis2", Context.MODE_PRIVATE) }
    // The catch returns the list as filled so far, so a malformed stored string gives whatever was
    // read before the error, and a missing key gives an empty list.
    fun loadNotes(): MutableList<String> { val a = mutableListOf<String>(); return try { val j = JSONArray(sp.getString("memory_notes", "[]") ?: "[]"); for (i in 0 until j.length()) a.add(j.getString(i)); a } catch (_: Exception) { a } }
    // Rewrites the whole array on every change. apply() makes the disk write asynchronous.
    fun saveNotes(l: List<String>) { val j = JSONArray(); l.forEach { j.put(it) }; sp.edit().putString("memory_notes", j.toString()).apply() }
    // Filled once, because remember has no key, so a later change to spoken is not picked up.
    val notes = remember { mutableStateListOf<String>().apply { addAll(spoken ?: loadNotes()) } }
    var draft by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(appGradient).imePadding()) {
        FeatureHeader("Memory", "Jo yaad rakhna hai likho - phone par saved rahega.", onBack)
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            FeatureField(draft, { draft = it }, "Yaad rakhne wali baat...", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            // Blank drafts are ignored. Otherwise the trimmed note is appended, the field is
            // cleared and the list is saved.
            FeatureButton("Save") { val s = draft.trim(); if (s.isNotEmpty()) { notes.add(s); draft = ""; saveNotes(notes) } }
        }
        if (notes.isEmpty()) Text("Kuch saved nahi hai. Upar se likho.", color = textDim, fontSize = 13.sp, modifier = Modifier.padding(14.dp))
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 14.dp)) {
            itemsIndexed(notes) { idx, note ->
                // One saved note with a button that removes it and persists the list
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(note, modifier = Modifier.weight(1f))
                    // Deletes by the row's index and saves right away.
                    FeatureButton("Delete") { notes.removeAt(idx); saveNotes(notes) }
                }
            }
        }
    }
}

/**
 * Phone actions screen. Its state holders (status, torch flag, query, message, number, confirm
 * flag, phone input and pending call) are passed to the top-level action functions, which write
 * their messages into status. Sending to WhatsApp takes two taps: Bhejo opens a confirmation
 * panel, and the panel's button calls sendWhatsApp.
 */
@Composable
fun AutomationScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // context Activity na ho to call permission launcher nahi banta
    val noActivity = context !is Activity
    val status = remember { mutableStateOf("") }
    // Starts false whatever the real torch state is. toggleTorch updates it from each reply.
    val torchOn = remember { mutableStateOf(false) }
    val youtubeQuery = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val whatsappNumber = remember { mutableStateOf("") }
    // confirmation step - WhatsApp kholne se pehle poochta hai.
    val confirmShown = remember { mutableStateOf(false) }
    val phoneInput = remember { mutableStateOf("") }
    // permission result aane par isi number par call hoti hai.
    val pendingCall = remember { mutableStateOf("") }
    // The permission launcher exists only when the context is an Activity. Otherwise tapCall
    // receives null.
    val callPermLauncher = if (!noActivity) {
        // RequestPermission reports true when CALL_PHONE is granted. A grant with a stored number
        // places the call. A refusal shows a note and opens the dialer with the number, so the
        // user can call from there.
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
            val n = pendingCall.value
            if (ok && n.isNotBlank()) callNow(context, status, n)
            else {
                status.value = "Call permission nahi mili - dialer khul raha hai, wahan call dabao."
                if (n.isNotBlank()) dial(context, status, n)
            }
        }
    } else null
    // verticalScroll lets the rows scroll when the keyboard or a small screen leaves too little
    // height.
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
        // All actions share status, so this line shows the latest message from any of them.
        if (status.value.isNotBlank()) Text(status.value, color = textDim, fontSize = 12.sp,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 4.dp))
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            FeatureField(phoneInput.value, { phoneInput.value = it }, "Phone number...", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            FeatureButton("Call") {
                // noActivity is passed as tapCall's isPreview flag.
                tapCall(noActivity, context, callPermLauncher, phoneInput, status, pendingCall)
            }
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The label and colour follow torchOn. ON uses neonCyan and OFF uses ColAutomation.
            FeatureButton(if (torchOn.value) "Torch OFF" else "Torch ON",
                if (torchOn.value) ColAutomation else neonCyan) { toggleTorch(noActivity, context,status, torchOn) }
            Spacer(Modifier.width(10.dp))
            FeatureButton("Settings kholo") { openSettings(noActivity, context,status) }
            Spacer(Modifier.width(10.dp))
            FeatureButton("Screen Lock", neonPurple) { lockScreen(noActivity, context,status) }
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            FeatureField(youtubeQuery.value, { youtubeQuery.value = it }, "YouTube par kya dhundhna hai...", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            FeatureButton("Search") { searchYouTube(noActivity, context,youtubeQuery, status) }
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Any edit to the number, and likewise to the message below, closes the confirmation
            // panel, so the user confirms again for the changed text.
            FeatureField(whatsappNumber.value, { whatsappNumber.value = it; confirmShown.value = false }, "WhatsApp number (optional)...", Modifier.weight(1f))
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            FeatureField(message.value, { message.value = it; confirmShown.value = false }, "WhatsApp message likho...", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            // pehle confirmation step.
            FeatureButton("Bhejo", ColTasks) { confirmWhatsApp(noActivity, message, status, confirmShown) }
        }
        if (confirmShown.value) {
            Column(modifier = Modifier
                .fillMaxWidth().padding(horizontal = 14.dp, vertical = 4.dp)
                .border(1.dp, neonPurple, RoundedCornerShape(10.dp))
                .background(Color(0xFF0B1226), RoundedCornerShape(10.dp))
                .padding(10.dp), verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Only digits are kept, so "+12 (345) 678" becomes "12345678" for the link.
                val num = whatsappNumber.value.filter { it.isDigit() }
                // Accessibility chalu hai to Adix khud Send dabayega; warna tum khud dabaoge.
                val autoSend = FeatureFlags.WHATSAPP_AUTOMATION && !noActivity && PhoneControl.accessibilityOn(context) && num.isNotEmpty()
                // Label priority: auto-send first, then a known number, then the case where the
                // user picks the contact.
                val label = when {
                    autoSend -> "WhatsApp khulega aur Adix KHUD Send dabayega (Accessibility chalu hai):"
                    num.isNotEmpty() -> "WhatsApp khulega is number par. Message paste-ready rahega:"
                    else -> "WhatsApp khulega aur tu khud contact chunega. Ye message wahan paste-ready rahega:"
                }
                Text(label, color = textDim, fontSize = 11.sp)
                // The message is shown untrimmed here, while sendWhatsApp sends the trimmed text.
                Text("\"" + message.value + "\"", color = textMain, fontSize = 13.sp,
                    modifier = Modifier.padding(vertical = 4.dp))
                Row(verticalAlignment = Alignment.Top) {
                    FeatureButton(if (autoSend) "Bhej do" else "Theek hai, kholo", ColTasks) {
                        sendWhatsApp(autoSend, context, num, confirmShown, message, status)
                    }
                    Spacer(Modifier.width(10.dp))
                    // Cancel only hides the panel. The message and the number stay in their
                    // fields.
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
            // Read during composition, so the shown value is as of this column's last
            // recomposition.
            val on = !noActivity && PhoneControl.accessibilityOn(context)
            Text("WhatsApp auto-send (Adix khud Send/Call dabaye): " + (if (on) "CHALU" else "BAND"),
                color = if (on) neonCyan else textDim, fontSize = 12.sp)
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

/**
 * Image generator screen. A tap on Generate hands all the state holders to imageGenGenerate, which
 * sets busy, status and the bitmap from its coroutine. A deadline stored in cooldownEndState
 * starts the countdown effect, which rewrites status every second until the deadline passes.
 */
@Composable
fun ImageGenScreen(onBack: () -> Unit, initialPrompt: String? = null) {
    val scope = rememberCoroutineScope()
    val promptState = remember { mutableStateOf("") }
    var prompt by promptState
    // initialPrompt seeds the status line. The prompt field itself starts empty.
    val statusState = remember { mutableStateOf(initialPrompt ?: "") }
    var status by statusState
    val bmpState = remember { mutableStateOf<Bitmap?>(null) }
    val bmp by bmpState
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    // Time until which the free service's gap between two images lasts
    val cooldownEndState = remember { mutableStateOf(0L) }
    // 0 means no cooldown. Any other value is a System.currentTimeMillis deadline.
    var cooldownEnd by cooldownEndState

    // Live cooldown countdown
    LaunchedEffect(cooldownEnd) {
        // LaunchedEffect restarts whenever cooldownEnd changes. For example, a deadline 45,000 ms
        // ahead shows 45s, then 44s and so on. The integer division floors, so 44,999 ms left
        // shows 44s. The loop ends once the deadline is reached.
        while (cooldownEnd > System.currentTimeMillis()) {
            val s = ((cooldownEnd - System.currentTimeMillis()) / 1000).toInt()
            status = "Thoda wait karo (${s}s) - free service ka gap."
            delay(1000)
        }
        // This check keeps the initial 0 from printing the ready message. Writing 0 here changes
        // the key and restarts the effect once more, which then finds 0 and does nothing.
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
            FeatureButton(if (busy) "..." else "Generate", ColImageGen) {
                // The state holders are passed rather than their values, so imageGenGenerate can read and
                // update them after this click returns.
                imageGenGenerate(scope, promptState, busyState, statusState,
                    cooldownEndState, bmpState)
            }
        }
        // The status text is cyan while busy and dim otherwise.
        if (status.isNotBlank()) Text(status, Modifier.padding(horizontal = 14.dp),
            color = if (busy) neonCyan else textDim, fontSize = 12.sp)
        // The image shows once a bitmap is stored. A failure doesn't clear it, so it stays until
        // the next success replaces it.
        bmp?.let {
            Image(it.asImageBitmap(), contentDescription = "Generated image",
                Modifier.padding(14.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp)))
            Text("Save karne ke liye screenshot le lo.", Modifier.padding(horizontal = 14.dp),
                color = textDim, fontSize = 11.sp)
        }
    }
}

// Address of the image service. The "image.base.url" system property (or an assignment) points
// runs and tests at a stand-in.
var imageBaseUrl: String = System.getProperty("image.base.url") ?: "https://image.pollinations.ai"

// Generates an image for the trimmed prompt. The prompt is translated by Gemini
// first when it is available; if translation fails the original text is used.
private fun imageGenGenerate(
    scope: CoroutineScope,
    prompt: MutableState<String>,
    busy: MutableState<Boolean>,
    status: MutableState<String>,
    waitUntilMs: MutableState<Long>,
    bitmap: MutableState<Bitmap?>
) {
    // The trimmed prompt is read once, so edits after the tap don't change this request.
    val text = prompt.value.trim()
    // A request in flight or an empty prompt is ignored. busy is set before the coroutine starts,
    // so a quick second tap is rejected too.
    if (busy.value || text.isEmpty()) return
    busy.value = true
    status.value = "Ban rahi hai... (30-60 second lag sakte hain)"
    scope.launch {
        try {
            // translatePrompt is tried only when GeminiClient.available is true. Any exception
            // other than cancellation falls back to the original text.
            val textToRender =
                try {
                    if (GeminiClient.available) {
                        GeminiClient.translatePrompt(text)
                    } else {
                        text
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    text
                }
            // Uri.encode escapes the whole text as one path segment, for example "red cat" becomes
            // prompt/red%20cat. The fixed 768 × 768 size parameters follow it.
            val url =
                "$imageBaseUrl/prompt/" +
                    Uri.encode(textToRender) +
                    "?width=768&height=768&nologo=false"
            val bmp =
                withContext(Dispatchers.IO) {
                    // fetchImage runs on the IO dispatcher and receives the wait-until state, so a
                    // deadline written into it restarts the countdown in ImageGenScreen.
                    fetchImage(url, waitUntilMs)
                }
            bitmap.value = bmp
            // Success clears the status line.
            status.value = ""
        } catch (e: CancellationException) {
            throw e
        } catch (e: ImgException) {
            // ImgException messages are shown as they are. Any other exception gets a generic
            // network message.
            status.value = e.message ?: "Kuch gadbad hui."
        } catch (e: Exception) {
            status.value = "Network nahi chal raha. Internet check karo."
        } finally {
            // busy is cleared in finally, so the Generate label comes back after success, failure
            // or cancellation.
            busy.value = false
        }
    }
}

// -------- Tasks --------
private fun tasksSetText(s: MutableState<String>, v: String) {
    s.value = v
}

// -------- Memory --------
private fun memorySetText(s: MutableState<String>, v: String) {
    s.value = v
}

// -------- Files --------
private fun filesSetText(s: MutableState<String>, v: String) {
    s.value = v
}

// -------- Web --------
private fun webSetText(s: MutableState<String>, v: String) {
    s.value = v
}

private fun webSetText2(s: MutableState<String>, v: String) {
    s.value = v
}

// -------- Developer --------
private fun developerSetText(s: MutableState<String>, v: String) {
    s.value = v
}

private fun developerSetText2(s: MutableState<String>, v: String) {
    s.value = v
}

// -------- Automation state --------
private fun automationSetText(s: MutableState<String>, v: String) {
    s.value = v
}

private fun automationSetText2(s: MutableState<String>, v: String) {
    s.value = v
}

private fun automationSetText3(s: MutableState<String>, v: String) {
    s.value = v
}

private fun automationSetText4(s: MutableState<String>, v: String) {
    s.value = v
}

private fun automationSetText5(s: MutableState<String>, v: String) {
    s.value = v
}

private fun automationSetText6(s: MutableState<String>, v: String) {
    s.value = v
}

// -------- AI Tools state --------
private fun aiToolsSetText(s: MutableState<String>, v: String) {
    s.value = v
}

private fun aiToolsSetText2(s: MutableState<String>, v: String) {
    s.value = v
}

private fun aiToolsSetText3(s: MutableState<String>, v: String) {
    s.value = v
}

private fun aiToolsSetText4(s: MutableState<String>, v: String) {
    s.value = v
}

private fun aiToolsSetBitmap(s: MutableState<Bitmap?>, v: Bitmap?) {
    s.value = v
}

private fun aiToolsSetText5(s: MutableState<String>, v: String) {
    s.value = v
}

private fun aiToolsSetText6(s: MutableState<String>, v: String) {
    s.value = v
}

// -------- Image generator state --------
private fun imageGenSetPrompt(s: MutableState<String>, v: String) {
    s.value = v
}

private fun imageGenSetStatus(s: MutableState<String>, v: String) {
    s.value = v
}

private fun imageGenSetBitmap(s: MutableState<Bitmap?>, v: Bitmap?) {
    s.value = v
}

/**
 * A function object for LazyColumn content. invoke casts its argument to LazyListScope and adds
 * the items built by featureScreenContent. Passing anything else throws ClassCastException. The
 * two booleans are copied at construction, so new busy or ready values need a new instance, while
 * the MutableState fields stay live.
 */
class AskListContent (
	private val onRetry: () -> Any?,
	private val isBusy: Boolean,
	private val onCancel: () -> Any?,
	private val isReady: Boolean,
	private val onSubmit: () -> Any?,
	private val answer: MutableState<String>,
	private val draft: MutableState<String>,
	private val status: MutableState<String>,
	private val history: MutableState<String>,
	private val error: MutableState<String>,
	private val progress: MutableState<String>,
	private val context: Context,
	private val scope: CoroutineScope,
	private val imageUrl: MutableState<String>,
	private val waitUntil: MutableState<Long>
) : (Any?) -> Any? {
	override fun invoke(listScope: Any?): Any? = featureScreenContent(
		onRetry, isBusy, onCancel, isReady, onSubmit,
		answer, draft, status, history, error, progress,
		context, scope, imageUrl, waitUntil,
		listScope as LazyListScope
	)
}

/**
 * A click-handler object that calls runAction with the values captured at construction; its result
 * is Unit.
 */
class AskDeveloperAction (
	private val enabled: Boolean,
	private val context: Context,
	private val message: String,
	private val input: MutableState<String>,
	private val output: MutableState<String>,
	private val busy: MutableState<Boolean>
) : () -> Any? {
	override fun invoke(): Any? = runAction(enabled, context, message, input, output, busy)
}

/**
 * A click-handler object that calls launchImagePicker with the captured values. The picker is held
 * with star types and cast when it is launched.
 */
class PickImageAction (
	private val enabled: Boolean,
	private val context: Context,
	private val picker: ManagedActivityResultLauncher<*, *>,
	private val selected: MutableState<String>,
	private val pending: MutableState<Boolean>,
	private val error: MutableState<String>
) : () -> Any? {
	override fun invoke(): Any? = launchImagePicker(enabled, context, picker, selected, pending, error)
}

// The content of AskListContent: the question field with its buttons, the status lines,
// the answer and an image fetched from imageUrl. isBusy and isReady are fixed values; the states
// recompose their items.
private fun featureScreenContent(
    onRetry: () -> Any?,
    isBusy: Boolean,
    onCancel: () -> Any?,
    isReady: Boolean,
    onSubmit: () -> Any?,
    answer: MutableState<String>,
    draft: MutableState<String>,
    status: MutableState<String>,
    history: MutableState<String>,
    error: MutableState<String>,
    progress: MutableState<String>,
    context: Context,
    scope: CoroutineScope,
    imageUrl: MutableState<String>,
    waitUntil: MutableState<Long>,
    list: LazyListScope
) {
    // Each part goes into its own lazy item, so each part recomposes on its own when the states it
    // reads change.
    list.item {
        FeatureField(draft.value, { draft.value = it }, "Sawaal likho...", Modifier.fillMaxWidth())
    }
    list.item {
        Row(Modifier.padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // While busy only Cancel is offered; Pucho submits once the input is ready.
            if (isBusy) FeatureButton("Cancel", red) { onCancel() }
            else FeatureButton("Pucho") { if (isReady) onSubmit() }
            // Retry is offered whenever an error is set, whether or not a request is running.
            if (error.value.isNotBlank()) FeatureButton("Retry", neonPurple) { onRetry() }
        }
    }
    list.item {
        // Priority: an error wins, then the progress text while busy, then the thinking text while
        // busy, then status. For example, with error "timeout" and isBusy true the line reads
        // "timeout" in red.
        val line = when {
            error.value.isNotBlank() -> error.value
            isBusy && progress.value.isNotBlank() -> progress.value
            isBusy -> PersonaGender.statusThinking(PersonaGender.isGirl(context))
            else -> status.value
        }
        if (line.isNotBlank()) Text(line, color = if (error.value.isNotBlank()) red else textDim, fontSize = 12.sp)
    }
    list.item {
        if (history.value.isNotBlank()) Text(history.value, color = textDim, fontSize = 12.sp,
            modifier = Modifier.padding(vertical = 4.dp))
    }
    list.item {
        // AnswerText receives the state holder rather than the text.
        if (answer.value.isNotBlank()) AnswerText(answer)
    }
    list.item {
        // The bitmap is remembered inside this item, so it is lost if the item leaves composition.
        val bmp = remember { mutableStateOf<Bitmap?>(null) }
        // The image loads on tap; a 402 sets waitUntil and its message goes to error.
        if (imageUrl.value.isNotBlank()) FeatureButton("Image dikhao", neonPurple) {
            scope.launch {
                try {
                    // Each tap launches a new fetch, and whichever finishes last sets the bitmap.
                    // A failed fetch keeps the previous bitmap.
                    bmp.value = withContext(Dispatchers.IO) { fetchImage(imageUrl.value, waitUntil) }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    error.value = e.message ?: "Kuch gadbad hui."
                }
            }
        }
        bmp.value?.let {
            Image(it.asImageBitmap(), contentDescription = "Image",
                Modifier.padding(vertical = 8.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp)))
        }
    }
}

// The action of AskDeveloperAction: sends the trimmed input to askDeveloper, with message
// shown in output while it waits. Disabled, busy or blank input does nothing.
private fun runAction(
    enabled: Boolean,
    context: Context,
    message: String,
    input: MutableState<String>,
    output: MutableState<String>,
    busy: MutableState<Boolean>
) {
    val q = input.value.trim()
    if (!enabled || busy.value || q.isEmpty()) return
    // The request lives as long as the activity that hosts the screen.
    val owner = context as? LifecycleOwner ?: return
    // busy is set only after the owner check, so a context that isn't a LifecycleOwner returns
    // without leaving busy true.
    busy.value = true
    output.value = message
    // lifecycleScope runs on the main dispatcher, so askDeveloper is called there. DeveloperScreen
    // instead wraps the same call in Dispatchers.IO.
    owner.lifecycleScope.launch { askDeveloper(q, output, busy) }
}

// The action of PickImageAction: opens the picker for one image (a GetContent launcher,
// whose input is the MIME type). selected is cleared for the new pick and pending stays true
// until the picker's result handler clears it.
@Suppress("UNCHECKED_CAST")
private fun launchImagePicker(
    enabled: Boolean,
    context: Context,
    picker: ManagedActivityResultLauncher<*, *>,
    selected: MutableState<String>,
    pending: MutableState<Boolean>,
    error: MutableState<String>
) {
    // A disabled action, or a launch still pending, returns at once, so double taps are ignored.
    if (!enabled || pending.value) return
    if (context !is Activity) { error.value = "Preview mein disabled."; return }
    // Clearing error and selected before the launch hides an earlier failure or pick while the
    // picker is open.
    error.value = ""
    selected.value = ""
    pending.value = true
    try {
        (picker as ManagedActivityResultLauncher<String, *>).launch("image/*")
    } catch (e: Exception) {
        // A failed launch resets pending, so the next tap is accepted again.
        pending.value = false
        error.value = "Gallery nahi khul paayi."
    }
}
