/*
 * Runs the browser's main screen. It keeps a list of BrowserFragment tabs in one container and
 * tracks the visible one by index, and it swaps the URL input, tab manager, bookmark, settings,
 * clear-data and download screens over them in answer to action bundles passed to
 * onFragmentAction. onCreate must run before anything else: it sets up preferences and the DAOs,
 * seeds default shortcuts once, applies the saved theme, and rebuilds tabs from stored Tab rows or
 * makes one new tab. Shortcuts live both in the database and in an in-memory list that tabs draw,
 * and a hidden web view fetches icons for new ones. A lazily built listener copies FileDownloader
 * progress into DownloadFile rows and posts DownloadMessage events on EventBus.
 */
package com.dalmezo.webbrowser.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.browser.sheets.BookmarkHistoryFragment;
import app.browser.sheets.BottomMenuDialog;
import app.browser.sheets.BrowserFragment;
import app.browser.sheets.ClearDataFragment;
import app.browser.sheets.DownloadFragment;
import app.browser.sheets.InputUrlFragment;
import app.browser.sheets.SettingsFragment;
import app.browser.sheets.TabManageFragment;
import app.callback.OnFragmentInteractionListener;
import app.db.dao.BookmarkDao;
import app.db.dao.ShortcutDao;
import app.util.AdManager;
import app.util.AppUtils;
import app.util.HostBlocker;
import app.util.UrlUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.models.DownloadFile;
import com.dalmezo.webbrowser.models.DownloadMessage;
import com.dalmezo.webbrowser.models.Shortcut;
import com.dalmezo.webbrowser.models.Tab;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import skin.support.SkinCompatManager;

/**
 * Implements OnFragmentInteractionListener, so fragments send their navigation requests here as
 * bundles with an "action" key instead of running transactions themselves.
 */
public class MainAc_uctivity extends AppCompatActivity implements View.OnClickListener, OnFragmentInteractionListener {

    /**
     * Assigned to the new instance in onCreate; nothing in this class clears it afterwards.
     */
    public static Activity activeActivity;
    /**
     * Tab fragments in display order; currentTabIndex and the tab manager's positions index into
     * this list.
     */
    private List<BrowserFragment> tabs;
    private BookmarkDao bookmarkManager;
    public ShortcutDao shortcutHelper;

    /**
     * In-memory copy of the stored shortcuts that tabs render; addShortcut keeps whatever entry
     * was last at the end of the list.
     */
    public List<Shortcut> shortcuts;

    private SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Restored from preferences in onCreate and may then exceed the tab count; getCurrentTab folds
     * any out-of-range value back to 0.
     */
    private int currentTabIndex;
    /**
     * Container that holds the off-screen AgentWeb used only to load shortcut pages for their
     * icons.
     */
    private CoordinatorLayout hiddenWebView;
    /**
     * Built on the first URL shortcut and reused for later ones, so iconListener stays attached
     * for every later load.
     */
    private AgentWeb agentWeb;
    private DownloadFragment downloadFragment;
    private InputUrlFragment inputUrlFragment;
    private TabManageFragment tabManageFragment;
    private SettingsFragment settingsFragment;

    private BookmarkHistoryFragment historyBookmarkFragment;
    private ClearDataFragment clearDataFragment;

    /**
     * Built on first request by getDownloadListener and then shared by all download tasks.
     */
    private FileDownloadListener downloadListener;

    /**
     * Non-cancelable exit prompt built by initExitDialog in onCreate; public so other code can
     * show it.
     */
    public Dialog exitDialog;
    /**
     * Receives favicons from the hidden web view and stores them on the shortcut that addShortcut
     * most recently inserted.
     */
    private WebChromeClient iconListener = new WebChromeClient() {
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (icon != null) {
                // Size minus two matches addShortcut's insertion point. Example: [A, B] plus C
                // becomes [A, C, B], so index 1 is C. With one entry, [X] plus C becomes [C, X],
                // and index 0 is again C.
                Shortcut shortcut = shortcuts.get(shortcuts.size() - 2);
                if (shortcut != null) {
                    shortcut.setIcon(AppUtils.bitmapToBytes(icon));
                    // Saves the icon bytes to the database before redrawing, so the visible tab
                    // reads the updated shortcut.
                    shortcutHelper.updateShortcut(shortcut);
                    getCurrentTab().notifyShortcutsChanged();
                }
            }
            // Passes the icon on so AgentWeb's own chrome client handling still runs.
            super.onReceivedIcon(view, icon);
        }
    };

    /**
     * Builds a MaterialDialog confirmation in which YES finishes the activity and NO only
     * dismisses the dialog.
     */
    private void showExitDialog() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("EXIT");
        builder.content("Are you sure you want to close this app?");
        builder.positiveText("YES");
        builder.negativeText("NO");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                finish();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                materialDialog.dismiss();
            }
        });
        builder.show();
    }

    private boolean requestStoragePermissions() {
        // The request runs when any of the three permissions is missing; only when all are
        // granted is nothing asked and true returned. 290 is the request code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    290);
            // False means the request has only been sent; the user's answer arrives later in
            // onRequestPermissionsResult.
            return false;
        }
        return true;
    }

    /**
     * Removes every tab fragment, empties the list, resets the index and deletes all Tab rows, so
     * a later tab restore finds nothing. Afterwards tabs is empty, and callers must add a tab
     * before calling getCurrentTab.
     */
    private void clearTabs() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (BrowserFragment fragment : tabs) {
            transaction.remove(fragment);
        }
        // The removals run when the transaction executes, but the list is cleared right away, so
        // the in-memory state changes before the views do.
        transaction.commit();
        tabs.clear();
        currentTabIndex = 0;
        LitePal.deleteAll(Tab.class);
    }

    /**
     * Builds the custom exit dialog from the exit layout without showing it. Because it is
     * non-cancelable, Back and outside taps leave it open and only the two buttons close it.
     */
    private void initExitDialog() {
        exitDialog = new Dialog(this);
        exitDialog.setCancelable(false);
        exitDialog.setContentView(R.layout.exit);
        LinearLayout yesButton = exitDialog.findViewById(R.id.llYes);
        LinearLayout noButton = exitDialog.findViewById(R.id.llNo);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then gives null.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Saves a blank Tab row first so it gets a database id, and that id links the new fragment to
     * its row. The fragment is not added to tabs or to any transaction; callers do both.
     */
    private BrowserFragment createNewTab() {
        Tab tab = new Tab();
        tab.setTitle(getString(R.string.new_tab));
        tab.setUrl("");
        tab.save();
        return BrowserFragment.newInstance("", "", tab.getId());
    }

    /**
     * Sends the user to the app's system settings page with a hint toast, for the case where the
     * permission prompt can no longer be shown.
     */
    private void showPermissionDeniedDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("Permission Denied!");
        builder.content("Storage access denied \nSet permission storage");
        builder.positiveText("SETTING");
        builder.negativeText("");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                openAppSettings();
                Toast.makeText(MainAc_uctivity.this, R.string.how_set_permission_storage, Toast.LENGTH_SHORT).show();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                showPermissionDeniedDialog();
                materialDialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Adds a shortcut only when no stored shortcut has the same URL; a duplicate only triggers a
     * toast. A new one is saved, inserted in the list, queued for icon loading if it is a URL, and
     * the current tab is redrawn.
     */
    public void addShortcut(Shortcut shortcut) {
        Shortcut s = shortcutHelper.findShortcutByUrl(shortcut.getUrl());
        if (s == null) {
            shortcutHelper.saveShortcut(shortcut);
            // Inserts just before the last entry. Example: [A, B, C] plus D becomes [A, B, D, C].
            // The iconListener index depends on this position.
            if (shortcuts.size() > 1) {
                shortcuts.add(shortcuts.size() - 1, shortcut);
            } else {
                shortcuts.add(0, shortcut);
            }
            // Only real URLs are loaded to fetch an icon; other shortcut text keeps the icon it
            // already has.
            if (UrlUtils.isUrl(shortcut.getUrl())) {
                // A hidden web view loads the page only to receive its icon
                if (agentWeb == null) {
                    // The web view is attached to hiddenWebView at full size with iconListener as
                    // its chrome client, so its page never replaces the visible tab.
                    agentWeb = AgentWeb.with(this)
                            .setAgentWebParent(hiddenWebView, -1, new CoordinatorLayout.LayoutParams(
                                    CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT))
                            .useDefaultIndicator()
                            .setWebChromeClient(iconListener)
                            .createAgentWeb()
                            .ready()
                            .go(shortcut.getUrl());
                } else {
                    agentWeb.getUrlLoader().loadUrl(shortcut.getUrl());
                }
            }
            getCurrentTab().notifyShortcutsChanged();
        } else {
            Toast.makeText(this, getString(R.string.shortcut_added), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Deletes the shortcut from the database and then removes it from the in-memory list by
     * equals.
     */
    public void removeShortcut(Shortcut shortcut) {
        shortcutHelper.deleteShortcut(shortcut);
        shortcuts.remove(shortcut);
    }

    /**
     * Returns the activity's own list, so changes made by callers change the activity's tabs.
     */
    public List<BrowserFragment> getTabs() {
        return tabs;
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * Precondition: tabs is not empty. An index past the end is reset to 0 and stored. Example: a
     * saved index of 3 with only 2 restored tabs gives tab 0.
     */
    public BrowserFragment getCurrentTab() {
        if (currentTabIndex >= tabs.size()) {
            currentTabIndex = 0;
        }
        return tabs.get(currentTabIndex);
    }

    /**
     * Each callback looks up DownloadFile rows whose taskid equals the task id and updates only
     * the first match; a task with no row is ignored. Status values set here: pending 0, connected
     * and progress 1, completed 2, paused 3, error 4. Completed, error, paused and progress also
     * post a DownloadMessage, while pending and connected only save.
     */
    public FileDownloadListener getDownloadListener() {
        if (downloadListener == null) {
            downloadListener = new FileDownloadListener() {
                @Override
                public void blockComplete(BaseDownloadTask task) {

                }

                @Override
                public void completed(BaseDownloadTask task) {
                    // The task id is turned into a string to fill the taskid placeholder in the
                    // query.
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId()+"").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile file = files.get(0);
                        file.setStatus(2);
                        // Stores the final byte counts from the task itself, so the row ends with
                        // saved size equal to total size.
                        file.setSavedSize(task.getSmallFileSoFarBytes());
                        file.setFileSize(task.getSmallFileTotalBytes());
                        file.save();
                        EventBus.getDefault().post(new DownloadMessage(file));
                    }
                }

                @Override
                public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalLength) {
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId()+"").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile file = files.get(0);
                        // Only the status changes here; sizes are filled in by the pending and
                        // progress callbacks.
                        file.setStatus(1);
                        file.save();
                    }
                }

                @Override
                public void error(BaseDownloadTask task, Throwable cause) {
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId()+"").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile file = files.get(0);
                        file.setStatus(4);
                        file.save();
                        EventBus.getDefault().post(new DownloadMessage(file));
                    }
                }

                @Override
                public void paused(BaseDownloadTask task, int currentOffset, int totalLength) {
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId()+"").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile file = files.get(0);
                        file.setStatus(3);
                        // Stores the offset reached so far, so the downloads screen can show
                        // partial progress while paused.
                        file.setSavedSize(currentOffset);
                        file.save();
                        EventBus.getDefault().post(new DownloadMessage(file));
                    }
                }

                @Override
                public void pending(BaseDownloadTask task, int currentOffset, int totalLength) {
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId()+"").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile file = files.get(0);
                        file.setStatus(0);
                        // A total length of zero or less never overwrites a size stored earlier.
                        if (totalLength>0) {
                            file.setFileSize(totalLength);
                        }
                        file.setSavedSize(currentOffset);
                        file.save();
                    }
                }

                @Override
                public void progress(BaseDownloadTask task, int currentOffset, int totalLength) {
                    // Runs on every progress tick, so each tick costs one query, one save and one
                    // event.
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId()+"").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile file = files.get(0);
                        file.setSavedSize(currentOffset);
                        // Same guard as in pending: only a positive total length replaces the
                        // stored file size.
                        if (totalLength>0) {
                            file.setFileSize(totalLength);
                        }
                        file.setStatus(1);
                        file.save();
                        EventBus.getDefault().post(new DownloadMessage(file));
                    }
                }

                @Override
                public void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {

                }

                @Override
                public void warn(BaseDownloadTask task) {

                }
            };
        }
        return downloadListener;
    }

    public List<Shortcut> getShortcuts() {
        return shortcuts;
    }

    /**
     * Opens the system details page for this package, built from a package: URI, with request code
     * 4.
     */
    public void openAppSettings() {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivityForResult(i, 4);
    }

    /**
     * Stores the index without a bounds check; getCurrentTab corrects an out-of-range value on its
     * next call.
     */
    public void setCurrentTabIndex(int index) {
        this.currentTabIndex = index;
    }

    /**
     * On Lollipop and later it clears translucency and turns on system bar background drawing,
     * which setStatusBarColor needs, then picks black for night and white for day. On M and later
     * it also sets or clears the light status bar flag, so icons stay readable against the bar
     * colour.
     */
    public void applyStatusBarTheme(boolean isNightMode) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (isNightMode) {
                window.setStatusBarColor(Color.BLACK);
            } else {
                window.setStatusBarColor(Color.WHITE);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            if (isNightMode) {
                // Clears or sets only the light status bar bit and keeps every other visibility
                // flag as it was.
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * Reads the launch count, 1 by default, and stores it plus one. Both branches write the same
     * value; for example, the first launch reads 1 and writes 2.
     */
    public void updateLaunchCount() {
        int time = preferences.getInt(getString(R.string.pref_key_app_launch_time), 1);
        if (!preferences.getBoolean(getString(R.string.pref_key_is_rated), false) && time % 4 == 0) {
            prefsEditor.putInt(getString(R.string.pref_key_app_launch_time), time + 1);
            prefsEditor.apply();
        } else {
            prefsEditor.putInt(getString(R.string.pref_key_app_launch_time), time + 1);
            prefsEditor.apply();
        }
    }

    /**
     * Saves the shortcut's current fields through updateShortcut and redraws the current tab; the
     * in-memory shortcuts list is left as it is.
     */
    public void deleteShortcut(Shortcut shortcut) {
        shortcutHelper.updateShortcut(shortcut);
        getCurrentTab().notifyShortcutsChanged();

    }

    /**
     * Dispatches on the bundle's "action" string, which must be non-null because a switch on a
     * null string throws. "from" is read only by go_url and must be present there. Most branches
     * start from the single transaction created here.
     */
    @Override
    public void onFragmentAction(Bundle data) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A local editor that shadows the field, fetched fresh on each call and used by the
        // tab-switch and mode-toggle branches.
        SharedPreferences.Editor prefsEditor = getSharedPreferences(getString(R.string.pref_file_name), MODE_PRIVATE).edit();
        String from = data.getString("from");
        String action = data.getString("action");
        switch (action) {
            case "input_url":
                transaction.hide(getCurrentTab());
                // Builds a new input fragment each time, seeded with the current URL; a new
                // instance is not yet added, so the add branch runs.
                inputUrlFragment = InputUrlFragment.newInstance(getCurrentTab().getCurrentUrl(), "");
                if (inputUrlFragment.isAdded()) {
                    transaction.show(inputUrlFragment);
                } else {
                    transaction.add(R.id.main_container, inputUrlFragment);
                }
                transaction.commit();
                break;
            case "go_home":
                // Pops the fragment manager's back stack and leaves the shared transaction unused.
                getSupportFragmentManager().popBackStack();
                break;
            case "close_input_url":
                // Removes the fragment created by the last input_url action, so that action must
                // have run before this one.
                transaction.remove(inputUrlFragment);
                transaction.show(getCurrentTab());
                transaction.commit();
                break;
            case "go_url":
                BrowserFragment tab = getCurrentTab();
                // The second argument is true only when the sender is the URL input screen.
                // Whether the tab is already in the container decides between add and show.
                tab.loadUrl(data.getString("url"), from.equals("input_url_fragment"));
                if (!tab.isAdded()) {
                    transaction.remove(inputUrlFragment);
                    transaction.add(R.id.main_container, tab);
                    transaction.commit();
                } else {
                    transaction.remove(inputUrlFragment);
                    transaction.show(tab);
                    transaction.commit();
                }
                break;
            case "add_browser_fragment":
                // Hides the tab manager and every existing tab, then appends a new tab and selects
                // it. Example: with 3 tabs the new one gets index 3.
                transaction.hide(tabManageFragment);
                for (BrowserFragment fragment : tabs) {
                    transaction.hide(fragment);
                }
                BrowserFragment browserFragment = createNewTab();
                tabs.add(browserFragment);
                currentTabIndex = tabs.size() - 1;
                transaction.add(R.id.main_container, browserFragment);
                transaction.commit();
                break;
            case "clear_browser_fragment":
                // clearTabs commits its own removal transaction first; this branch then adds the
                // single new tab through the shared transaction, and the index becomes 0.
                clearTabs();
                tabs.add(createNewTab());
                currentTabIndex = tabs.size() - 1;
                transaction.hide(tabManageFragment);
                transaction.add(R.id.main_container, getCurrentTab());
                transaction.commit();
                break;
            case "close_tab_manage_fragment":
                transaction.hide(tabManageFragment);
                transaction.show(getCurrentTab());
                transaction.commit();
                break;
            case "show_tab_manage_fragment":
                // commitAllowingStateLoss is used so the commit does not throw if the activity
                // state is already saved. The manager is added once with the TAB_MANAGE_FRAGMENT
                // tag and shown again later.
                if (tabManageFragment.isAdded()) {
                    transaction.hide(getCurrentTab());
                    transaction.show(tabManageFragment);
                    transaction.commitAllowingStateLoss();
                } else {
                    transaction.hide(getCurrentTab());
                    transaction.add(R.id.main_container, tabManageFragment, "TAB_MANAGE_FRAGMENT");
                    transaction.commitAllowingStateLoss();
                }
                break;
            case "pop_bottom_menu":
                BottomMenuDialog dialog = new BottomMenuDialog();
                // Added without a container, so the dialog fragment draws its own window.
                transaction.add(dialog, "dialog");
                transaction.commitAllowingStateLoss();
                break;
            case "change_show_browser_fragment":
                // Clamps the requested position into range. Example: 5 with 3 tabs gives 2, and -1
                // gives 0.
                int tabPosition = data.getInt("tab_position", 0);
                if (tabPosition < 0) {
                    tabPosition = 0;
                }
                if (tabPosition >= tabs.size()) {
                    tabPosition = tabs.size() - 1;
                }
                transaction.hide(tabManageFragment);
                // Must run before currentTabIndex changes, so the tab that is hidden is the old
                // one.
                transaction.hide(getCurrentTab());
                transaction.show(tabs.get(tabPosition));
                transaction.commit();
                currentTabIndex = tabPosition;
                // Saves the selection so onCreate can restore the same tab on the next launch.
                prefsEditor.putInt(getString(R.string.pref_key_current_tab), tabPosition);
                prefsEditor.apply();
                break;
            case "show_bookmark":
                // A new bookmark and history screen is created each time, and close_bookmark
                // removes that same instance.
                historyBookmarkFragment = BookmarkHistoryFragment.newInstance();
                transaction.add(R.id.main_container, historyBookmarkFragment, "history_bookmark");
                transaction.commit();
                break;
            case "close_bookmark":
                // Opens the chosen entry in the current tab only when a URL came back; closing
                // without one simply removes the screen.
                if (!TextUtils.isEmpty(data.getString("url"))) {
                    getCurrentTab().loadUrl(data.getString("url"), false);
                }
                transaction.remove(historyBookmarkFragment);
                transaction.commit();
                break;
            case "add_bookmark":
                BrowserFragment currentTab = getCurrentTab();
                // Skips tabs with no URL or only about:blank, and refuses a URL that is already
                // bookmarked.
                if (!TextUtils.isEmpty(currentTab.getCurrentUrl()) && !currentTab.getCurrentUrl().equals("about:blank")) {
                    if (bookmarkManager.findBookmarkByUrl(currentTab.getCurrentUrl()) != null) {
                        Toast.makeText(this, getString(R.string.bookmark_existed), Toast.LENGTH_SHORT).show();
                    } else {
                        bookmarkManager.addBookmark(currentTab.getTitle(), currentTab.getCurrentUrl());
                        Toast.makeText(this, getString(R.string.add_bookmark_success), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "show_settings_fragment":
                // The settings fragment is created once in onCreate. Closing removes it but keeps
                // the object, so the next show adds the same instance again.
                if (settingsFragment.isAdded()) {
                    transaction.show(settingsFragment);
                    transaction.commit();
                } else {
                    transaction.add(R.id.main_container, settingsFragment, "settings_fragment");
                    transaction.commit();
                }
                break;
            case "close_settings_fragment":
                transaction.remove(settingsFragment);
                transaction.commit();
                break;
            case "show_clear_data_fragment":
                // A null field means the clear-data screen is not open; closing sets it back to
                // null, so each open builds a fresh one.
                if (clearDataFragment == null) {
                    clearDataFragment = ClearDataFragment.newInstance();
                    transaction.add(R.id.main_container, clearDataFragment, "clear_data_fragment");
                    transaction.commit();
                } else {
                    transaction.show(clearDataFragment);
                    transaction.commit();
                }
                break;
            case "close_clear_data_fragment":
                transaction.remove(clearDataFragment);
                transaction.commit();
                clearDataFragment = null;
                break;
            case "show_download_fragment":
                // Same pattern as clear data, with an extra isAdded check before deciding between
                // show and add.
                if (downloadFragment == null) {
                    downloadFragment = DownloadFragment.newInstance();
                }
                if (downloadFragment.isAdded()) {
                    transaction.show(downloadFragment);
                    transaction.commit();
                } else {
                    transaction.add(R.id.main_container, downloadFragment, "download_fragment");
                    transaction.commit();
                }
                break;
            case "close_download_fragment":
                transaction.remove(downloadFragment);
                transaction.commit();
                downloadFragment = null;
                break;
            case "switch_night_mode":
                // Reads the old value, stores its inverse, then branches on the old value.
                // Example: false is stored as true and the night branch runs.
                boolean isNightMode = preferences.getBoolean(getString(R.string.pref_key_night_mode), false);
                prefsEditor.putBoolean(getString(R.string.pref_key_night_mode), !isNightMode);
                prefsEditor.apply();
                if (!isNightMode) {
                    for (BrowserFragment fragment : tabs) {

                        fragment.applyNightMode();
                        fragment.notifyShortcuts();
                    }
                    // Loads the built-in "night" skin through skin-support after the tabs have
                    // switched their own web content.
                    SkinCompatManager.getInstance().loadSkin("night", null, SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN);
                    applyStatusBarTheme(true);
                    Toast.makeText(this, "Night mode is on", Toast.LENGTH_SHORT).show();
                } else {
                    SkinCompatManager.getInstance().restoreDefaultTheme();
                    applyStatusBarTheme(false);
                    for (BrowserFragment fragment : tabs) {
                        fragment.applyDayMode();
                        fragment.notifyShortcuts();
                        Toast.makeText(this, "Night mode is off", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "switch_incognito_mode":
                // Flips the stored incognito flag, shows a toast for the new state, and has every
                // tab refresh its icon.
                boolean isIncognito = preferences.getBoolean(getString(R.string.pref_key_incognito_mode), false);
                prefsEditor.putBoolean(getString(R.string.pref_key_incognito_mode), !isIncognito);
                prefsEditor.apply();
                if (!isIncognito) {
                    Toast.makeText(this, getString(R.string.incognito_on),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.incognito_off),
                            Toast.LENGTH_SHORT).show();
                }
                for (BrowserFragment fragment : tabs) {
                    fragment.updateTabIcon();
                }
                break;
            case "upgrade_browser_setting":
                for (BrowserFragment openTab : tabs) {
                    // Applies the no-picture preference to each tab's WebSettings through
                    // setBlockNetworkImage; tabs whose AgentWeb is not built yet are skipped.
                    if (openTab != null && openTab.getAgentWeb() != null) {
                        openTab.getAgentWeb().getAgentWebSettings().getWebSettings().setBlockNetworkImage(preferences.getBoolean(getString(R.string.pref_key_no_picture), false));
                    }
                }
                break;
            case "exit_app":
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        getSupportFragmentManager().beginTransaction();
        getCurrentTab();
        v.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find the hidden web view container.
        setContentView(R.layout.activity_main_a);
        activeActivity = this;
        // The flag holds connectivity at start-up; Back (BrowserFragment) reads it to pick which
        // exit dialog to show.
        Splash_screen.hasShownSplash = isNetworkConnected();
        requestStoragePermissions();
        initExitDialog();
        hiddenWebView = findViewById(R.id.hidden_webview);
        bookmarkManager = new BookmarkDao();
        shortcutHelper = new ShortcutDao(this);
        preferences = getSharedPreferences(getString(R.string.pref_file_name), MODE_PRIVATE);
        prefsEditor = getSharedPreferences(getString(R.string.pref_file_name), MODE_PRIVATE).edit();
        // Default shortcuts are added once; the flag saved right after keeps later launches from
        // adding them again.
        if (!preferences.getBoolean(getString(R.string.pref_key_add_recomm_site), false)) {
            shortcutHelper.addShortcut("Youtube", "https://youtube.com", BitmapFactory.decodeResource(getResources(), R.drawable.youtube1));
            shortcutHelper.addShortcut("Facebook", "https://facebook.com", BitmapFactory.decodeResource(getResources(), R.drawable.facebook));
            shortcutHelper.addShortcut("Twitter", "https://twitter.com", BitmapFactory.decodeResource(getResources(), R.drawable.twitter1));
            shortcutHelper.addShortcut("Instagram", "https://instagram.com", BitmapFactory.decodeResource(getResources(), R.drawable.instagram));
            shortcutHelper.addShortcut("Reddit", "https://reddit.com", BitmapFactory.decodeResource(getResources(), R.drawable.reddit1));
            prefsEditor.putBoolean(getString(R.string.pref_key_add_recomm_site), true);
            prefsEditor.apply();
        }
        // Applies the saved theme before any tab is created, so new views start in the right skin.
        if (preferences.getBoolean(getString(R.string.pref_key_night_mode), false)) {
            SkinCompatManager.getInstance().loadSkin("night", null, SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN);
        } else {
            SkinCompatManager.getInstance().restoreDefaultTheme();
        }
        applyStatusBarTheme(preferences.getBoolean(getString(R.string.pref_key_night_mode), false));
        // Loaded after seeding, so the list includes shortcuts added on the first launch.
        shortcuts = shortcutHelper.getAllShortcuts();
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT
        );
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        inputUrlFragment = new InputUrlFragment();
        tabManageFragment = new TabManageFragment();
        settingsFragment = new SettingsFragment();
        // Read before any tab exists; getCurrentTab corrects it once the tabs are built.
        currentTabIndex = preferences.getInt(getString(R.string.pref_key_current_tab), 0);
        tabs = new ArrayList<>();

        List<Tab> tabList = LitePal.findAll(Tab.class);
        // Restores stored tabs only when the preference is on and rows exist. Each restored
        // fragment is added hidden, and the current one is shown below.
        if (preferences.getBoolean(getString(R.string.pref_key_restore_tabs), false) && tabList != null && tabList.size() > 0) {
            for (int i = 0; i < tabList.size(); i++) {
                Tab tab = tabList.get(i);
                BrowserFragment fragment = BrowserFragment.newInstance(tab.getUrl(), tab.getTitle(), tab.getId());
                tabs.add(fragment);
                transaction.add(R.id.main_container, fragment);
                transaction.hide(fragment);
            }
        } else {
            tabs.add(createNewTab());
            // With a single new tab, any saved index of 1 or more is reset to 0 here.
            transaction.add(R.id.main_container, getCurrentTab());
        }

        HostBlocker.preloadHosts(this);
        // Runs after all adds so exactly the current tab is visible when the transaction commits.
        transaction.show(getCurrentTab());
        transaction.commit();
        AdManager.getInstance().loadAds(this, "YOUR_AD_UNIT_ID");
        // Runs once per onCreate, so the stored count grows by one on each creation of the
        // activity.
        updateLaunchCount();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Back shows the exit dialog (BrowserFragment); a destroyed activity can show none, so
        // its own dialog is only dismissed here.
        exitDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers empty arrays
        if (permissions == null || permissions.length == 0) {
            return;
        }
        // Checks only the first permission in the result, which is read storage because of the
        // order requestStoragePermissions uses. A granted result does nothing.
        int permissionCheck = ContextCompat.checkSelfPermission(this, permissions[0]);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The rationale check returns false once the system will no longer prompt, for example
            // after the user chose not to be asked again; the settings dialog is then the only way
            // out. Otherwise the request is sent again.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                showPermissionDeniedDialog();
            } else {
                requestStoragePermissions();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public AppCompatDelegate getDelegate() {
        return AppCompatDelegate.create(this, this);
    }
}
