/*
 * Marks image-fetch failures and carries only a message string.
 */
package com.telrivex.jarvis

internal class ImgException(message: String) : Exception(message)
