package com.telrivex.jarvis

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// --------------------------------------------------------------- Developer
@Composable
fun DeveloperScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    var answer by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var copied by remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current

    // Ignores blank input and any tap while a request is running, so only one request is ever in
    // flight and the button needs no disabled state.
    fun send() {
        val q = query.trim()
        if (loading || q.isEmpty()) return
        loading = true
        // Putting the status text into answer at once makes the answer area appear while waiting,
        // and resetting copied puts the label back to "Copy".
        answer = PersonaGender.statusThinking(PersonaGender.isGirl(context))
        copied = false
        scope.launch {
            // The engine call runs on the IO dispatcher. The result is written back in the
            // remembered scope, which is cancelled if the screen leaves composition.
            val r = withContext(Dispatchers.IO) {
                LoveEngine.askDeveloper(q)
            }
            answer = r
            loading = false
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
            // While loading the label changes, but taps still reach send(), which returns early.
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
                        clipboard.setText(AnnotatedString(answer))
                        copied = true
                    }.padding(4.dp),
                )
            }
            // Weight gives the answer the leftover height so a long reply scrolls instead of
            // pushing the layout.
            LazyColumn(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 14.dp)) {
                item { Text(answer, color = Color.White, fontSize = 14.5.sp, lineHeight = 22.sp) }
            }
        }
    }
}
