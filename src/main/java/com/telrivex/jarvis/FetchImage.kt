/*
 * Downloads an image over HTTP and decodes it to a Bitmap, turning every failure into an
 * ImgException message. A 402 response also sets waitUntilMs to the time when a retry is allowed.
 */
package com.telrivex.jarvis

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.MutableState
import java.net.HttpURLConnection
import java.net.URL

internal suspend fun fetchImage(url: String, waitUntilMs: MutableState<Long>): Bitmap {
	var conn = URL(url).openConnection() as HttpURLConnection
	conn.connectTimeout = 20000
	conn.readTimeout = 120000
	try {
		val code = conn.responseCode
		if (code == 402) {
			// Retry-After is read as whole seconds. If it is missing or not numeric, it falls back
			// to 45, so waitUntilMs becomes now plus 45000 ms.
			val sec = conn.getHeaderField("Retry-After")?.toLongOrNull() ?: 45L
			waitUntilMs.value = System.currentTimeMillis() + sec * 1000L
			throw ImgException("Thoda wait karo (~${sec}s) - free service ka gap. Phir Generate dabao.")
		} else {
			if (code in 200..299) {
				val bitmap = conn.inputStream.use { BitmapFactory.decodeStream(it) }
				return bitmap ?: throw ImgException("Image load nahi ho paayi. Dobara try karo.")
			}
			throw ImgException("Image abhi nahi ban paayi (code $code).")
		}
	} finally {
		conn.disconnect()
	}
}
