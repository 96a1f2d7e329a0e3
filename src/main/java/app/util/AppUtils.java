/*
 * Static helpers that convert bitmaps to and from PNG bytes, format byte counts for display, and
 * read the night-mode flag from the app's shared preferences.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalmezo.webbrowser.R;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class AppUtils {

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        return os.toByteArray();
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        // An empty array gives null without decoding.
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return null;
    }

    public static String formatFileSize(long length) {
        long size;
        long remaider;
        String sizeStr;
        if (length < 1024) {
            sizeStr = String.valueOf(length) + "B";
        } else {
            size = length / 1024;
            // KB
            if (size < 1024) {
                sizeStr = String.valueOf(size) + "KB";
            } else {
                // remaider keeps the KB left over after whole MB for the two decimals: 1572864
                // bytes gives 1536 KB, which is 1 MB with 512 KB left, and 512 * 100 / 1024 = 50,
                // so the result is 1.50MB.
                remaider = size % 1024;
                size = size / 1024;
                // MB
                if (size < 1024) {
                    sizeStr = String.valueOf(size * 100 / 100) + "."
                            + String.format(Locale.ROOT, "%02d", ((remaider * 100 / 1024) % 100))
                            + "MB";
                } else {
                    // GB
                    sizeStr = String.valueOf((size * 100 / 1024) / 100) + "."
                            + String.format(Locale.ROOT, "%02d", (size * 100 / 1024) % 100) + "GB";
                }
            }
        }
        return sizeStr;
    }

    public static boolean isNightMode(Context context) {
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getString(R.string.pref_file_name), Context.MODE_PRIVATE);
            return prefs.getBoolean(context.getString(R.string.pref_key_night_mode), false);
        }else
            return false;
    }

}
