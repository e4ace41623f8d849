package com.telrivex.jarvis

import android.app.admin.DeviceAdminReceiver

/**
 * Device admin for the Automation screen's Screen Lock. It asks only for force-lock
 * (res/xml/device_admin.xml); once the user grants it, DevicePolicyManager.lockNow works.
 */
class JarvisDeviceAdminReceiver : DeviceAdminReceiver()
