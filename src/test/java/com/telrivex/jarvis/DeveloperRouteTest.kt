/*
 * Tests the Developer route and the web developer screen. openRelayConnect skips Setup, launches
 * MainActivity with a given intent, then taps through Developer and Continue to reach Relay
 * Connect. The first test sends a pairing link as a VIEW intent and checks it is prefilled,
 * approved, stored and no longer pending. The second checks that "Studio kholo" opens the studio.
 * The third hosts WebDeveloperScreen alone, has the stub generate a site, and checks that Deploy
 * shares an HTML file.
 */
package com.telrivex.jarvis

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telrivex.stubs.GeminiStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class DeveloperRouteTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Every launched activity is kept here and closed after each test.
     */
    private val scenarios = mutableListOf<ActivityScenario<*>>()

    @After fun closeActivities() = scenarios.forEach { it.close() }

    // Home -> Developer chip -> pairing dialog -> Continue -> Relay Connect.
    private fun openRelayConnect(intent: Intent): ActivityScenario<MainActivity> {
        // The skip flag makes the app open on Home instead of Setup.
        appPrefs().edit().putBoolean("setup_skipped", true).commit()
        val scenario = ActivityScenario.launch<MainActivity>(intent).also { scenarios.add(it) }
        rule.passSplash()
        rule.onNodeWithText("Developer").performClick()
        rule.onNodeWithText("Continue").performClick()
        rule.onNodeWithText("Relay Connect").assertExists()
        return scenario
    }

    private fun mainIntent() = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)

    @Test
    fun pairingLinkIsPrefilledAndApprovingConsumesIt() {
        // The link is sent as the data of an ACTION_VIEW intent, as a pairing link opened from
        // outside would be.
        val link = "jarvis://pair?code=AB12"
        val scenario = openRelayConnect(mainIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(link)))
        rule.onNode(hasSetTextAction()).assertTextContains(link)
        rule.onNodeWithText("Approve").performClick()
        rule.onNodeWithText("Bridge connected hai: $link").assertExists()
        // After approval the activity has no pending pairing, and the link is kept under
        // "relay_pairing".
        scenario.onActivity { assertNull(it.pendingPairing) }
        assertEquals(link, appPrefs().getString("relay_pairing", null))
    }

    @Test
    fun gateOpensStudioWithoutConsent() {
        openRelayConnect(mainIntent())
        rule.onNodeWithText("Studio kholo").performClick()
        rule.onNodeWithText("Relay Connect").assertDoesNotExist()
        rule.onAllNodesWithText("Code Editor").fetchSemanticsNodes().let { assertTrue(it.isNotEmpty()) }
    }

    @Test
    fun webDeveloperGeneratesSiteAndDeploySharesFile() {
        // This test starts its own stub and sets baseUrl directly instead of using the system
        // property.
        val server = GeminiStubServer()
        try {
            GeminiClient.baseUrl = server.start()
            appPrefs().edit().putString("gemini_key", "test-key").commit()
            GeminiClient.init(ApplicationProvider.getApplicationContext())
            // A plain ComponentActivity hosts only WebDeveloperScreen, so no splash or navigation
            // is involved.
            val scenario = ActivityScenario.launch(ComponentActivity::class.java).also { scenarios.add(it) }
            lateinit var activity: ComponentActivity
            scenario.onActivity { activity = it; it.setContent { WebDeveloperScreen(onBack = {}) } }
            rule.onNode(hasSetTextAction()).performTextInput("Bakery shop")
            rule.onNodeWithText("Generate").performClick()
            // Generation runs in the background, so the test waits up to 10 seconds for the
            // success text to appear.
            rule.waitUntil(10_000) {
                rule.onAllNodesWithText("Website ban gayi!", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            assertTrue(server.requests.last().contains("Bakery shop"))
            rule.onNodeWithText("Deploy").performClick()
            // Deploy starts a chooser whose inner intent carries the file as EXTRA_STREAM; the
            // authority shows it is served by the app's FileProvider.
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("com.telrivex.jarvis.fileprovider", uri.authority)
            // Reading the file back through the content resolver shows that the shared file holds
            // the generated HTML.
            val html = activity.contentResolver.openInputStream(uri)!!.bufferedReader().readText()
            assertTrue(html, html.contains("<html", ignoreCase = true))
        } finally {
            server.stop()
        }
    }
}
