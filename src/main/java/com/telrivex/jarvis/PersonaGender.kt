package com.telrivex.jarvis

import android.content.Context

// The assistant speaks as a girl or a boy (voice settings); Hindi verbs change with it.
object PersonaGender {
    // Girl unless the boy voice was chosen.
    fun isGirl(context: Context): Boolean =
        jarvisPrefs(context).getString("voice_gender", "girl") != "boy"

    fun say(isGirl: Boolean, girlText: String, boyText: String): String = if (isGirl) girlText else boyText

    fun statusThinking(isGirl: Boolean): String = say(isGirl, "Soch rahi hoon...", "Soch raha hoon...")
}
