package util

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * The settings that the viewfinder and the generator read, with the defaults the settings screen
 * starts from.
 */
class PrefUtils(context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    val margin: Int get() = preferences.getInt("pref_qr_margin", 2)
    val maskColor: Int get() = preferences.getInt("pref_mask_color", -16777216)
    val strokeWidth: Float get() = preferences.getInt("pref_corner_width", 10).toFloat()
    val borderColor: Int get() = preferences.getInt("pref_frame_color", -1)
    val pointColor: Int get() = preferences.getInt("pref_point_color", -16711936)
    val cornerLength: Float get() = preferences.getInt("pref_corner_size", 75).toFloat()
    val cornerRadius: Float get() = preferences.getInt("pref_corner_radius", 50).toFloat()
}
