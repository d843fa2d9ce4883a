/*
 * Checks the slider rows of the settings screen and the logo picker, reading values back through
 * PrefUtils and the default SharedPreferences. openSettings clicks the settings button, builds
 * SettingsActivity from the intent that MainActivity started and stores its fragment, and row uses
 * that fragment to reach the bound rows, so every test calls openSettings first.
 */
package com.obritra.qrscanner

import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.scanner.GenerateFragment
import com.google.zxing.EncodeHintType
import com.obritra.qrscanner.activity.MainActivity
import com.obritra.qrscanner.activity.SettingsActivity
import com.obritra.qrscanner.preference.SeekBarPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import util.PrefUtils

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
    private val stored = PrefUtils(activity)
    /**
     * Reading it before openSettings throws.
     */
    private lateinit var fragment: SettingsActivity.SettingsFragment

    private fun openSettings(): SettingsActivity {
        activity.findViewById<View>(R.id.settings_button)!!.performClick()
        // Robolectric does not launch started activities, so the intent is replayed into a
        // SettingsActivity built here.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        idle()
        fragment = settings.supportFragmentManager.fragments[0] as SettingsActivity.SettingsFragment
        return settings
    }

    /** The bound row of the preference at position: 0 corner size, 1 radius, 2 width, 3 margin, 4 logo. */
    private fun row(position: Int): View = fragment.listView.findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.tap(id: Int) = findViewById<View>(id)!!.performClick()

    private fun View.hold(id: Int) = findViewById<View>(id)!!.performLongClick()

    @Test
    fun slidersStepJumpAndResetTheValuesThatScanAndCreateRead() {
        openSettings()
        val cornerSize = row(0) // 10..150 in steps of 5, default 75
        cornerSize.tap(R.id.increase_button)
        assertEquals(80f, stored.cornerLength)
        // The expected values fit a hold jumping 70, half the 140-wide range, with clamping: 80
        // down to 10, 10 up to 80, 80 up to 150.
        cornerSize.hold(R.id.decrease_button)
        assertEquals(10f, stored.cornerLength)
        cornerSize.hold(R.id.increase_button)
        assertEquals(80f, stored.cornerLength)
        cornerSize.hold(R.id.increase_button)
        assertEquals(150f, stored.cornerLength)
        // A tap on reset only shows a toast; a hold restores 75.
        cornerSize.tap(R.id.reset_button)
        assertEquals("Long press to reset to 75 px", ShadowToast.getTextOfLatestToast())
        assertEquals(150f, stored.cornerLength)
        cornerSize.hold(R.id.reset_button)
        assertEquals(75f, stored.cornerLength)

        // Margin goes one step up, and the create dialog, reached through its confirmation, must
        // then carry 3 as its MARGIN hint.
        row(3).tap(R.id.increase_button)
        activity.findViewById<View>(R.id.create_button)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(3, (activity.fragment("CreateDialog") as GenerateFragment).hints[EncodeHintType.MARGIN])
    }

    @Test
    fun slidersRoundToTheIntervalClampToTheLimitsAndPersistADragOnRelease() {
        // 77 lies off the 5-step grid, and one step up is expected to reach 85; radius 0 must stay
        // 0 when stepped down.
        prefs.edit().putInt("pref_corner_size", 77).putInt("pref_corner_radius", 0).commit()
        openSettings()
        row(0).tap(R.id.increase_button)
        assertEquals(85f, stored.cornerLength)
        row(1).tap(R.id.decrease_button)
        assertEquals(0f, stored.cornerRadius)
        row(2).tap(R.id.decrease_button) // width 1..30, default 10
        assertEquals(9f, stored.strokeWidth)

        val width = fragment.findPreference<SeekBarPreference>("pref_corner_width")!!
        val seekBar = (row(2).findViewById<ViewGroup>(R.id.seekbar)!!).getChildAt(0) as SeekBar
        // The stored width doesn't change during a drag; only onStopTrackingTouch writes it, and
        // the 40 set on the bar is stored as the upper limit, 30.
        width.onStartTrackingTouch(seekBar)
        seekBar.progress = 40
        assertEquals(9f, stored.strokeWidth)
        width.onStopTrackingTouch(seekBar)
        assertEquals(30f, stored.strokeWidth)
        row(2).tap(R.id.increase_button)
        assertEquals(30f, stored.strokeWidth)
        // At the limit, a tap changes nothing and the increase button is not clickable.
        assertFalse(row(2).findViewById<View>(R.id.increase_button)!!.isClickable)
    }

    @Test
    fun aListenerCanRejectAValueAndAPreferenceMadeInCodeStarts() {
        openSettings()
        val width = fragment.findPreference<SeekBarPreference>("pref_corner_width")!!
        // A listener that returns false vetoes the change, so the width keeps its default of 10.
        width.setOnPreferenceChangeListener { _, _ -> false }
        row(2).tap(R.id.increase_button)
        assertEquals(10f, stored.strokeWidth)
        width.onPreferenceChangeListener = null
        row(2).tap(R.id.increase_button)
        assertEquals(11f, stored.strokeWidth)
        // Only checks that the one-argument constructor does not throw.
        SeekBarPreference(activity)
    }

    @Test
    fun thePickedLogoIsStoredAsBase64() {
        val settings = openSettings()
        row(4).performClick()
        pick(settings, textUri(settings))
        assertEquals("", prefs.getString("pref_custom_logo", ""))
        row(4).performClick()
        // The 64-pixel bitmap is the top-left corner of a 300-pixel QR matrix, and it must decode
        // from Base64 at width 64.
        pick(settings, pngUri(settings, bitmapOf(qrMatrix("logo"), 64)))
        val logo = Base64.decode(prefs.getString("pref_custom_logo", ""), Base64.DEFAULT)
        assertEquals(64, BitmapFactory.decodeByteArray(logo, 0, logo.size).width)
        assertEquals("Logo saved", ShadowToast.getTextOfLatestToast())
    }
}
