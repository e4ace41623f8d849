/*
 * Checks the phone-control screens of MainActivity under Robolectric, where system services are
 * shadows that the tests can prime and inspect. Each test opens a Home tile or chip with open,
 * acts through Compose, and then reads what the app sent out: started intents through lastStarted,
 * activity-for-result and permission requests through the activity shadow, and torch,
 * device-admin, keyguard and WebView state through their shadows. Answers from other apps are fed
 * back by hand with receiveResult or onRequestPermissionsResult. WhatsApp auto-send is tested from
 * the screen side, which sets PhoneControl.sendArmedFor, and from JarvisAccessibilityService,
 * which must press send only while armed.
 */
package com.telrivex.jarvis

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(AndroidJUnit4::class)
class PhoneControlsTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * This is the application context the app also uses, so shadows taken from it see the same
     * started intents and installed packages.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Nullable so close works when a test never opened the app.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun close() { scenario?.close() }

    // Starts the app on Home and taps a tile or chip.
    private fun open(label: String, scroll: Boolean = true): ActivityScenario<MainActivity> {
        appPrefs().edit().putBoolean("setup_skipped", true).commit()
        val launched = ActivityScenario.launch(MainActivity::class.java)
        scenario = launched
        rule.passSplash()
        val node = rule.onNodeWithText(label)
        (if (scroll) node.performScrollTo() else node).performClick()
        return launched
    }

    // The activity the app started last (Robolectric hands out the newest first), or null.
    private fun lastStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * onActivity runs its block before returning, so a is set by the time of the return. The !!
     * fails only if no activity was delivered.
     */
    private fun ActivityScenario<MainActivity>.activity(): MainActivity {
        var a: MainActivity? = null
        onActivity { a = it }
        return a!!
    }

    @Test fun appsListsLauncherAppsAndTapOpensOne() {
        val cn = ComponentName("com.example.notes", "com.example.notes.Main")
        val spm = shadowOf(app.packageManager)
        // Registers a launcher entry with a label, so a query for MAIN/LAUNCHER activities finds
        // Notes.
        spm.addActivityIfNotPresent(cn).nonLocalizedLabel = "Notes"
        spm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        open("Apps")
        rule.onNodeWithText("Notes").performClick()
        assertEquals("com.example.notes", lastStarted()?.component?.packageName)
    }

    @Test fun cameraShowsTakenPhotoAndCancelKeepsIt() {
        val act = shadowOf(open("Camera").activity())
        rule.onNodeWithText("Photo lo").performClick()
        // The camera request goes through startActivityForResult. The shadow hands that request
        // back so a result can be sent to it.
        val cancelled = act.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cancelled.intent.action)
        // A cancelled capture must leave the no-photo text in place.
        act.receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        rule.onNodeWithText("Abhi koi photo nahi li.").assertExists()
        rule.onNodeWithText("Photo lo").performClick()
        val req = act.nextStartedActivityForResult
        // A bitmap in the data extra is the thumbnail form that ACTION_IMAGE_CAPTURE returns when
        // no output Uri is given.
        act.receiveResult(req.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        rule.onNodeWithContentDescription("Li gayi photo").assertExists()
    }

    @Test fun torchTogglesOnAndOff() {
        val scenario = open("Automation")
        val cm = scenario.activity().getSystemService(CameraManager::class.java)
        // The camera with a flash is added after the screen opens but before the tap, so it is
        // there when the torch code looks for it.
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cm).addCamera("0", chars)
        rule.onNodeWithText("Torch ON").performClick()
        // The shadow records the torch mode set on camera 0.
        assertTrue(shadowOf(cm).getTorchMode("0"))
        rule.onNodeWithText("Torch ON kar di.").assertExists()
        rule.onNodeWithText("Torch OFF").performClick()
        assertFalse(shadowOf(cm).getTorchMode("0"))
    }

    @Test fun screenLockAsksForAdminThenLocks() {
        val a = open("Automation").activity()
        rule.onNodeWithText("Screen Lock").performClick()
        // With no active admin, the first tap only asks for the admin to be added.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, lastStarted()?.action)
        // Making the receiver an active admin lets the second tap lock the screen, which is
        // checked through the keyguard.
        shadowOf(a.getSystemService(DevicePolicyManager::class.java))
            .setActiveAdmin(ComponentName(a, JarvisDeviceAdminReceiver::class.java))
        rule.onNodeWithText("Screen Lock").performClick()
        assertTrue(a.getSystemService(KeyguardManager::class.java)!!.isKeyguardLocked)
    }

    @Test fun callPermissionDeniedOpensDialer() {
        val a = open("Automation").activity()
        rule.onNodeWithText("Phone number...").performTextInput("12345")
        rule.onNodeWithText("Call").performClick()
        // The permission is only requested at this point, and denying it below must fall back to
        // the dialer.
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), asked.requestedPermissions.toList())
        // Calls the result callback by hand, as the system would after its dialog.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // waitForIdle lets the handling of the denial finish before the started intent is read.
        rule.waitForIdle()
        val dial = lastStarted()
        assertEquals(Intent.ACTION_DIAL, dial?.action)
        // The dialer gets the typed number as a tel: Uri.
        assertEquals("tel:12345", dial?.dataString)
    }

    @Test fun whatsAppKeepsDigitsAndAutoSendsOnlyWithAccessibility() {
        // sendArmedFor is static state shared across tests, so it is cleared first.
        PhoneControl.sendArmedFor = null
        open("Automation")
        // Spaces, the plus sign and the hyphen are dropped, so +91 98765-43210 becomes
        // 919876543210 in the wa.me link.
        rule.onNodeWithText("WhatsApp number (optional)...").performScrollTo().performTextInput("+91 98765-43210")
        rule.onNodeWithText("WhatsApp message likho...").performScrollTo().performTextInput("hi")
        rule.onNodeWithText("Bhejo").performScrollTo().performClick()
        rule.onNodeWithText("Theek hai, kholo").performScrollTo().performClick()
        // Confirming opens the chat link, but nothing is armed because no accessibility service is
        // enabled yet.
        assertEquals("https://wa.me/919876543210?text=hi", lastStarted()?.dataString)
        assertNull(PhoneControl.sendArmedFor)
        // Once the service is listed in ENABLED_ACCESSIBILITY_SERVICES, the next send arms it for
        // the cleaned number.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "com.telrivex.jarvis/.JarvisAccessibilityService")
        rule.onNodeWithText("Bhejo").performScrollTo().performClick()
        rule.onNodeWithText("Bhej do").performScrollTo().performClick()
        assertEquals("919876543210", PhoneControl.sendArmedFor)
    }

    @Test fun accessibilityServicePressesSendOnlyWhenArmed() {
        PhoneControl.sendArmedFor = null
        val service = Robolectric.setupService(JarvisAccessibilityService::class.java)
        val root = AccessibilityNodeInfo.obtain()
        // The send button is found by its WhatsApp view id under the root of the active window.
        val send = AccessibilityNodeInfo.obtain().apply { viewIdResourceName = "com.whatsapp:id/send" }
        shadowOf(root).addChild(send)
        shadowOf(service).setRootInActiveWindow(root)
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED).apply { packageName = "com.whatsapp" }
        service.onAccessibilityEvent(event)
        // Nothing is armed yet, so the event must press nothing.
        assertTrue(shadowOf(send).performedActions.isEmpty())
        PhoneControl.armWhatsApp(app, "send", "919876543210")
        // Two events after arming give exactly one click, because the first press clears the armed
        // number, as the null check below confirms.
        service.onAccessibilityEvent(event)
        service.onAccessibilityEvent(event)
        assertEquals(listOf(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(send).performedActions)
        assertNull(PhoneControl.sendArmedFor)
    }

    @Test fun filesShowsPickedNameAndOpensViewer() {
        val act = shadowOf(open("Files", scroll = false).activity())
        rule.onNodeWithText("File kholo").performClick()
        val req = act.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, req.intent.action)
        // The screen shows the last path segment of the picked Uri, which here is notes.pdf.
        act.receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://docs/notes.pdf")))
        rule.onNodeWithText("Pichli file: notes.pdf").assertExists()
        // The pick also starts a viewer for the same Uri.
        val view = lastStarted()
        assertEquals(Intent.ACTION_VIEW, view?.action)
        assertEquals("content://docs/notes.pdf", view?.dataString)
    }

    @Test fun webOpensOnlyHttps() {
        val a = open("Web", scroll = false).activity()
        val field = rule.onNode(hasSetTextAction())
        rule.onNodeWithText("Kholo").performClick()
        field.performTextInput("http://example.com")
        rule.onNodeWithText("Kholo").performClick()
        rule.onNodeWithText("Upar site likho aur Kholo dabao.").assertExists()
        field.performTextReplacement("example.com")
        rule.onNodeWithText("Kholo").performClick()
        rule.waitForIdle()
        assertEquals("https://example.com", shadowOf(findWebView(a.window.decorView)).lastLoadedUrl)
    }

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null if there is
     * none.
     */
    private fun findWebView(v: View): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findWebView(g.getChildAt(it)) } }

    @Test fun briefingShowsOpenTasksAndNotes() {
        // Seeds tasks and notes as JSON strings in the same keys the screens read, where t is the
        // task text and d its done flag.
        appPrefs().edit()
            .putString("tasks", """[{"t":"Doodh lana","d":false},{"t":"Bill bharna","d":true}]""")
            .putString("memory_notes", """["Maa ka birthday 5 May"]""").commit()
        open("Briefing")
        rule.onNodeWithText("Aaj:", substring = true).assertExists()
        rule.onNodeWithText("• Doodh lana").assertExists()
        // A done task is left out of the briefing.
        rule.onNodeWithText("• Bill bharna").assertDoesNotExist()
        rule.onNodeWithText("• Maa ka birthday 5 May").assertExists()
    }
}
