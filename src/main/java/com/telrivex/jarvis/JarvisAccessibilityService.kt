package com.telrivex.jarvis

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

/**
 * WhatsApp auto-send. Does nothing until PhoneControl.armWhatsApp arms it; then, when WhatsApp's
 * chat shows its Send button, it presses it once and disarms.
 */
class JarvisAccessibilityService : AccessibilityService() {
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (PhoneControl.sendArmedFor == null) return
        if (event?.packageName?.toString() != "com.whatsapp") return
        val send = findSend(rootInActiveWindow ?: return) ?: return
        // Click fail ho to armed hi rehta hai - agle event par phir koshish.
        if (send.performAction(AccessibilityNodeInfo.ACTION_CLICK)) PhoneControl.sendArmedFor = null
    }

    // WhatsApp's Send button: view id com.whatsapp:id/send, or content description "Send".
    private fun findSend(node: AccessibilityNodeInfo): AccessibilityNodeInfo? {
        if (node.viewIdResourceName == "com.whatsapp:id/send" || node.contentDescription?.toString() == "Send") return node
        for (i in 0 until node.childCount) {
            node.getChild(i)?.let { findSend(it) }?.let { return it }
        }
        return null
    }

    override fun onInterrupt() {}
}
