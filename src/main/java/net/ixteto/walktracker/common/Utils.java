package net.ixteto.walktracker.common;

import android.graphics.Bitmap;

public final class Utils {
    private static final String TAG = "Utils - ";

    private Utils() {
    }

    /**
     * Calculate resolution for resizing the bitmap.
     *
     * @param bitmap The bitmap.
     * @param size   The requested size.
     * @return Bitmap scaled.
     */
    public static Bitmap createResizedBitmap(Bitmap bitmap, int size) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The longer side becomes size and the aspect ratio is kept. For example, 400x200 with
        // size 100 gives ratio 2 and a result of 100x50, while 200x400 gives 50x100.
        float ratio = (float) width / height;
        // A square image takes the else branch and becomes size x size.
        if (ratio > 1) {
            width = size;
            height = (int) (size / ratio);
        } else {
            height = size;
            width = (int) (height * ratio);
        }

        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
