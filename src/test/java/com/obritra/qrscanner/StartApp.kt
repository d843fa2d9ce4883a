/*
 * Lays out and draws the real decor view with native graphics and saves the result under target,
 * relative to the working directory; it asserts nothing.
 */
package com.obritra.qrscanner

import android.graphics.Bitmap
import android.graphics.Canvas
import com.obritra.qrscanner.activity.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start command: launches MainActivity and writes a PNG of the screen it shows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val root = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        // setup has already laid out the decor view, so its width and height are non-zero here.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/main-screen.png")
        // PNG is lossless, so the quality of 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Main screen: ${file.absolutePath}")
    }
}
