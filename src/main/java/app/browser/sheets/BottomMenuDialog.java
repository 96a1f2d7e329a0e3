/*
 * Shows the browser's main menu as a bottom sheet laid out as an eight-cell grid. onAttach stores
 * the context and the host activity as OnFragmentInteractionListener and opens the preferences.
 * onCreateDialog inflates the sheet, keeps its BottomSheetBehavior and calls setupView to build
 * the items from the night-mode and incognito settings. Most cells send the host a Bundle with
 * "from" and "action" and then dismiss the sheet, while the share cell starts a system chooser
 * directly. onStart expands the sheet through the behavior saved in onCreateDialog.
 */
package app.browser.sheets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.activity.MainAc_uctivity;
import com.dalmezo.webbrowser.models.BottomMenu;

import app.ui.adapter.BottomMenuAdapter;
import app.callback.OnFragmentInteractionListener;
import app.util.AppUtils;
import app.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuDialog extends BottomSheetDialogFragment {

    /**
     * Taken from the sheet's parent container in onCreateDialog, which runs before onStart. Both
     * onStart and the down arrow depend on it being set.
     */
    public BottomSheetBehavior behavior;
    private GridView gridView;
    private RelativeLayout bottomMenuDown;
    private List<BottomMenu> menuItems;
    public Context context;
    /**
     * Opened in onAttach, so it is ready before onCreateDialog calls setupView and loadMenuItems.
     */
    private SharedPreferences prefs;
    public OnFragmentInteractionListener listener;

    /**
     * The icon, night icon and text arrays are read by the same index, so a grid position equals
     * its array index. The click switch in setupView depends on this order. Items are appended to
     * menuItems, which setupView creates first.
     */
    public void loadMenuItems() {
        int[] menuIcons = {R.drawable.add_to_ic, R.drawable.bm_history_ic, R.drawable.download_ic,
                R.drawable.settings_ic, R.drawable.night_ic, R.drawable.incognito_ic,
                R.drawable.share_ic, R.drawable.quit_ic};

        int[] menuIconsNight = {R.drawable.add_to_ic, R.drawable.bm_history_ic, R.drawable.download_ic,
                R.drawable.settings_ic, R.drawable.night_ic1, R.drawable.incognito_ic,
                R.drawable.share_ic, R.drawable.quit_ic};

        String[] menuTexts = {getString(R.string.add_to), getString(R.string.bm_history), getString(R.string.download),
                getString(R.string.settings), getString(R.string.night), getString(R.string.incognito),
                getString(R.string.share), getString(R.string.quit)};
        // The night set swaps only the night-mode icon, so that cell reflects the current setting.
        if (prefs.getBoolean(getString(R.string.pref_key_night_mode), false)) {
            menuIcons = menuIconsNight;
        }
        for (int i = 0; i < menuIcons.length; i++) {
            int resource = menuIcons[i];
            // Index 5 is the incognito cell, and it gets an alternate icon while the incognito
            // preference is on.
            if (i == 5) {
                if (prefs.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
                    resource = R.drawable.incognito_ic1;
                }
            }
            menuItems.add(new BottomMenu(menuTexts[i], resource));
        }
    }

    public void setupView(View view) {
        LinearLayout tab_grid_wrap = view.findViewById(R.id.bt_grid_wrap);
        if (prefs.getBoolean(context.getString(R.string.pref_key_night_mode), false)) {
            tab_grid_wrap.setBackgroundResource(R.color.bottom_bar_bg);
        } else {
            tab_grid_wrap.setBackgroundResource(R.color.bottom_bar_bg);
        }
        gridView = view.findViewById(R.id.bt_menu_grid);
        // A fresh list is created each time, so items do not pile up if setupView runs again.
        menuItems = new ArrayList<>();
        loadMenuItems();
        BottomMenuAdapter adapter = new BottomMenuAdapter(menuItems, context);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Positions 0 to 7 follow the item order built in loadMenuItems. Every branch
                // except share sends an action Bundle to the host and dismisses the sheet.
                switch (position) {
                    case 0:
                        bundle.putString("from", "bottom_dialog_fragment");
                        bundle.putString("action", "add_bookmark");
                        listener.onFragmentAction(bundle);
                        dismiss();
                        break;
                    case 1:
                        bundle.putString("from", "bottom_dialog_fragment");
                        bundle.putString("action", "show_bookmark");
                        listener.onFragmentAction(bundle);
                        dismiss();
                        break;
                    case 2:
                        bundle.putString("from", "bottom_dialog_fragment");
                        bundle.putString("action", "show_download_fragment");
                        listener.onFragmentAction(bundle);
                        dismiss();
                        break;
                    case 3:
                        bundle.putString("from", "bottom_dialog_fragment");
                        bundle.putString("action", "show_settings_fragment");
                        listener.onFragmentAction(bundle);
                        dismiss();
                        break;
                    case 4:
                        bundle.putString("from", "bottom_dialog_fragment");
                        bundle.putString("action", "switch_night_mode");
                        listener.onFragmentAction(bundle);
                        dismiss();
                        break;
                    case 5:
                        bundle.putString("from", "bottom_dialog_fragment");
                        bundle.putString("action", "switch_incognito_mode");
                        listener.onFragmentAction(bundle);
                        dismiss();
                        break;
                    case 6:
                        // The share branch builds a plain-text ACTION_SEND whose message joins
                        // share_text with a store link for this app's package name. It shows it
                        // through a chooser and leaves the sheet open. It also casts the context
                        // to the host activity class.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        AppCompatActivity activity = (MainAc_uctivity) context;
                        if (activity != null) {
                            intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + PackageUtils.getAppPackageName(activity));
                            Intent chooser = Intent.createChooser(intent, "Share browser");
                            startActivity(chooser);
                        }
                        break;
                    case 7:
                        bundle.putString("from", "bottom_dialog_fragment");
                        bundle.putString("action", "exit_app");
                        listener.onFragmentAction(bundle);
                        dismiss();
                        break;
                }
            }
        });
        bottomMenuDown = view.findViewById(R.id.bt_menu_down);
        // The down arrow hides the sheet by changing the behavior's state instead of calling
        // dismiss().
        bottomMenuDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that does not implement the listener fails here, at attach time, instead of at
        // the first menu tap.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        prefs = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The sheet's parent container exists only after setContentView. Making that container
        // transparent lets the rounded shape_corner background show at the corners, and the
        // behavior is then taken from the same container.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_bottom_sheet, null);
        if (AppUtils.isNightMode(context)) {
            view.findViewById(R.id.bottom_dialog_container).setBackgroundResource(R.drawable.shape_corner);
        } else {
            view.findViewById(R.id.bottom_dialog_container).setBackgroundResource(R.drawable.shape_corner);
        }
        dialog.setContentView(view);
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        behavior = BottomSheetBehavior.from((View) view.getParent());

        setupView(view);
        return dialog;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        context = null;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Expands the sheet fully so that the whole grid is visible as soon as it opens.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
