package com.telrivex.jarvis

import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
fun AiToolsScreen(onBack: () -> Unit) {
        // These values survive recomposition only; with plain remember they are lost when the
        // activity is recreated.
        var qrInput        by remember { mutableStateOf("") }
        var qrBitmap       by remember { mutableStateOf<android.graphics.Bitmap?>(null) }
        var textInput      by remember { mutableStateOf("") }
        var textResult     by remember { mutableStateOf("") }
        var textBusy       by remember { mutableStateOf(false) }
        val context        = androidx.compose.ui.platform.LocalContext.current
        // This scope belongs to the composition and is cancelled when the screen leaves it, which
        // cancels any request in flight.
        val scope          = androidx.compose.runtime.rememberCoroutineScope()

        // Renders the QR input into a 512x512 bitmap; clears it when encoding fails.
        fun makeQr() {
            val data = qrInput.trim()
            // Blank input returns early and leaves any previous bitmap in place.
            if (data.isEmpty()) return
            try {
                val size    = 512
                val writer  = QRCodeWriter()
                val matrix  = writer.encode(data, BarcodeFormat.QR_CODE, size, size)
                val bmp     = android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888)
                for (y in 0 until size)
                    for (x in 0 until size)
                        // A true cell is a dark module; both colours are opaque ARGB. This makes
                        // 512 × 512 = 262,144 setPixel calls per code.
                        bmp.setPixel(x, y, if (matrix[x, y]) 0xFF11141C.toInt() else 0xFFFFFFFF.toInt())
                qrBitmap = bmp
            } catch (e: Exception) {
                // Clearing the bitmap keeps an earlier code from staying on screen after newer
                // input fails to encode.
                qrBitmap = null
            }
        }

        // Sends the entered text to Gemini with a prompt for the chosen kind ("summary", "translate", else explain).
        fun textTool(kind: String) {
            // Only the trimmed text is sent; the field keeps whatever was typed.
            val t = textInput.trim()
            // The flag is set before launching, so a second tap arriving before recomposition
            // disables the buttons still returns here and cannot start an overlapping request.
            if (textBusy || t.isEmpty()) return
            textBusy = true
            // This placeholder also makes the result card appear at once, before any reply
            // arrives.
            textResult = PersonaGender.statusThinking(PersonaGender.isGirl(context))
            scope.launch {
                try {
                    val prompt = when (kind) {
                        "summary"   -> "Is text ka chhota summary Hindi/Hinglish mein do: "
                        "translate" -> "Is text ko Hindi mein translate karo, sirf translation do: "
                        else        -> "Isko aasaan bhasha mein samjhao: "
                    }
                    // The whole returned string replaces the placeholder in one step, and each
                    // request is sent with an empty history.
                    textResult = GeminiClient.generateReplyStream(prompt + t, emptyList(), null)
                } catch (ce: CancellationException) {
                    throw ce
                } catch (e: Exception) {
                    // Errors are shown in the result card itself, with a fixed message when the
                    // exception has no message.
                    textResult = e.message ?: "Kuch gadbad hui."
                } finally {
                    // This runs on success, failure and cancellation, so the three buttons are
                    // always re-enabled afterwards.
                    textBusy = false
                }
            }
        }

        Column(modifier = Modifier.fillMaxSize()
            .background(Brush.verticalGradient(listOf(BgDeep, BgMid, BgDeep)))
            .statusBarsPadding()) {

            // Header
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Wapas", tint = Color.White)
                }
                Text(text = "🛠️ AI Tools", style = MaterialTheme.typography.titleLarge,
                     fontWeight = FontWeight.Bold, color = Color.White)
            }
            HorizontalDivider(color = CardBorder, thickness = 1.dp)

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
                            // One modifier with weight 1f is shared, so the three buttons always
                            // split the row equally. It has to be built inside the Row scope,
                            // where weight exists.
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
                        // The card stays hidden until the first request sets a result.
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

            }
        }
}
