/*
 * Handles clicks from a GenerateFragment. Mode 0 starts an interstitial ad, then saves the
 * fragment's QR bitmap as a timestamped JPEG in the shared Pictures collection. Any other mode
 * shares a cached image through a FileProvider URI. A save inserts a MediaStore entry, writes the
 * compressed bitmap to its stream, and deletes the entry on failure. Below Android R, if write
 * permission is missing, the click only asks for it and the user must tap again.
 */
package app.scanner

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsShowOptions

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar

import app.ads.InterstitialShowListener

class SaveShareClickListener(pa: GenerateFragment, flag: kotlin.Int): View.OnClickListener {
	@SuppressLint("InlinedApi")
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // A null bitmap means nothing has been generated yet, so the click skips both the
                // ad and the save.
                val bitmap: Bitmap? = host.qrBitmap
                if (bitmap != null) {
                    val unityAdsUtils = host.unityAdsUtils
                    val adActivity = unityAdsUtils.activity
                    // The placement id comes from a string resource, looked up by raw id on the ad
                    // helper's activity.
                    val placementId: kotlin.String = adActivity.getString(2131820815)
                    // The save below does not wait for the ad. If the SDK is not initialized, the
                    // helper's loadInterstitial is called instead, and the save still runs.
                    if (UnityAds.isInitialized()) {
                        UnityAds.show(adActivity, placementId, UnityAdsShowOptions(), InterstitialShowListener(unityAdsUtils))
                    } else {
                        Log.e("AdsInformation", "Interstitial not ready - loading new one")
                        unityAdsUtils.loadInterstitial()
                    }
                    val saveUtils = host.saveUtils
                    // The pattern gives twelve digits with one-second resolution, so two saves in
                    // the same second request the same display name.
                    val dateFormat: SimpleDateFormat = SimpleDateFormat("ddMMyyHHmmss")
                    val calendar: Calendar = Calendar.getInstance()
                    val date: kotlin.String = dateFormat.format(calendar.time)
                    val fileName: kotlin.String = "Scanner-${date}.jpg"
                    val mimeType: kotlin.String = "image/jpeg"
                    val contentValues: ContentValues = ContentValues()
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    val version: Int = Build.VERSION.SDK_INT
                    // RELATIVE_PATH is only available from Q on, so older versions insert without
                    // a folder hint.
                    if (version >= Build.VERSION_CODES.Q) {
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    }
                    val activity = saveUtils.host
                    // From R on, the code inserts without checking permission. Below R, the
                    // WRITE_EXTERNAL_STORAGE grant must already be in place.
                    if (version >= Build.VERSION_CODES.R || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // uri is declared outside runCatching so the outer handler can still
                        // delete a row that was inserted before something threw.
                        var uri: Uri? = null
                        val saveResult: kotlin.Result<Unit> = runCatching {
                            val contentResolver = activity.contentResolver
                            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                            val insertedUri: Uri? = uri
                            if (insertedUri != null) {
                                val outputStream: OutputStream? = contentResolver.openOutputStream(insertedUri)
                                outputStream?.use { stream: OutputStream ->
                                    try {
                                        // A compress that returns false wrote no image: it fails the save.
                                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) throw IOException("Save failed")
                                        Toast.makeText(activity, activity.getString(R.string.file_save_info_msg), Toast.LENGTH_SHORT).show()
                                    } catch (saveError: Exception) {
                                        saveError.printStackTrace()
                                        // Removes the entry, so a failed save leaves no empty image behind.
                                        contentResolver.delete(insertedUri, null, null)
                                        Toast.makeText(activity, saveError.message, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } else {
                                // A null from insert means no row was created, so there is nothing
                                // to delete.
                                Toast.makeText(activity, "Save failed", Toast.LENGTH_SHORT).show()
                            }
                        }
                        // Handles exceptions from insert, openOutputStream or closing the stream,
                        // none of which the inner catch sees.
                        val fileError: kotlin.Throwable? = saveResult.exceptionOrNull()
                        if (fileError != null) {
                            fileError.printStackTrace()
                            val insertedUri: Uri? = uri
                            if (insertedUri != null) {
                                activity.contentResolver.delete(insertedUri, null, null)
                            }
                            Toast.makeText(activity, fileError.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    else {
                        val requestPermission: Array<kotlin.String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        // The request code only tags the permission result; this click ends
                        // without saving anything.
                        ActivityCompat.requestPermissions(activity, requestPermission, 21)
                        Toast.makeText(activity, activity.getString(R.string.file_save_permission_msg), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else -> {
                // Sharing happens only while the fragment's busy flag is set; otherwise the click
                // does nothing.
                if (host.busy.get()) {
                    val cacheUtils = host.cacheUtils
                    val context: Context = cacheUtils.host
                    // File treats the leading slash as part of a child path, so this resolves to
                    // cacheDir/images/image.jpg. The fixed name means the share sends whatever was
                    // last written there.
                    val location: File = File(context.cacheDir, "/images/image.jpg")
                    val authority = "${context.packageName}.provider"
                    // The authority and a paths entry covering this cache folder must match a
                    // declared FileProvider, or getUriForFile throws IllegalArgumentException.
                    val fileUri: Uri = FileProvider.getUriForFile(context, authority, location)
                    val destActivity: Activity = host.requireActivity()
                    val shareIntent: Intent = Intent()
                    shareIntent.setAction(Intent.ACTION_SEND)
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
                    shareIntent.setType("image/*")
                    // This flag lets the receiving app read the content URI without any storage
                    // permission.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    destActivity.startActivity(Intent.createChooser(shareIntent, null))
                }
            }
        }
    }

	
	val host: GenerateFragment
	
	val mode: kotlin.Int
	
	init {
		host = pa
		mode = flag
	}
}
