package net.ixteto.walktracker.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.mapsforge.map.android.graphics.AndroidBitmap

/**
 * Shared by the whole process; every read and write of cache happens under lock.
 */
object MarkerBitmapRegistry {

    /**
     * In-memory cache of decoded and resized marker bitmaps, keyed by resource id.
     *
     * Cached bitmaps are reference counted: clear() calls decrementRefCount()
     * on every cached bitmap before emptying the cache.
     */
    private val cache = hashMapOf<Int, AndroidBitmap>()
    private val lock = Any()

    @JvmStatic
    fun clear() {
        synchronized(lock) {
            // Each cached bitmap gets one decrementRefCount() before the map is emptied, so the
            // next get() decodes afresh.
            cache.values.forEach { it.decrementRefCount() }
            cache.clear()
        }
    }

    @JvmStatic
    fun get(context: Context, resourceId: Int, sizePx: Int): AndroidBitmap {
        synchronized(lock) {
            // Keyed by resource id only: a later call with a different sizePx gets the bitmap
            // sized by the first call.
            val cachedBitmap = cache[resourceId]
            if (cachedBitmap != null)
                return cachedBitmap

            // A resource that fails to decode throws IllegalStateException and nothing is cached.
            val originalBitmap: Bitmap = BitmapFactory.decodeResource(
                context.applicationContext.resources,
                resourceId
            )
            ?: error("Failed to decode marker resource")

            // Resize bitmap to the requested size
            val resizedBitmap: Bitmap = Utils.createResizedBitmap(originalBitmap, sizePx)

            check(resizedBitmap.width > 0 && resizedBitmap.height > 0) {
                "Invalid bitmap size"
            }

            val androidBitmap = AndroidBitmap(resizedBitmap)
            cache[resourceId] = androidBitmap
            return androidBitmap
        }
    }
}
