/*
 * Builds the main screen: it installs the crash handler and starts the ad service and banner. Each
 * button opens the scanner sheet, the image picker, the generator dialog, the settings screen or
 * the info sheet.
 */
package com.obritra.qrscanner.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.ads.AdsManager
import app.ads.BannerListener
import app.ads.DialogClickListener
import app.ads.ResultDialogLambda
import app.scanner.InfoFragment
import app.scanner.ScanFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obritra.qrscanner.R
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import config.ErrorConfig
import otang.crashreport.activity.DefaultErrorActivity
import scanner.ScannerController

/** The main screen: an entry to each job, and the banner. */
class MainActivity : AppCompatActivity() {
    private lateinit var scannerController: ScannerController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installed before any view setup, so an uncaught exception later in onCreate already
        // reaches the crash screen, whose Restart reopens this activity.
        DefaultErrorActivity.install(this, ErrorConfig(MainActivity::class.java))
        setContentView(R.layout.main)
        // ScannerController registers its picker in its constructor, and such registrations must
        // happen before the activity is started, so it is built here.
        scannerController = ScannerController(this)

        val adsManager = AdsManager(this)
        adsManager.initialize()
        // A 320 by 50 banner; BannerListener loads it again every 30 seconds, and also 30 seconds
        // after a failed load.
        val banner = BannerView(this, getString(R.string.banner_placement), UnityBannerSize(320, 50))
        banner.listener = BannerListener(adsManager)
        findViewById<ViewGroup>(R.id.banner_container)!!.addView(banner)
        banner.load()

        findViewById<View>(R.id.scan_button)!!.setOnClickListener { openScanner() }
        findViewById<View>(R.id.scan_image_button)!!.setOnClickListener { scannerController.pick() }
        findViewById<View>(R.id.create_button)!!.setOnClickListener {
            // The positive button opens the QR code generator, the negative one the Code 128
            // barcode generator.
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.create_title)
                .setPositiveButton(R.string.qr_code, DialogClickListener(this, 1))
                .setNegativeButton(R.string.barcode, DialogClickListener(this, 2))
                .show()
        }
        findViewById<View>(R.id.settings_button)!!.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        findViewById<View>(R.id.info_button)!!.setOnClickListener {
            InfoFragment().show(supportFragmentManager, "InfoDialog")
        }
    }

    private fun openScanner() = ScanFragment(ResultDialogLambda(this, 0)).show(supportFragmentManager, "ScanDialog")

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 10 is handled here; other results are ignored.
        if (requestCode != 10) return
        // An empty result array, as when the request is cancelled, counts as a denial.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            openScanner()
        } else {
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_message)
                .setPositiveButton(R.string.ask_again, DialogClickListener(this, 0))
                .show()
        }
    }
}
