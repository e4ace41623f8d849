package com.telrivex.jarvis

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider

/** The app's settings file, as MainActivity and its screens read it. */
fun appPrefs(): SharedPreferences =
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("jarvis2", Context.MODE_PRIVATE)

/** Lets the boot splash run its frames until it hands over to the app. */
fun ComposeTestRule.passSplash() {
    waitUntil(15_000) { onAllNodesWithText("J A R V I S").fetchSemanticsNodes().isEmpty() }
    waitForIdle()
}
