/*
 * Reads viewfinder and generator settings from the default shared preferences.
 */
package util

import android.content.Context
import android.graphics.Color
import androidx.preference.PreferenceManager

/**
 * The settings that the viewfinder and the generator read, with the defaults the settings screen
 * starts from.
 */
class PrefUtils(context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Each getter reads the preferences on every access, so a changed setting shows without
     * rebuilding this object.
     */
    val margin: Int get() = preferences.getInt("pref_qr_margin", 2)
    val maskColor: Int get() = preferences.getInt("pref_mask_color", Color.BLACK)
    /**
     * The sliders store ints; the float getters convert them, so the default 10 becomes 10.0f.
     */
    val strokeWidth: Float get() = preferences.getInt("pref_corner_width", 10).toFloat()
    val borderColor: Int get() = preferences.getInt("pref_frame_color", Color.WHITE)
    val pointColor: Int get() = preferences.getInt("pref_point_color", Color.GREEN)
    val cornerLength: Float get() = preferences.getInt("pref_corner_size", 75).toFloat()
    val cornerRadius: Float get() = preferences.getInt("pref_corner_radius", 50).toFloat()
}
