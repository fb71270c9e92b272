/*
 * Static helpers for Android UI and device features: building a User-Agent string, tearing down a
 * WebView, padding a view for the system bars, and playing a vibration pattern once. The helpers
 * share no state, and the private constructor prevents instances.
 */
package net.ixteto;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Arrays;

/**
 * Some stuff that can be used in all kind of classes
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Creates a browser-like User-Agent containing the given tag
     */
    @NonNull
    public static String createBrowserUserAgent(final String tag) {
        // The tag ends the parenthesized part, so the tag BinaryFileDownloader gives a string
        // ending in "; BinaryFileDownloader)".
        return "Mozilla/5.0 (compatible; net.ixteto.walktracker/26040400; " + tag + ")";
    }

    /**
     * A possible cleaner way of destroying a view
     */
    public static void destroyWebView(final WebView webView) {
        if(webView != null) {
            // Loading stops and both clients are detached before destroy, so no page or chrome
            // callbacks reach app code during teardown. A null view is ignored.
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
    }

    /**
     * Add a handler for controlling the view by responding to changes in window insets
     */
    public static void applyWindowInsetsListener(final View parent, final View[] ignoreViews) {
        ViewCompat.setOnApplyWindowInsetsListener(parent, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    // Runs on every inset dispatch and pads the parent by the current system bar
                    // sizes; returning the insets unconsumed lets child views still receive them.
                    v.setPadding(
                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).left,
                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).right,
                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                    );

                    if(ignoreViews != null) {
                        // The ignored views' listeners are cleared each time the parent receives
                        // insets. A null entry throws inside that dispatch, not when the listener
                        // is registered.
                        Arrays.stream(ignoreViews).forEach(view -> {
                                    if (view != null) {
                                        ViewCompat.setOnApplyWindowInsetsListener(view, null);
                                    } else {
                                        throw new IllegalArgumentException("applyWindowInsetsListener - Ignore view not set.");
                                    }
                                }
                        );
                    }
                    return insets;
            }
        });
    }

    /**
     * Vibrate once using the given pattern
     */
    public static void vibrate(final Context context, final long[] vibrationPattern) {
        // VibratorManager exists from API 31; if the manager is null, nothing vibrates.
        VibratorManager vibratorManager = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
        if(vibratorManager != null) {
            Vibrator vibrator = vibratorManager.getDefaultVibrator();

            // Repeat index -1 plays the pattern once. Entries alternate off and on times in
            // milliseconds, starting with a delay, so {0, 200} vibrates 200 ms at once.
            VibrationEffect vibrationEffect = VibrationEffect.createWaveform(vibrationPattern, -1);
            vibrator.vibrate(vibrationEffect);
        }
    }
}
