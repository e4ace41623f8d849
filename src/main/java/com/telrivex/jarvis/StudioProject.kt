/*
 * Holds a named project whose HTML can change while ts stays fixed.
 */
package com.telrivex.jarvis

class StudioProject(val name: String, var html: String, val ts: Long)
