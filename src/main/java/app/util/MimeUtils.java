/*
 * Two helpers for downloaded files. getFileType sorts a MIME type into a coarse group name by
 * prefix and exact matches, and openFile hands a file path to whichever app can view it.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class MimeUtils {
    /**
     * Sorts a MIME type into the download icon groups: image, audio, video, doc, apk, or other
     * (also for a null or empty type).
     */
    public static String getFileType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return "other";
        }
        // Lowercasing first makes every check case-insensitive, e.g. "IMAGE/PNG" is grouped as
        // image.
        String mime = mimeType.toLowerCase();
        if (mime.startsWith("image/")) {
            return "image";
        } else if (mime.startsWith("audio/")) {
            return "audio";
        } else if (mime.startsWith("video/")) {
            return "video";
        } else if (mime.equals("application/vnd.android.package-archive")) {
            return "apk";
        } else if (mime.startsWith("text/") || mime.equals("application/pdf") || mime.equals("application/rtf")
                || mime.equals("application/msword") || mime.startsWith("application/vnd.ms-")
                || mime.startsWith("application/vnd.openxmlformats-officedocument.")
                || mime.startsWith("application/vnd.oasis.opendocument.")) {
            // Office formats are matched by vendor prefix, so any subtype under
            // application/vnd.ms- counts as a document.
            return "doc";
        }
        return "other";
    }

    /**
     * Opens the file with whatever app views its MIME type. Nothing happens when no app can.
     */
    public static void openFile(Context context, String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        // NEW_TASK lets the start succeed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no viewer installed for this type
        }
    }
}
