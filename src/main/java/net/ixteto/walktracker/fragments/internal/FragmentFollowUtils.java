package net.ixteto.walktracker.fragments.internal;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Some common re-usable functionality related to followed Trips.
 */
public final class FragmentFollowUtils {
    /**
     * SimpleDateFormat is not thread-safe and this one instance is shared, so calls must not
     * overlap. The locale is fixed when the class loads.
     */
    private static final SimpleDateFormat FORMAT_ETA = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private static final int HALF_CIRCLE = 180;
    private static final int WHOLE_CIRCLE = 360;
    private static final LinearInterpolator linearInterpolator = new LinearInterpolator();

    private FragmentFollowUtils() { }

    /**
     * Does the animation for rotating the bearing icon
     * @param oldBearing	in degrees
     * @param newBearing
     * @return a new RotateAnimation from oldBearing to newBearing
     */
    public static RotateAnimation createRotateAnimation(float oldBearing,
                                                        float newBearing) {
        float fromDegrees;

        // Fix to rotate along the shortest way
        float start = Math.min(oldBearing, newBearing);
        if (Math.abs(newBearing-oldBearing)>HALF_CIRCLE) {
            // Rotate more than one half circle
            if (start==oldBearing) {
                fromDegrees = oldBearing+WHOLE_CIRCLE;
            } else {
                fromDegrees = oldBearing;
                newBearing+=WHOLE_CIRCLE;
            }
        } else {
            // Less than half circle; no fix required
            fromDegrees = oldBearing;
        }

        // create a rotation animation (reverse turn degree degrees)
        RotateAnimation ra = new RotateAnimation(
                fromDegrees,
                newBearing,
                // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f,
                // Pivot point of Y scaling
                Animation.RELATIVE_TO_SELF, 0.5f);

        // how long the animation will take place
        ra.setDuration(1000);
        // rotate at a constant rate
        ra.setInterpolator(linearInterpolator);
        // With fill-after the icon stays at the final angle instead of snapping back.
        ra.setFillEnabled(true);
        // set its end to the new rotation rotate stops there
        ra.setFillAfter(true);

        return ra;
    }

    /**
     * Calculates and formats the ETA
     * @param speed the current speed
     * @param remainingDistance the remaining distance
     * @return null if not possible to determine (i.e. zero or less speed)
     */
    @Nullable
    public static String calculateETA(float speed, float remainingDistance) {
        if (speed>0) {
            GregorianCalendar date = new GregorianCalendar();
            long eta = Math.round(remainingDistance/speed);
            date.add(Calendar.MILLISECOND, (int) eta);
            return FORMAT_ETA.format(date.getTime()) + "h";
        }
        return null;
    }
}
