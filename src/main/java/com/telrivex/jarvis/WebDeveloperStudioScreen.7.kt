package com.telrivex.jarvis

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val StudioCodeBg = Color(0xFF0A0E1E)

// Code editor card showing sample HTML while the AI is writing.
@Composable
fun StudioStreamingGolden() {
    // Border comes before background so the cyan outline draws over the fill. Padding comes last,
    // so the fill covers the full 220×430 card while content sits 8dp inside. Both use the same
    // 14dp corner shape.
    Column(Modifier.width(220.dp).height(430.dp).border(1.5.dp, neonCyan.copy(0.7f), RoundedCornerShape(14.dp)).background(StudioCodeBg, RoundedCornerShape(14.dp)).padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The row centres the 13dp icon vertically against the 11sp title and the smaller 8sp
            // status text.
            StudioChipIcon("code", neonCyan, Modifier.size(13.dp))
            Spacer(Modifier.width(4.dp))
            Text("Code Editor", color = textMain, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(5.dp))
            Text("● AI likh raha hai", color = neonCyan, fontSize = 8.sp)
        }
        Spacer(Modifier.height(6.dp))
        // The sample stops inside the script block with no closing tags. It is shown as text and
        // never run.
        StudioCodeText(
            "<!DOCTYPE html>\n<html>\n<head>\n<title>My Shop</title>\n<style>\nbody { margin: 0; font-family: sans-serif; }\n.hero { padding: 60px; text-align: center; }\n</style>\n</head>\n<body>\n<nav class=\"top\">Home | Products</nav>\n<section class=\"hero\">\n<h1>Welcome to My Shop</h1>\n<button onclick=\"buy()\">Buy Now</button>\n</section>\n<script>\nfunction buy() { alert(\"Order placed!\"); }\nconsole.log(\"ready\")",
            true,
            Modifier.fillMaxSize()
        )
    }
}
