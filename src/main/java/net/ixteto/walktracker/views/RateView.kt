/*
 * A rate prompt that starts hidden and, when clicked, logs an analytics event and opens the app's
 * market listing, falling back to its web page. While the view is visible, a single runnable on
 * the main-thread handler repeatedly fills and then empties five star icons. Visibility changes
 * start and stop that loop, and destroy hides the view and cancels it.
 */
package net.ixteto.walktracker.views

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import net.ixteto.walktracker.Analytics
import net.ixteto.walktracker.R

class RateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Used as the label in both analytics events.
     */
    private val TAG: String = "RateView";

    /**
     * Bound to the main looper so the runnable runs on the UI thread and can tint the star views.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val filledColor = ContextCompat.getColor(context, android.R.color.holo_orange_light)
    private val emptyColor = ContextCompat.getColor(context, R.color.yellow)

    private lateinit var stars: List<ImageView>
    private lateinit var runnable: Runnable

    /**
     * The animation position is shared across restarts; showing the view again repaints every star
     * empty but keeps these values, so a loop stopped after three fills resumes filling at index
     * 3.
     */
    private var currentIndex = 0
    private var isFilling = true

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_rate, this, true)
        orientation = VERTICAL
        visibility = GONE

        findViewById<LinearLayout>(R.id.rate_button).apply {
            setOnClickListener {
                Analytics.logEvent(context, "Statistics", TAG, "RateClicked")

                // Open the market listing, fall back to the web page when no market app is installed
                val uri: Uri = Uri.parse(context.getString(R.string.app_market_url))
                val rateIntent = Intent(Intent.ACTION_VIEW, uri)
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // market URI.
                try {
                    context.startActivity(rateIntent)
                } catch (e: ActivityNotFoundException) {
                    val uri: Uri = Uri.parse(context.getString(R.string.app_url))
                    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            }
        }

        stars = listOf(
            findViewById(R.id.star1),
            findViewById(R.id.star2),
            findViewById(R.id.star3),
            findViewById(R.id.star4),
            findViewById(R.id.star5)
        )

        // Animates the stars: fills them one by one, then empties them one by one, repeating
        runnable = object : Runnable {
            // Each tick takes 300 ms: five ticks tint the stars, then one tick at index 5 only
            // flips direction, so a fill-and-empty cycle takes 12 ticks, or 3.6 s.
            override fun run() {
                if (isFilling) {
                    if (currentIndex < stars.size) {
                        stars[currentIndex].setColorFilter(filledColor)
                        currentIndex++
                        handler.postDelayed(this, 300)
                    } else {
                        isFilling = false
                        currentIndex = 0
                        handler.postDelayed(this, 300)
                    }
                } else {
                    if (currentIndex < stars.size) {
                        stars[currentIndex].setColorFilter(emptyColor)
                        currentIndex++
                        handler.postDelayed(this, 300)
                    } else {
                        isFilling = true
                        currentIndex = 0
                        handler.postDelayed(this, 300)
                    }
                }
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        if (visibility == VISIBLE) {
            stars.forEach { it.setColorFilter(emptyColor) }
            // Removing pending callbacks before posting keeps exactly one postDelayed chain;
            // without it, repeated VISIBLE events would stack chains and speed up the animation.
            handler.removeCallbacks(runnable)
            handler.post(runnable)

            Analytics.logEvent(context, "Statistics", TAG, "RateButtonShown")
        } else {
            // Any other visibility cancels the pending tick, which ends the chain because each
            // tick posts the next one.
            handler.removeCallbacks(runnable)
        }
    }

    /**
     * Hides the view and drops pending callbacks, so the handler keeps no queued runnable for this
     * view.
     */
    fun destroy() {
        visibility = GONE
        handler.removeCallbacks(runnable)
    }
}
