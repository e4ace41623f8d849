/*
 * Checks where MainActivity lands on launch. A fresh install with no stored flag shows setup. A
 * stored setup_skipped flag goes to Home instead, where a coming-soon tile shows a notice, a
 * working tile opens its screen, and system back returns to Home.
 */
package com.telrivex.jarvis

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun freshInstallStartsOnSetup() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.passSplash()
            // Setup shows its skip button and not Home's greeting.
            rule.onNodeWithText("Skip for now").assertExists()
            rule.onNodeWithText("Hey Adix AI").assertDoesNotExist()
        }
    }

    @Test
    fun skippedSetupStartsOnHomeAndBackReturnsHome() {
        appPrefs().edit().putBoolean("setup_skipped", true).commit()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.passSplash()
            // The hero face is decoded off the main thread by FastImage, then drawn.
            rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Adix AI").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("Video Gen").performClick()
            // Video Gen opens no screen and only shows a notice on Home.
            rule.onNodeWithText("Video Gen: abhi is build mein nahi hai (coming soon).").assertExists()
            rule.onNodeWithText("Tasks").performClick()
            rule.onNodeWithText("Naya task...").assertExists()
            // Back is sent through the dispatcher, as the system button would send it, and must
            // end on Home.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithText("Hey Adix AI").assertExists()
        }
    }
}
