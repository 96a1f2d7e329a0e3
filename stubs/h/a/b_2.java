// Stand-in for the skin manager (skin-support library): keeps the current skin name ("" is the
// default skin), stored in the app's preferences so v() loads it again. The app draws its night
// colours itself; nothing is re-skinned here.
package h.a;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    private static b_2 instance;

    private final SharedPreferences prefs;
    private final List<Object> inflaters = new ArrayList<>();
    private boolean statusBarSkin;
    private String skinName = "";
    private int strategy;

    /** Told when a skin has been loaded. */
    public interface b {
        void a();
    }

    private b_2(Application app) {
        prefs = app.getSharedPreferences("skin", Application.MODE_PRIVATE);
    }

    /** Sets up the manager for the app. */
    public static b_2 A(Application app) {
        instance = new b_2(app);
        return instance;
    }

    /** The manager set up by A. */
    public static b_2 m() {
        return instance;
    }

    /** Adds a layout inflater for skinned views. */
    public b_2 i(Object inflater) {
        inflaters.add(inflater);
        return this;
    }

    /** Whether the status bar follows the skin. */
    public b_2 z(boolean enabled) {
        statusBarSkin = enabled;
        return this;
    }

    /** Loads the skin stored last time. */
    public void v() {
        skinName = prefs.getString("skin_name", "");
        strategy = prefs.getInt("skin_strategy", 0);
    }

    /** Loads the named skin with the given load strategy. */
    public void x(String name, b listener, int strategy) {
        skinName = name;
        this.strategy = strategy;
        prefs.edit().putString("skin_name", name).putInt("skin_strategy", strategy).apply();
        if (listener != null) {
            listener.a();
        }
    }

    /** Goes back to the default skin. */
    public void y() {
        x("", null, 0);
    }
}
