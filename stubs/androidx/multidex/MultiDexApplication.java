// Stand-in for AndroidX MultiDex: MultiDexApplication, the app's Application base. Nothing to install:
// the runtimes used here load every dex file themselves.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
