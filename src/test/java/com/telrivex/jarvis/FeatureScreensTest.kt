/*
 * Drives the Tasks, Memory, AI Tools, Image Gen and Developer screens end to end through Compose
 * semantics, on a launched MainActivity or, for the developer screen, a bare ComponentActivity.
 * Each Home test first stores the setup_skipped flag so launch lands on Home, then taps a tile
 * through openFromHome. restartAndOpen recreates the activity to check what survives beyond
 * remembered Compose state. Gemini-backed tests run inside withGemini, which points GeminiClient
 * at a local GeminiStubServer, stores a key and initializes the client before the block, and stops
 * the server afterward even on failure. Image Gen uses ImageStubServer through imageBaseUrl and
 * steps the Compose clock by hand to catch its countdown.
 */
package com.telrivex.jarvis

import android.content.ClipboardManager
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextDecoration
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telrivex.stubs.GeminiStubServer
import com.telrivex.stubs.ImageStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FeatureScreensTest {
    /**
     * createEmptyComposeRule launches no activity of its own, so every test must start one through
     * ActivityScenario before looking up any node.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After fun closeApp() {
        // A test that fails before openFromHome never assigns scenario, so the isInitialized check
        // keeps teardown from throwing on the unset lateinit.
        if (::scenario.isInitialized) scenario.close()
    }

    // Starts the app on Home (setup skipped) and taps one of its tiles (the tile columns scroll).
    private fun openFromHome(tile: String) {
        // commit writes synchronously, so the flag is stored before the launch below reads it.
        appPrefs().edit().putBoolean("setup_skipped", true).commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.passSplash()
        // performScrollTo brings the tile into view first, because tiles further down a scrolling
        // column may not be placed where a click can reach them.
        rule.onNodeWithText(tile).performScrollTo().performClick()
    }

    // Recreates the activity (screens lose their remembered state) and opens the tile again.
    private fun restartAndOpen(tile: String) {
        // recreate keeps the process and its preferences, so anything still shown afterward must
        // have been persisted, not just remembered.
        scenario.recreate()
        rule.passSplash()
        rule.onNodeWithText(tile).performScrollTo().performClick()
    }

    /**
     * Polls for up to 10 seconds until at least one node shows the text. With substring = true a
     * partial match is enough. This is needed for replies that arrive from a network call rather
     * than in the same frame.
     */
    private fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Scrolls the one node that has a scroll-to-index action until a node matching matcher is
     * composed. onNode fails if there is not exactly one such list.
     */
    private fun scrollTo(matcher: SemanticsMatcher) = rule.onNode(hasScrollToIndexAction()).performScrollToNode(matcher)

    private fun decorationOf(text: String): TextDecoration? {
        val layout = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the passed list with the node's current layout, which is where
        // the applied TextDecoration can be read. The lookup fails if the node lacks that action.
        rule.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layout)
        // Returns null when no decoration is set, so a strike-through check compares against
        // TextDecoration.LineThrough exactly.
        return layout.first().layoutInput.style.textDecoration
    }

    private fun withGemini(block: (GeminiStubServer) -> Unit) {
        val server = GeminiStubServer()
        try {
            // start returns the server's base URL. It and the key are both set before init runs.
            GeminiClient.baseUrl = server.start()
            appPrefs().edit().putString("gemini_key", "test-key").commit()
            GeminiClient.init(ApplicationProvider.getApplicationContext())
            block(server)
        } finally {
            // Stopping in finally keeps the server from being left running when the block throws.
            server.stop()
        }
    }

    @Test
    fun tasksIgnoreBlankAndKeepToggleAndDeleteAfterRestart() {
        openFromHome("Tasks")
        val field = rule.onNode(hasSetTextAction())
        // Whitespace-only input must be ignored, so after Add the empty-list text still shows.
        field.performTextReplacement("   ")
        rule.onNodeWithText("Add").performClick()
        rule.onNodeWithText("Koi task nahi. Upar se add karo.").assertExists()
        field.performTextReplacement("Doodh lana")
        rule.onNodeWithText("Add").performClick()
        field.performTextReplacement("Bill bharna")
        rule.onNodeWithText("Add").performClick()
        // Tapping a task's text toggles it done. The strike-through checked after the restart
        // comes from this toggle.
        rule.onNodeWithText("Doodh lana").performClick()
        // Index 1 is the delete mark on the second row, which the later assertion shows is Bill
        // bharna.
        rule.onAllNodesWithText("✕")[1].performClick()

        restartAndOpen("Tasks")
        rule.onNodeWithText("Bill bharna").assertDoesNotExist()
        // The done state survived recreation, so it was stored and not just remembered.
        assertEquals(TextDecoration.LineThrough, decorationOf("Doodh lana"))
    }

    @Test
    fun memoryIgnoresBlankKeepsNoteAfterRestartAndDeletesIt() {
        openFromHome("Memory")
        val field = rule.onNode(hasSetTextAction())
        field.performTextReplacement("  ")
        rule.onNodeWithText("Save").performClick()
        rule.onNodeWithText("Kuch saved nahi hai. Upar se likho.").assertExists()
        field.performTextReplacement("Gate code 4321")
        rule.onNodeWithText("Save").performClick()

        restartAndOpen("Memory")
        rule.onNodeWithText("Gate code 4321").assertExists()
        // Only one note exists, so the single Delete button removes it and the empty text comes
        // back.
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Kuch saved nahi hai. Upar se likho.").assertExists()
    }

    @Test
    fun aiToolsTextHelperExplainsThroughGemini() = withGemini { server ->
        openFromHome("AI Tools")
        // The substring match on the hint separates this field from the other editable fields on
        // AI Tools.
        rule.onNode(hasSetTextAction() and hasText("Yahan text paste karo", substring = true))
            .performTextReplacement("Photosynthesis")
        rule.onNodeWithText("Samjhao").performClick()
        // Waits for the whole expected reply line, which contains the pasted word, so a reply for
        // any other input would not satisfy it.
        waitForText("Jawab: Isko aasaan bhasha mein samjhao: Photosynthesis")
        // requests holds what the server received, and the last one must carry the pasted text.
        assertTrue(server.requests.last().contains("Photosynthesis"))
    }

    @Test
    fun converterConvertsChosenUnitsAndRejectsBadNumber() {
        openFromHome("AI Tools")
        // The converter sits lower in the lazy list, so it is scrolled into composition before its
        // field is looked up.
        scrollTo(hasText("Convert"))
        val value = rule.onNode(hasSetTextAction() and hasText("Value"))
        // A non-numeric value must give the error line instead of a result.
        value.performTextReplacement("das")
        rule.onNodeWithText("Convert").performClick()
        rule.onNodeWithText("Number likho pehle.").assertExists()
        value.performTextReplacement("10")
        rule.onNodeWithText("Convert").performClick()
        // 10 km times about 0.621 gives 6.21 at two decimals. The input is echoed as 10.0, a
        // Double.
        rule.onNodeWithText("10.0 km = 6.21 miles").assertExists()
        // The unit chooser is opened from its current label, and then the Celsius option is
        // picked.
        rule.onNodeWithText("km → mile").performClick()
        rule.onNodeWithText("°C → °F").performClick()
        value.performTextReplacement("100")
        rule.onNodeWithText("Convert").performClick()
        // 100 °C × 9/5 + 32 = 212.0 °F.
        rule.onNodeWithText("100.0 C = 212.0 F").assertExists()
    }

    @Test
    fun qrMakerIgnoresBlankAndDrawsCode() {
        openFromHome("AI Tools")
        scrollTo(hasText("QR Code Maker"))
        rule.onNodeWithText("QR Code Maker").performClick()
        scrollTo(hasText("QR banao"))
        // Tapping with an empty field must draw no code.
        rule.onNodeWithText("QR banao").performClick()
        rule.onNodeWithContentDescription("QR code").assertDoesNotExist()
        rule.onNode(hasSetTextAction() and hasText("Link ya text...")).performTextReplacement("https://example.com")
        rule.onNodeWithText("QR banao").performClick()
        // The drawn code appears below the button, so it is scrolled into composition before the
        // check.
        scrollTo(hasContentDescription("QR code"))
        rule.onNodeWithContentDescription("QR code").assertExists()
    }

    @Test
    fun imageGenShowsImageAndA402StartsTheCountdown() {
        // gapSeconds = 4 keeps the countdown short enough to reach its end text within the
        // 10-second wait below.
        val server = ImageStubServer().apply { gapSeconds = 4 }
        try {
            // The image endpoint is set before the screen opens.
            imageBaseUrl = server.start()
            openFromHome("Image Gen")
            rule.onNode(hasSetTextAction()).performTextReplacement("Neela samundar")
            rule.onNodeWithText("Generate").performClick()
            rule.waitUntil(10_000) {
                rule.onAllNodesWithContentDescription("Generated image").fetchSemanticsNodes().isNotEmpty()
            }
            assertEquals("Neela samundar", server.prompts.last())

            // Asked again inside the gap: the 402's Retry-After drives the live countdown. The
            // clock goes frame by frame so the countdown line can be seen before it runs out.
            rule.onNodeWithText("Generate").performClick()
            // Matches any node whose text entries include one fitting the countdown pattern with
            // any number of seconds, because the exact count left depends on timing.
            val countdown = SemanticsMatcher("countdown") { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty()
                    .any { Regex("Thoda wait karo \\(\\d+s\\) - free service ka gap\\.").matches(it.text) }
            }
            // With autoAdvance off, the clock moves only one frame per poll, so the matcher is
            // checked before the countdown can finish.
            rule.mainClock.autoAdvance = false
            rule.waitUntil(10_000) {
                rule.mainClock.advanceTimeByFrame()
                rule.onAllNodes(countdown).fetchSemanticsNodes().isNotEmpty()
            }
            // Turned back on so the countdown can run to its end text.
            rule.mainClock.autoAdvance = true
            waitForText("Ab Generate dabao.")
            // prompts still has one entry, so the second Generate inside the gap did not add
            // another recorded prompt.
            assertEquals(1, server.prompts.size)
        } finally {
            server.stop()
        }
    }

    @Test
    fun developerScreenAnswersAndCopies() = withGemini {
        // DeveloperScreen runs in a bare ComponentActivity, outside MainActivity's navigation, and
        // use closes that activity at the end.
        ActivityScenario.launch(ComponentActivity::class.java).use { dev ->
            dev.onActivity { it.setContent { DeveloperScreen(onBack = {}) } }
            rule.onNode(hasSetTextAction()).performTextReplacement("Kotlin list reverse?")
            rule.onNodeWithText("Pucho").performClick()
            waitForText("Jawab: Coding question", substring = true)
            rule.onNodeWithText("Copy").performClick()
            rule.onNodeWithText("Copied!").assertExists()
            val clipboard = ApplicationProvider.getApplicationContext<Context>()
                .getSystemService(ClipboardManager::class.java)!!
            // The clip ends with the question that was asked, matching the reply text found by the
            // wait above.
            assertTrue(clipboard.primaryClip!!.getItemAt(0).text.endsWith("Kotlin list reverse?"))
        }
    }
}
