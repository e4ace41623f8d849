/*
 * Robolectric tests for the key screens, the model choice and GeminiClient calls, run against a
 * local GeminiStubServer. Before each test the stub is started, its address is set as the
 * "gemini.base.url" system property and GeminiClient is initialised; afterwards the activity is
 * closed, the stub stopped and the property cleared. UI tests write preferences through launch,
 * start MainActivity and wait past the splash. Other tests call GeminiClient or askDeveloper
 * directly, with only a saved key.
 */
package com.telrivex.jarvis

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telrivex.stubs.GeminiStubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AiBackendTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val stub = GeminiStubServer()

    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * The stub is started first so its address is set before GeminiClient.init runs.
     */
    @Before fun startStub() {
        System.setProperty("gemini.base.url", stub.start())
        GeminiClient.init(ApplicationProvider.getApplicationContext())
    }

    /**
     * The activity is closed before the stub stops, so no screen is left calling a server that has
     * gone away.
     */
    @After fun stopStub() {
        scenario?.close()
        stub.stop()
        System.clearProperty("gemini.base.url")
    }

    /**
     * Only Boolean and String values are supported; any other type fails on the String cast.
     */
    private fun launch(prefs: Map<String, Any> = emptyMap()) {
        val e = appPrefs().edit()
        prefs.forEach { (k, v) -> if (v is Boolean) e.putBoolean(k, v) else e.putString(k, v as String) }
        // commit writes synchronously, so MainActivity reads these values when it starts.
        e.commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.passSplash()
    }

    private fun saveKey() {
        appPrefs().edit().putString("gemini_key", "test-key").commit()
    }

    /**
     * With no key and no skip flag, the app opens on Setup; "Hey Adix AI" is the text used to
     * recognise Home.
     */
    @Test fun setupRefusesEmptyKeyThenSavesAndGoesHome() {
        launch()
        rule.onNodeWithText("Save & Continue").performClick()
        rule.onNodeWithText("Pehle Gemini API key daalo.").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("my-key")
        rule.onNodeWithText("Save & Continue").performClick()
        rule.onNodeWithText("Hey Adix AI").assertExists()
        assertEquals("my-key", appPrefs().getString("gemini_key", null))
        assertTrue(GeminiClient.available)
    }

    @Test fun setupSkipForNowGoesHomeAndIsRemembered() {
        launch()
        rule.onNodeWithText("Skip for now").performClick()
        rule.onNodeWithText("Hey Adix AI").assertExists()
        assertTrue(appPrefs().getBoolean("setup_skipped", false))
    }

    @Test fun apiKeysSaveAndRemove() {
        // The skip flag takes the app straight to Home, and the key screen is reached from AI
        // Tools.
        launch(mapOf("setup_skipped" to true))
        rule.onNodeWithText("AI Tools").performScrollTo().performClick()
        rule.onNodeWithText("🔑 Key add karo").performClick()
        rule.onNodeWithText("Koi Gemini key saved nahi hai.").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("new-key")
        rule.onNodeWithText("Save").performClick()
        rule.onNodeWithText("Gemini key saved hai.").assertExists()
        assertTrue(GeminiClient.available)
        rule.onNodeWithText("Remove").performClick()
        rule.onNodeWithText("Koi Gemini key saved nahi hai.").assertExists()
        assertFalse(GeminiClient.available)
    }

    /**
     * The key lets the app open on Home, and the model is chosen through the UI before the direct
     * call.
     */
    @Test fun chosenModelReachesTheRequest() {
        launch(mapOf("gemini_key" to "test-key"))
        rule.onNodeWithText("Model").performClick()
        rule.onNodeWithText("Fast").performClick()
        val reply = runBlocking { GeminiClient.generateReplyStream("namaste", listOf("user" to "hi", "model" to "hello"), null) }
        assertEquals("Jawab: namaste", reply)
        // The stub records each request as "model=<name> ..." followed by other details, so the
        // prefix shows which model was used.
        assertTrue(stub.requests.last().startsWith("model=${GeminiStubServer.FAST} "))
    }

    /**
     * No activity is launched; studioUsedLite is reset because GeminiClient is a shared object
     * that keeps it from earlier tests.
     */
    @Test fun smartOutOfQuotaFallsBackToFast() {
        saveKey()
        stub.quotaOnSmart = true
        GeminiClient.studioUsedLite = false
        val html = runBlocking { GeminiClient.generateWebsiteFull("bakery shop", {}, {}) }
        assertTrue(GeminiClient.studioUsedLite)
        assertTrue(GeminiClient.looksCompleteHtml(html) && html.contains("bakery shop"))
        // The requests are recorded in order, so this checks that Smart was tried first and Fast
        // second.
        assertEquals(listOf(GeminiStubServer.SMART, GeminiStubServer.FAST), stub.requests.map { it.substringBefore(" ").removePrefix("model=") })
    }

    /**
     * With the stub stopped the call cannot connect, so the network error text must reach the
     * answer state and busy must end up false.
     */
    @Test fun failedCallReachesTheCallerAsMessage() {
        saveKey()
        stub.stop()
        val answer = mutableStateOf("")
        val busy = mutableStateOf(true)
        runBlocking { askDeveloper("loop kaise likhe?", answer, busy) }
        // The state writes queue Compose's snapshot work on the main looper: run it before the test
        // ends, or it is dropped and Compose never gets idle in later tests.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Network nahi chal raha. Internet check karo.", answer.value)
        assertFalse(busy.value)
    }

    @Test fun looksCompleteHtmlNeedsTheClosingTag() {
        assertTrue(GeminiClient.looksCompleteHtml("<!DOCTYPE html>\n<html><body>hi</body></html>\n"))
        assertFalse(GeminiClient.looksCompleteHtml("<!DOCTYPE html>\n<html><body>hi"))
    }
}
