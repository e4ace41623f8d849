package com.telrivex.jarvis

// Switches for features whose code is complete; the Automation screen reads them.
object FeatureFlags {
    // WhatsApp auto-send through JarvisAccessibilityService (status panel + "Bhej do").
    const val WHATSAPP_AUTOMATION = true
}
