/*
 * Tests the Web Developer Studio screen, reached either through MainActivity's Developer path or
 * set directly into a bare ComponentActivity. Before each test, a GeminiStubServer starts and its
 * URL goes into the gemini.base.url system property, a key and setup_skipped are stored, and
 * GeminiClient is initialized. Teardown closes the activity, any slow proxy and the stub, and then
 * clears the property. Tests act through tap and read results from status lines, the numbered code
 * pane, the preview WebView's last loaded HTML and the projects JSON in the webdev_store
 * preferences.
 */
package com.telrivex.jarvis

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import com.telrivex.stubs.GeminiStubServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import org.json.JSONArray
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
class StudioTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val stub = GeminiStubServer()
    /**
     * Set only by slowDown, and stopped in teardown when it exists.
     */
    private var slow: HttpServer? = null
    /**
     * out ComponentActivity lets this hold either a MainActivity scenario or a bare
     * ComponentActivity scenario.
     */
    private lateinit var scenario: ActivityScenario<out ComponentActivity>

    @Before fun start() {
        // start returns the stub's base URL, and it is set before init runs. A test can later
        // point the property at the slow proxy.
        System.setProperty("gemini.base.url", stub.start())
        appPrefs().edit().putString("gemini_key", "test-key").putBoolean("setup_skipped", true).commit()
        GeminiClient.init(ApplicationProvider.getApplicationContext())
    }

    @After fun stop() {
        if (::scenario.isInitialized) scenario.close()
        slow?.stop(0)
        stub.stop()
        System.clearProperty("gemini.base.url")
    }

    // Passes requests on to the stand-in and its answer back one line every 400 ms, so the test
    // sees the code while it streams in.
    private fun slowDown(target: String): String {
        // Port 0 lets the system pick a free port, which is read back for the returned URL.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            val c = URL(target + ex.requestURI).openConnection() as HttpURLConnection
            // Every request is forwarded as POST, with its body copied to the target.
            c.requestMethod = "POST"
            c.doOutput = true
            c.outputStream.use { ex.requestBody.copyTo(it) }
            // A length of 0 means chunked transfer, so each flushed line reaches the app as soon
            // as it is written.
            ex.sendResponseHeaders(c.responseCode, 0)
            ex.responseBody.use { out ->
                c.inputStream.bufferedReader().forEachLine { out.write("$it\n".toByteArray()); out.flush(); Thread.sleep(400) }
            }
        }
        s.start()
        slow = s
        return "http://127.0.0.1:${s.address.port}"
    }

    // Home -> Developer chip -> pairing dialog -> Relay Connect -> the studio through its ad gate.
    private fun openStudioFromHome() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.passSplash()
        rule.onNodeWithText("Developer").performClick()
        rule.onNodeWithText("Continue").performClick()
        rule.onNodeWithText("Studio kholo").performClick()
        rule.onNodeWithText("Web Developer Studio").assertExists()
    }

    // The studio on its own, with one new blank project open.
    private fun studioWithNewProject() {
        scenario = ActivityScenario.launch(ComponentActivity::class.java)
        scenario.onActivity { it.setContent { WebDeveloperStudioScreen(onBack = {}) } }
        newProject()
    }

    private fun newProject() {
        tap("New")
        tap("Banao")
        rule.onNodeWithText("Naya project ban gaya.").assertExists()
    }

    private fun tap(text: String) {
        // Invokes the node's OnClick action directly, with no touch injected, so the node does not
        // need to be on screen.
        rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * A partial match is enough, so a status line or a fragment of code counts as seen.
     */
    private fun seen(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) = rule.waitUntil(10_000) { seen(text) }

    private fun status(text: String) = rule.onNodeWithText(text).assertExists()

    // Replaces the open project's code through Edit Code and Save.
    private fun editCode(code: String) {
        tap("Edit Code")
        rule.onNode(hasSetTextAction()).performTextReplacement(code)
        tap("Save")
        status("Save ho gaya.")
    }

    // The code pane shows each line of the code after its number.
    private fun pane(code: String) =
        rule.onNodeWithText(code.lines().mapIndexed { i, line -> "${i + 1}  $line\n" }.joinToString("")).assertExists()

    private fun webView(): WebView {
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var w: WebView? = null
        scenario.onActivity { w = find(it.window.decorView) }
        return w!!
    }

    /**
     * The shadow keeps the data from the last loadDataWithBaseURL call on the preview.
     */
    private fun previewHtml() = shadowOf(webView()).lastLoadDataWithBaseURL.data

    /**
     * Gives "[]" when nothing has been saved yet.
     */
    private fun savedProjects(): String =
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("webdev_store", Context.MODE_PRIVATE)
            .getString("projects", "[]")!!

    @Test fun generateStreamPreviewEditSaveAndReopen() {
        // Swaps the base URL for the slow proxy in front of the stub before the studio opens.
        System.setProperty("gemini.base.url", slowDown(System.getProperty("gemini.base.url")!!))
        openStudioFromHome()
        rule.onNode(hasSetTextAction()).performTextInput("Bakery shop")
        tap("Generate")
        // While the reply streams in, the code pane already shows the code written so far.
        rule.waitUntil(10_000) { seen("● AI likh raha hai") && seen("<!DOCTYPE html>") }
        waitFor("Website ban gayi!")
        assertFalse(seen("● AI likh raha hai"))
        assertTrue(previewHtml().contains("<h1>Bakery shop</h1>"))

        tap("Edit Code")
        // The edit starts from what the preview holds, so the saved text differs only in its
        // heading.
        val edited = previewHtml().replace("<h1>Bakery shop</h1>", "<h1>Cake shop</h1>")
        rule.onNode(hasSetTextAction()).performTextReplacement(edited)
        tap("Save")
        status("Save ho gaya.")
        assertEquals(edited, previewHtml())
        // Storage may lag behind the on-screen status, so it is polled.
        rule.waitUntil(5_000) { savedProjects().contains("Cake shop") }

        // After a restart the project is in the list and opens with the edited code.
        scenario.close()
        // Relaunching drops all screen state, so the project must come back from storage.
        openStudioFromHome()
        tap("Projects")
        tap("Bakery shop")
        status("Khula: Bakery shop")
        assertTrue(seen("<h1>Cake shop</h1>"))
        assertEquals(edited, previewHtml())
    }

    @Test fun undoRedoStopAtTheirEndsAndListsAreCapped() {
        studioWithNewProject()
        tap("Undo")
        status("Undo ke liye kuch nahi hai.")
        tap("Redo")
        status("Redo ke liye kuch nahi hai.")
        // 1 + 31 versions, of which the newest 30 are kept: 29 steps back, then the end.
        repeat(31) { tap("Format") }
        repeat(29) { tap("Undo") }
        status("Undo ho gaya.")
        tap("Undo")
        status("Undo ke liye kuch nahi hai.")
        // One Redo still works after Undo has reached its end.
        tap("Redo")
        status("Redo ho gaya.")

        // 21 projects made, the newest 20 kept.
        repeat(20) { newProject() }
        // Waits until the newest name is stored before counting the list.
        rule.waitUntil(5_000) { savedProjects().contains("Naya Project 21") }
        assertEquals(20, JSONArray(savedProjects()).length())
        tap("Projects")
        rule.onNodeWithText("Naya Project 2").assertExists()
        // Exact matching keeps Naya Project 1 from matching Naya Project 10 to 19, so this shows
        // that the oldest project was dropped.
        rule.onNodeWithText("Naya Project 1").assertDoesNotExist()
    }

    @Test fun codePaneAndPreviewFollowEachVersionAndDeleteEndsTheHistory() {
        openStudioFromHome()
        newProject()
        val blank = previewHtml()
        val plain = "<div>\n<p>one</p>\n</div>"
        editCode(plain)
        // Each step's pane and preview must both show that version: Format indents the nested p by
        // two spaces, the two Undos go back to the plain code and then to the blank page, and Redo
        // returns to the plain code.
        listOf("Format" to "<div>\n  <p>one</p>\n</div>", "Undo" to plain, "Undo" to blank, "Redo" to plain).forEach { (button, code) ->
            tap(button)
            pane(code)
            assertEquals(code, previewHtml())
        }

        // Deleting the open project opens the other one, whose Undo cannot step into the deleted one's code.
        newProject()
        editCode("<p>two</p>")
        tap("Projects")
        // Index 0 is the open project, as the remaining stored html being the plain code confirms.
        rule.onAllNodesWithText("Delete")[0].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(5_000) { JSONArray(savedProjects()).length() == 1 }
        tap("Band karo")
        tap("Undo")
        status("Undo ke liye kuch nahi hai.")
        pane(plain)
        assertEquals(plain, JSONArray(savedProjects()).getJSONObject(0).getString("html"))
    }

    @Test fun formatIndentsNestedTagsSkipsVoidTagsAndCollapsesBlankLines() {
        studioWithNewProject()
        // The input has a p indented six spaces, a self-closing br, an img without a slash, text
        // after the div, and three line breaks before more.
        editCode("<div>\n      <p>hi</p>\n<br/>\n<img src=\"a.png\">\n<p>x</p>\n</div>\ntext\n\n\nmore")
        tap("Format")
        status("Code format ho gaya.")
        tap("Edit Code")
        // Children of the div get two spaces whatever their old indent. br and img open no new
        // level, so the following p stays at the same depth, and the run of blank lines shrinks to
        // one.
        rule.onNode(hasSetTextAction()).assertTextEquals("<div>\n  <p>hi</p>\n  <br/>\n  <img src=\"a.png\">\n  <p>x</p>\n</div>\ntext\n\nmore")
    }

    @Test fun incompleteReplyKeepsTheOldCode() {
        studioWithNewProject()
        // The old code is itself unfinished HTML, and it must come back unchanged after the
        // upgrade fails.
        val cut = "<!DOCTYPE html>\n<html><body><p>old</p></body>"
        editCode(cut)
        tap("Upgrade")
        waitFor("Upgrade Code ka code adhoora aaya. Purana code safe hai")
        // Shows that the upgrade request was actually sent before the old code is checked.
        assertTrue(stub.requests.last().contains("Upgrade this code"))
        tap("Edit Code")
        rule.onNode(hasSetTextAction()).assertTextEquals(cut)
    }

    @Test fun fixPromptCarriesTheConsoleLines() {
        studioWithNewProject()
        val error = ConsoleMessage("buyNow is not defined", "", 7, ConsoleMessage.MessageLevel.ERROR)
        val w = webView()
        // Delivered on the main thread through onActivity, as a WebView callback would be.
        scenario.onActivity { w.webChromeClient!!.onConsoleMessage(error) }
        // The badge counts one error.
        status("⚠ 1")
        status("buyNow is not defined  (line 7)")
        tap("AI se theek karao")
        waitFor("Error Fix ka naya code taiyaar.")
        // The request body is JSON, so the newline between the heading and the error line appears
        // escaped as \\n in the raw text.
        assertTrue(stub.requests.last().contains("console errors in the code (and anything related that is broken):\\nbuyNow is not defined  (line 7)"))
    }
}
