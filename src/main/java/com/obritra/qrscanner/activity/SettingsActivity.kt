/*
 * Hosts the settings screen, whose logo preference opens an image picker.
 */
package com.obritra.qrscanner.activity

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.obritra.qrscanner.R
import qrscanner.CallbackAdapter

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    /** The viewfinder and margin sliders, and the logo that is picked from the images. */
    class SettingsFragment : PreferenceFragmentCompat() {
        /**
         * Registered as a property initializer, before the fragment is created, as activity-result
         * registration requires; CallbackAdapter in mode 4 receives the picked Uri.
         */
        private val logoPicker = registerForActivityResult(ActivityResultContracts.GetContent(), CallbackAdapter(this, 4))

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings, rootKey)
            // The key must match the settings XML, or the !! throws.
            findPreference<Preference>("pref_custom_logo")!!.setOnPreferenceClickListener {
                logoPicker.launch("image/*")
                true
            }
        }
    }
}
