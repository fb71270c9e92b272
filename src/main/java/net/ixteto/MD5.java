package net.ixteto;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 checksum of a file's contents.
 */
public final class MD5 {
    private static final String TAG = "MD5";

    private MD5() {
    }

    /**
     * Returns the checksum as 32 lowercase hex digits, or null when the file can't be read.
     */
    public static String calculateMD5(File file) {
        try (InputStream is = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e(TAG, "calculateMD5 - " + file, e);
            return null;
        }
    }
}
