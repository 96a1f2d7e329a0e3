/*
 * Returns the app's own package name as the package manager reports it, or null after printing the
 * stack trace if the lookup throws any exception. Calls are serialised on the PackageUtils class
 * lock.
 */
package app.util;

import android.content.Context;

public class PackageUtils {

    /**
     * Gets the application's own package name
     * @param context current context
     * @return the package name
     */
    public static synchronized String getAppPackageName(Context context) {
        synchronized (PackageUtils.class) {
            String packageName = null;
            synchronized (PackageUtils.class) {
                try {
                    packageName = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0).packageName;
                } catch (final Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return packageName;
        }
    }
}
