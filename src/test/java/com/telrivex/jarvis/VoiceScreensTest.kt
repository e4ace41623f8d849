/*
 * Drives the app's voice, chat and settings screens through a Compose test rule under Robolectric,
 * with GeminiStubServer answering AI requests. Before each test, launchHome points gemini.base.url
 * at a fresh stub, stores the setup_skipped flag and a key, launches MainActivity and passes the
 * splash; stopStub undoes these steps in reverse. Speech is injected through Robolectric's
 * SpeechRecognizer shadow and wrapped in say, and spoken replies are read back from the
 * TextToSpeech shadow. Tests check both what the screen shows and what is stored in preferences.
 */
package com.telrivex.jarvis

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telrivex.stubs.GeminiStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(AndroidJUnit4::class)
class VoiceScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val stub = GeminiStubServer()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before fun launchHome() {
        System.setProperty("gemini.base.url", stub.start())
        // commit writes synchronously, so the values are stored before the activity launches.
        appPrefs().edit().putBoolean("setup_skipped", true).putString("gemini_key", "test-key").commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.passSplash()
    }

    @After fun stopStub() {
        scenario.close()
        stub.stop()
        // Clearing the property keeps the next test from inheriting this stub's address.
        System.clearProperty("gemini.base.url")
    }

    // Mic permission granted and a speech recognition service on the phone.
    private fun micReady() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val service = ComponentName("com.example.speech", "com.example.speech.Recognizer")
        // Without a service that answers RecognitionService.SERVICE_INTERFACE, the package manager
        // finds no speech recognizer to bind.
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
    }

    /**
     * A result bundle as SpeechRecognizer delivers it, with one candidate.
     */
    private fun heard(text: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }

    // The recognizer's callbacks write state outside Compose; apply them as the app's looper would.
    private fun say(trigger: () -> Unit) = rule.runOnIdle { trigger(); Snapshot.sendApplyNotifications() }

    /**
     * Polls for up to 5000 ms and fails the test by timing out if the text never appears.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun voiceHomeAsksForMicThenSpeaksTheAiReply() {
        rule.onNodeWithText("Hey Adix AI").performClick()
        rule.onNodeWithText("Bolo").performClick()
        scenario.onActivity {
            // The first tap, made without the permission, must ask for exactly RECORD_AUDIO;
            // single fails if more permissions were requested.
            assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(it).lastRequestedPermission.requestedPermissions.single())
        }
        micReady()
        rule.onNodeWithText("Bolo").performClick()
        rule.waitForIdle()
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // A partial result is shown as "Aap: namaste" before any final result arrives.
        say { recognizer.triggerOnPartialResults(heard("namaste")) }
        rule.onNodeWithText("Aap: namaste").assertExists()
        say { recognizer.triggerOnResults(heard("namaste Adix")) }
        // The stub echoes the prompt: "namaste Adix" becomes "Jawab: namaste Adix", which must be
        // both shown and spoken.
        waitForText("Jawab: namaste Adix")
        assertEquals("Jawab: namaste Adix", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
    }

    @Test fun chatSendsTheConversationAsHistoryAndShowsErrors() {
        rule.onNodeWithText("Type to Adix AI...").performClick()
        rule.onNodeWithText("Send").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("hello")
        rule.onNodeWithText("Send").performClick()
        waitForText("Jawab: hello")
        rule.onNode(hasSetTextAction()).performTextInput("aur batao")
        rule.onNodeWithText("Send").performClick()
        waitForText("Jawab: aur batao")
        // The blank send asked nothing; the second request carries the first exchange.
        assertEquals(2, stub.requests.size)
        // The second request body holds the first reply, which proves that history is sent.
        assertTrue(stub.requests.last().contains("Jawab: hello"))
        // With the server gone, the third send fails to connect and must show the network message.
        stub.stop()
        rule.onNode(hasSetTextAction()).performTextInput("teen")
        rule.onNodeWithText("Send").performClick()
        waitForText("Network nahi chal raha. Internet check karo.")
    }

    @Test fun settingsEntriesOpenTheirScreens() {
        rule.onNodeWithText("Voice").performClick()
        // Pairs each settings entry with a text expected on the screen it opens; tapping "<"
        // returns to the list before the next entry.
        for ((entry, title) in listOf("Assistant ki awaaz" to "Abhi:", "Owner voice" to "Record", "AI model" to "AI Model")) {
            rule.onNodeWithText(entry).performClick()
            rule.onNodeWithText(title, substring = true).assertExists()
            rule.onNodeWithText("<").performClick()
        }
        rule.onNodeWithText("Setup").performClick()
        rule.onNodeWithText("Skip for now").assertExists()
    }

    @Test fun voiceSettingsChoiceReachesPersonaGender() {
        rule.onNodeWithText("Voice").performClick()
        rule.onNodeWithText("Assistant ki awaaz").performClick()
        rule.onNodeWithText("Boy").performClick()
        rule.onNodeWithText("Main sun raha hoon.", substring = true).assertExists()
        // The choice is read back at once, with no need to leave the screen.
        assertFalse(PersonaGender.isGirl(app))
        rule.onNodeWithText("Girl").performClick()
        assertEquals("girl", appPrefs().getString("voice_gender", null))
    }

    @Test fun ownerVoiceRecordsShowsAndRemovesThePhrase() {
        micReady()
        rule.onNodeWithText("Voice").performClick()
        rule.onNodeWithText("Owner voice").performClick()
        rule.onNodeWithText("Record").performClick()
        rule.waitForIdle()
        say { shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard("main hoon boss")) }
        rule.onNodeWithText("Saved phrase: \"main hoon boss\"").assertExists()
        // The recognizer's final result becomes the saved phrase, both on screen and in
        // preferences.
        assertEquals("main hoon boss", appPrefs().getString("owner_voice", null))
        rule.onNodeWithText("Remove").performClick()
        rule.onNodeWithText("Abhi koi phrase saved nahi hai.").assertExists()
        // Remove deletes the key rather than blanking it, so the read returns null.
        assertNull(appPrefs().getString("owner_voice", null))
    }
}
