package com.telrivex.jarvis

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun FeatureHeader(title: String, subtitle: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Border, then padding, then clickable: only the arrow inside the padding takes taps,
        // while the border encloses the padded area.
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
    // A blank subtitle emits no Text at all, so the header leaves no empty gap.
    if (subtitle.isNotBlank()) {
        Text(
            subtitle,
            color = textDim,
            fontSize = 11.sp,
            modifier = Modifier.padding(horizontal = 14.dp)
        )
    }
}

@Composable
fun FeatureField(
    value: String,
    onChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    isPassword: Boolean = false
) {
    // A password field stays on one line, masks its input and asks for the password keyboard.
    // Other fields wrap to at most 3 lines.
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

@Composable
fun FeatureButton(label: String, color: Color = neonCyan, onClick: () -> Unit) {
    // Clickable sits after background and before padding, so the whole padded pill takes taps. The
    // label uses bgDark so it reads against the fill colour.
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

@Composable
private fun GmailHubScreen(onBack: () -> Unit) {
    // remember keeps these values across recomposition but not across a configuration change.
    var account by remember { mutableStateOf("") }
    var prompt by remember { mutableStateOf("") }
    var result by remember { mutableStateOf("") }

    Column(Modifier.fillMaxWidth()) {
        FeatureHeader("✉️ Gmail Hub", "Reads, drafts and manages real Gmail accounts", onBack)
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            FeatureField(account, { account = it }, "Account ID (e.g. work)")
            FeatureField(prompt, { prompt = it }, "Command e.g. 'unread last 3 days'")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // These handlers only set the status text, and an empty account ID still goes into
                // the message.
                FeatureButton("Fetch") { result = "Fetch queued for $account" }
                FeatureButton("Reply Draft", neonPurple) { result = "Reply draft generated" }
                FeatureButton("Forward", Color(0xFF2FE0FF)) { result = "Forward action prepared" }
            }
            // Before any button is pressed, result is empty, so "Ready." is shown.
            Text(if (result.isBlank()) "Ready." else result, color = textDim, fontSize = 12.sp)
        }
    }
}
