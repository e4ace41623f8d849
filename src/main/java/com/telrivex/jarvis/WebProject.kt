/*
 * Holds one named web project. Its html can be replaced, while name and ts stay fixed.
 */
package com.telrivex.jarvis

internal class WebProject(val name: String, var html: String, val ts: Long)
