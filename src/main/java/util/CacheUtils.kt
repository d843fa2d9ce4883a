package util

import android.app.Activity
import android.graphics.Bitmap
import java.io.File

/** Writes the generated image to cacheDir/images/image.jpg, the file that share hands on. */
class CacheUtils(val host: Activity) {
    fun write(bitmap: Bitmap) {
        val file = File(host.cacheDir, "images/image.jpg")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }
}
