package com.telrivex.jarvis

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decodes drawable images once, off the main thread, and keeps them by resource id, so a screen
 * that comes back draws its image at once.
 */
object FastImage {
    private val cache = ConcurrentHashMap<Int, ImageBitmap>()

    fun cached(resId: Int): ImageBitmap? = cache[resId]

    // A resource that can't be decoded gives null and is not cached, so a later call tries again.
    suspend fun load(context: Context, resId: Int): ImageBitmap? = cache[resId] ?: withContext(Dispatchers.IO) {
        BitmapFactory.decodeResource(context.resources, resId)?.asImageBitmap()?.also { cache[resId] = it }
    }
}
