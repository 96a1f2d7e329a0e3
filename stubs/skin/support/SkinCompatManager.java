// Stand-in for the skin manager (skin-support's SkinCompatManager): keeps the current skin name ("" is the
// default skin), stored in the app's preferences so loadSkin() loads it again. The app draws its night
// colours itself; nothing is re-skinned here.
package skin.support;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class SkinCompatManager {

    /** Load strategy: the skin's resources are built into the app. */
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;

    private static SkinCompatManager instance;

    private final SharedPreferences prefs;
    private final List<Object> inflaters = new ArrayList<>();
    private boolean statusBarSkin;
    private String skinName = "";
    private int strategy;

    /** Told when a skin has been loaded. */
    public interface SkinLoaderListener {
        void onSuccess();
    }

    private SkinCompatManager(Application app) {
        prefs = app.getSharedPreferences("skin", Application.MODE_PRIVATE);
    }

    /** Sets up the manager for the app. */
    public static SkinCompatManager withoutActivity(Application app) {
        instance = new SkinCompatManager(app);
        return instance;
    }

    /** The manager set up by withoutActivity. */
    public static SkinCompatManager getInstance() {
        return instance;
    }

    /** Adds a layout inflater for skinned views. */
    public SkinCompatManager addInflater(Object inflater) {
        // The inflater is only kept, and no view is ever inflated through it.
        inflaters.add(inflater);
        return this;
    }

    /** Whether the status bar follows the skin. */
    public SkinCompatManager setSkinStatusBarColorEnable(boolean enabled) {
        statusBarSkin = enabled;
        return this;
    }

    /** Loads the skin stored last time. */
    public void loadSkin() {
        skinName = prefs.getString("skin_name", "");
        strategy = prefs.getInt("skin_strategy", 0);
    }

    /** Loads the named skin with the given load strategy. */
    public void loadSkin(String name, SkinLoaderListener listener, int strategy) {
        // Only stores the name and calls onSuccess at once, whereas skin-support loads the skin in
        // the background, re-skins views and can report failure.
        skinName = name;
        this.strategy = strategy;
        prefs.edit().putString("skin_name", name).putInt("skin_strategy", strategy).apply();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /** Goes back to the default skin. */
    public void restoreDefaultTheme() {
        loadSkin("", null, 0);
    }
}
