/*
 * Shared helpers for the Robolectric tests. idle drains the main looper, qrMatrix and bitmapOf
 * turn text into QR pixels, and pngUri and textUri write cache files to stand for picked content.
 * pick answers the picker that the last click started, and fragment reads the sheet that results.
 */
package com.obritra.qrscanner

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.MultiFormatWriter
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer
import java.io.File
import org.robolectric.Shadows.shadowOf

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun qrMatrix(text: String, size: Int = 300): BitMatrix = MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size)

/**
 * A null matrix gives an all-white bitmap; size 64 on a 300-pixel matrix copies only its top-left
 * 64 by 64 corner.
 */
fun bitmapOf(matrix: BitMatrix?, size: Int = 300): Bitmap {
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    for (y in 0 until size) for (x in 0 until size) {
        bitmap.setPixel(x, y, if (matrix != null && matrix.get(x, y)) Color.BLACK else Color.WHITE)
    }
    return bitmap
}

fun decode(bitmap: Bitmap): String {
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
    // MultiFormatReader throws NotFoundException when the bitmap holds no code.
    return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
}

/** A PNG of bitmap in the cache, as a picked image's Uri. */
fun pngUri(activity: Activity, bitmap: Bitmap): Uri {
    // nanoTime keeps each picked file's name distinct within a run.
    val file = File(activity.cacheDir, "picked-${System.nanoTime()}.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** A text file's Uri, as a picked file that is no image. */
fun textUri(activity: Activity): Uri = Uri.fromFile(File(activity.cacheDir, "note.txt").apply { writeText("no image") })

/** Answers the image picker that the last tap launched with uri, or with no pick when uri is null. */
fun pick(activity: Activity, uri: Uri?) {
    val request = shadowOf(activity).nextStartedActivityForResult
    // A null uri is answered as RESULT_CANCELED with no data intent.
    val result = if (uri == null) Activity.RESULT_CANCELED else Activity.RESULT_OK
    shadowOf(activity).receiveResult(request.intent, result, uri?.let { Intent().setData(it) })
    idle()
}

/**
 * Gives null when no fragment has that tag, so callers can assert absence.
 */
fun AppCompatActivity.fragment(tag: String) = supportFragmentManager.findFragmentByTag(tag)
