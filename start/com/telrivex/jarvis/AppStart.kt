/*
 * The README's start command: starts the stand-in servers from stubs/, launches MainActivity under
 * Robolectric from the launcher intent, lets the splash finish and prints what the first screen shows.
 * Surefire runs it only when asked by name (-Dtest=AppStart).
 */
package com.telrivex.jarvis

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telrivex.stubs.GeminiStubServer
import com.telrivex.stubs.ImageStubServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStart {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val gemini = GeminiStubServer()
        val image = ImageStubServer()
        System.setProperty("gemini.base.url", gemini.start())
        System.setProperty("image.base.url", image.start())
        try {
            val context = ApplicationProvider.getApplicationContext<Context>()
            ActivityScenario.launch<MainActivity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!).use {
                rule.passSplash()
                println("=== Adix AI: first screen ===")
                texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println(it) }
            }
        } finally {
            gemini.stop()
            image.stop()
        }
    }

    private fun texts(node: androidx.compose.ui.semantics.SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { texts(it) }
}
