package com.telrivex.jarvis

import android.content.ComponentName
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.provider.Settings

/**
 * Phone controls used by the Automation screen: the torch, and the WhatsApp auto-send that
 * JarvisAccessibilityService carries out.
 */
object PhoneControl {
    sealed class Cmd {
        // on = null flips the torch.
        data class Torch(val on: Boolean?) : Cmd()
    }

    // Torch ki aakhri state jo Adix ne set ki; CameraManager se seedha padhne ka tareeka nahi hai.
    private var torchOn = false

    // The WhatsApp chat (number) in which the accessibility service presses Send once; null = not
    // armed. The service runs in the app's process, so it reads this directly.
    @Volatile
    var sendArmedFor: String? = null

    // The reply says ON or OFF in capitals; the Automation screen reads its torch flag from it.
    fun runImmediate(context: Context, cmd: Cmd): String = when (cmd) {
        is Cmd.Torch -> torch(context, cmd.on ?: !torchOn)
    }

    private fun torch(context: Context, on: Boolean): String {
        return try {
            val cm = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val id = cm.cameraIdList.firstOrNull {
                cm.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            } ?: return "Is phone mein torch nahi mili."
            cm.setTorchMode(id, on)
            torchOn = on
            if (on) "Torch ON kar di." else "Torch OFF kar di."
        } catch (e: Exception) {
            "Torch nahi chal paayi."
        }
    }

    // action "send": press Send once in that chat, then the service disarms.
    fun armWhatsApp(context: Context, action: String, number: String) {
        if (action == "send") sendArmedFor = number
    }

    // True when the user turned on Adix AI's accessibility service in system settings.
    fun accessibilityOn(context: Context): Boolean {
        val me = ComponentName(context, JarvisAccessibilityService::class.java)
        val enabled = Settings.Secure.getString(
            context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ) ?: return false
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == me }
    }
}
