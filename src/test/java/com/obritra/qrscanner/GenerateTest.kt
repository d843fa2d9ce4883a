/*
 * Drives the generator end to end from the main screen's create button. It checks that QR and Code
 * 128 output decode back to the typed text, and covers the encoder and empty-text errors. It also
 * covers saving to the media store behind an interstitial and sharing the cached file.
 */
package com.obritra.qrscanner

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import app.scanner.GenerateFragment
import com.obritra.qrscanner.activity.MainActivity
import databinding.GenerateBinding
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * NATIVE graphics gives bitmaps real pixels, which decode and the JPEG width check depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GenerateTest {
    /**
     * A fresh, fully set up activity per test, since JUnit builds one instance per test.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The button picks the dialog choice, BUTTON_POSITIVE for QR and BUTTON_NEGATIVE for barcode;
     * after idle() the sheet is found under its CreateDialog tag.
     */
    private fun open(button: Int): GenerateFragment {
        activity.findViewById<View>(R.id.create_button)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
        return activity.fragment("CreateDialog") as GenerateFragment
    }

    private fun GenerateFragment.type(text: String): GenerateBinding {
        val binding = getBinding() as GenerateBinding
        binding.textInput.setText(text)
        // IME_ACTION_DONE fires the editor action listener, which encodes the text before this
        // returns.
        binding.textInput.onEditorAction(EditorInfo.IME_ACTION_DONE)
        return binding
    }

    @Test
    fun createsAQrCodeOfTheText() {
        val fragment = open(AlertDialog.BUTTON_POSITIVE)
        // Accented letters must survive the round trip through the QR encoder and decode.
        val binding = fragment.type("héllo wörld")
        // The view shows the very bitmap kept in qrBitmap, not a copy.
        assertSame(fragment.qrBitmap, (binding.imageContainer.drawable as BitmapDrawable).bitmap)
        assertEquals("héllo wörld", decode(fragment.qrBitmap!!))
        // The same bitmap was written to the share cache.
        assertTrue(File(activity.cacheDir, "images/image.jpg").length() > 0)
    }

    @Test
    fun createsABarcodeOfTheText() {
        val fragment = open(AlertDialog.BUTTON_NEGATIVE)
        fragment.type("ABC-123")
        val bitmap = fragment.qrBitmap!!
        // Barcodes are encoded at 600 by 240, so width exceeds height.
        assertTrue(bitmap.width > bitmap.height)
        assertEquals("ABC-123", decode(bitmap))
    }

    @Test
    fun aBarcodeOfTextItCannotHoldShowsTheEncoderError() {
        val fragment = open(AlertDialog.BUTTON_NEGATIVE)
        // Code 128 cannot hold é; the encoder's message reaches the field and no bitmap is kept.
        assertTrue(fragment.type("é").textInputLayout.error!!.startsWith("Bad character"))
        assertNull(fragment.qrBitmap)
    }

    @Test
    fun saveShowsTheInterstitialAndWritesTheJpegToPictures() {
        val fragment = open(AlertDialog.BUTTON_POSITIVE)
        fragment.type("saved")
        // Cleared after generation so that only the save flow's ad logs are counted.
        ShadowLog.clear()
        (fragment.getBinding() as GenerateBinding).saveButton.performClick()
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        activity.contentResolver.query(images, arrayOf("_id", "_display_name", "relative_path"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // The name is Scanner- plus twelve digits plus .jpg, stored in the Pictures folder.
            assertTrue(it.getString(1).matches(Regex("Scanner-\\d{12}\\.jpg")))
            assertEquals("Pictures", it.getString(2))
            // The stored JPEG decodes to the generated bitmap's width.
            activity.contentResolver.openInputStream(Uri.withAppendedPath(images, it.getString(0)))!!.use { jpeg ->
                assertEquals(fragment.qrBitmap!!.width, BitmapFactory.decodeStream(jpeg).width)
            }
        }
        assertEquals("Image saved to Pictures", ShadowToast.getTextOfLatestToast())
        val logs = ShadowLog.getLogsForTag("AdsInformation").map { it.msg }
        // Saving runs an interstitial to completion and an interstitial load for placement
        // Interstitial_Android.
        assertTrue(logs.contains("Interstitial ad completed"))
        assertTrue(logs.contains("Interstitial loaded: Interstitial_Android"))
    }

    @Test
    fun shareSendsTheCachedImageThroughTheProvider() {
        val fragment = open(AlertDialog.BUTTON_POSITIVE)
        fragment.type("shared")
        (fragment.getBinding() as GenerateBinding).shareButton.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The provider URI points at images/image.jpg, the file CacheUtils writes.
        assertEquals("content://com.obritra.qrscanner.provider/images/image.jpg", uri.toString())
    }

    @Test
    fun emptyTextShowsAnErrorAndTapsBeforeACodeDoNothing() {
        val fragment = open(AlertDialog.BUTTON_POSITIVE)
        // Empty text stops before encoding, so qrBitmap stays null.
        val binding = fragment.type("")
        assertEquals("Enter some text", binding.textInputLayout.error)
        assertNull(fragment.qrBitmap)

        // With no code made, save and share leave no media row, no toast and no started activity.
        binding.saveButton.performClick()
        binding.shareButton.performClick()
        assertEquals(0, activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count })
        assertNull(ShadowToast.getLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
