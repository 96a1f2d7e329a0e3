// Stand-in for AndroidX MultiDex: b_2 is MultiDexApplication, the app's Application base. Nothing to install:
// the runtimes used here load every dex file themselves.
package b.m;

import android.app.Application;

public class b_2 extends Application {
}
