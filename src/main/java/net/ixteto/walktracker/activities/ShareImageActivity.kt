/*
 * Lets the user pick a gallery photo, lays the trip title and HTML statistics over it, saves the
 * combined view as a PNG and opens a share chooser. Control runs from onCreate to the gallery
 * pick, then onActivityResult, then a two-second timer, then share(). The timer field is shared
 * between the select button, onDestroy and the result handler, so any of them can stop a share
 * that is still pending. The screenshot file is set in onCreate and must exist before
 * takeScreenShot or share runs.
 */
package net.ixteto.walktracker.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import net.ixteto.Utils
import net.ixteto.walktracker.Analytics
import net.ixteto.walktracker.R
import net.ixteto.walktracker.databinding.ActivityShareImageBinding
import net.ixteto.walktracker.fragments.internal.ScreenshotUtils
import java.io.File

class ShareImageActivity : AppCompatActivity() {
    private val TAG = "ShareImageActivity"
    private lateinit var binding: ActivityShareImageBinding
    private val PICK_IMAGE_REQUEST = 1
    private var timer: CountDownTimer? = null
    private lateinit var fileScreenshot: File
    private lateinit var gpxFilePath: String
    private lateinit var tripName: String

    object IntentConstants {
        const val KEY_TITLE = "KEY_TITLE"
        const val KEY_STATISTICS = "KEY_STATISTICS"
        const val KEY_TRIP_NAME = "KEY_TRIP_NAME"
        const val KEY_TRIP_ID = "KEY_TRIP_ID"
        const val KEY_GPXFILE_PATH = "KEY_GPXFILE_PATH"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)
        binding = ActivityShareImageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Utils.applyWindowInsetsListener(binding.rootLayout, null)

        val title = intent.getStringExtra(IntentConstants.KEY_TITLE)
        val statistics = intent.getStringExtra(IntentConstants.KEY_STATISTICS)
        tripName = intent.getStringExtra(IntentConstants.KEY_TRIP_NAME) ?: ""
        val tripId = intent.getIntExtra(IntentConstants.KEY_TRIP_ID, -1)
        // The GPX path extra is required: if it is missing, the !! throws and the screen never
        // opens.
        gpxFilePath = intent.getStringExtra(IntentConstants.KEY_GPXFILE_PATH)!!

        binding.textViewOverlayTitle.text = title

        // The HTML is wrapped in a body with margin and padding of zero to cover all available space
        val adjustedStatistics = "<html><body style='margin:0;padding:0;'>$statistics</body></html>"
        binding.textViewOverlayStatistics.loadData(adjustedStatistics,"text/html; charset=utf-8", "utf-8")
        binding.textViewOverlayStatistics.setBackgroundColor(0x00000000) // Set to transparent background
        binding.textViewOverlayStatistics.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        binding.selectImageButton.setOnClickListener {
            // Cancelling first stops the auto-share for the previous photo from firing while a new
            // one is picked.
            timer?.cancel()
            openGallery()
        }

        // With no trip id extra, tripId is -1 and the file is named trip_picture_-1.png, so such
        // trips overwrite one file.
        fileScreenshot = File(getExternalFilesDir(null), "trip_picture_${tripId}.png")
        // The picker opens straight away, so the screen starts with choosing a photo rather than
        // waiting for a tap.
        openGallery()
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, PICK_IMAGE_REQUEST)
    }

    /**
     * Returns true only when ScreenshotUtils reports success. On failure it deletes any file at
     * that path, so no stale or partial image is left behind.
     */
    private fun takeScreenShot(): Boolean {
        Log.i(TAG, "takeScreenShot")
        if (!ScreenshotUtils.takeScreenShotOfView(binding.layoutToShare, fileScreenshot, null)) {
            // Remove screenshot when possible
            if (fileScreenshot.exists()) {
                fileScreenshot.delete()
            }
            return false
        }
        return true
    }

    /**
     * The screenshot must be written before the share intent references the file; without it
     * nothing is shared. finish() then closes this screen once the chooser has started.
     */
    fun share() {
        if (takeScreenShot()) {
            // The analytics event is logged only when a screenshot was written.
            Analytics.logEvent(this, "Share", TAG, tripName)

            startActivity(Intent.createChooser(
                net.ixteto.walktracker.Utils.createShareIntent(
                    this,
                    "i",
                    null,
                    tripName,
                    arrayOf(fileScreenshot)),
                getString(R.string.share_action_text)))
        }
        // This also runs when the screenshot fails, so the screen closes and nothing is shared.
        finish()
    }

    private fun startFinishActivityTimer() {
        // The timer runs for 2000 ms and ticks every 1000 ms. The tick does nothing, so the only
        // effect is share() at about two seconds.
        timer = object : CountDownTimer((1000 * 2).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Not implemented
            }

            override fun onFinish() {
                share()
            }
        }
        timer!!.start()
    }


    override fun onDestroy() {
        // A share still counting down is not started from a screen that is gone
        timer?.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or an empty result changes nothing, and the user can pick again with
        // the select button.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            val imageUri = data.data
            imageUri?.let {
                // The overlays are shown only once a photo is set, so the captured layout always
                // holds the photo with its title and statistics.
                binding.shareButton.visibility = View.VISIBLE

                binding.branding.visibility = View.VISIBLE
                binding.textViewOverlayTitle.visibility = View.VISIBLE
                binding.textViewOverlayStatistics.visibility = View.VISIBLE

                binding.imageView.setImageURI(it)

                // Save and share the image after a short delay
                startFinishActivityTimer()
            }
        }
    }
}
