/*
 * Drives the app's start under Robolectric the way a launcher would. It resolves the package's
 * launch intent, builds that activity, advances the main looper four seconds so delayed work can
 * fire, then builds whatever activity the first one started. The second activity's decor view is
 * drawn into a bitmap and written as a PNG, and printTexts walks the same view tree to print each
 * visible label.
 */
package com.dalmezo.webbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the host's part. It starts the manifest's launcher activity, lets its 4 seconds
 * pass, starts the activity that it asked for, saves the window as target/screen.png and prints the
 * texts shown on screen. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = start(launch);
        // idleFor moves the main looper's clock ahead and runs the tasks due by then, so work
        // posted with a delay of up to four seconds runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = start(next);
        View window = main.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already be laid out
        // by the setup done in start.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File screen = new File("target/screen.png");
        // The target directory must already exist, or the FileOutputStream constructor throws.
        try (FileOutputStream out = new FileOutputStream(screen)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launch.getComponent().getShortClassName() + ", then "
                + next.getComponent().getShortClassName() + "; window saved as " + screen.getPath());
        printTexts(window);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume and makes it visible. The
        // idle that follows runs anything those steps posted to the main looper.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped along with all of its children, so only
        // texts a user could see are printed. Empty texts are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
