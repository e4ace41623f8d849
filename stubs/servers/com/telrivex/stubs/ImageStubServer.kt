// Stand-in for the image service (https://image.pollinations.ai), used in runs and tests because
// the real service can't be reached here. The app's imageBaseUrl setting points at it.
// GET /prompt/<text>?width=W&height=H answers a PNG of that size in one colour taken from the
// prompt; asked again inside its gap it answers 402 with Retry-After (seconds left), like the
// free service.
package com.telrivex.stubs

import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.util.Collections
import javax.imageio.ImageIO

class ImageStubServer : LocalStubServer("/prompt/") {
    // Seconds after a served image during which the next request gets 402.
    var gapSeconds = 45
    // The decoded prompts of the images served, newest last.
    val prompts: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private var lastServedMs = 0L

    @Synchronized
    override fun handle(ex: HttpExchange) {
        val now = System.currentTimeMillis()
        val leftMs = lastServedMs + gapSeconds * 1000L - now
        if (lastServedMs > 0 && leftMs > 0) {
            ex.responseHeaders.add("Retry-After", ((leftMs + 999) / 1000).toString())
            send(ex, 402, "text/plain", "Payment Required: wait for the gap".toByteArray())
            return
        }
        val prompt = URLDecoder.decode(ex.requestURI.rawPath.substringAfter("/prompt/"), "UTF-8")
        val query = (ex.requestURI.rawQuery ?: "").split("&").associate { it.substringBefore("=") to it.substringAfter("=", "") }
        val w = query["width"]?.toIntOrNull() ?: 768
        val h = query["height"]?.toIntOrNull() ?: 768
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = java.awt.Color(prompt.hashCode() and 0xFFFFFF)
        g.fillRect(0, 0, w, h)
        g.dispose()
        val png = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        lastServedMs = now
        prompts.add(prompt)
        send(ex, 200, "image/png", png)
    }
}
