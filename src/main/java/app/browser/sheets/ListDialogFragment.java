/*
 * Shows a titled single-choice list built from CheckItems and saves the tapped choice. newInstance
 * puts the title, items and preference key straight into fields, onCreate picks a frameless style,
 * and onViewCreated fills a ListView with the item titles and pre-marks the checked items. A tap
 * writes that item's value to the app preferences file, passes it to the fragment tagged
 * "settings_fragment" if present, and dismisses the dialog.
 */
package app.browser.sheets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.models.CheckItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list. A tap stores the item's value under the preference key, tells the
 * fragment tagged "settings_fragment" through onPreferenceChanged and closes the dialog.
 */
public class ListDialogFragment extends DialogFragment {
    private String title;
    private String prefKey;
    private ArrayList<CheckItem> items;

    /**
     * The values live only in fields, so the dialog must be built through this method; items must
     * not be null, because onViewCreated iterates it.
     */
    public static ListDialogFragment newInstance(String title, ArrayList<CheckItem> items, String prefKey) {
        ListDialogFragment fragment = new ListDialogFragment();
        fragment.title = title;
        fragment.items = items;
        fragment.prefKey = prefKey;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.list_dialog_title)).setText(title);
        ListView listView = view.findViewById(R.id.list_dialog_items);
        // Titles are copied in item order, so a list position equals an index into items, which
        // the click handler relies on.
        List<String> titles = new ArrayList<>();
        for (CheckItem item : items) {
            titles.add(item.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, titles));
        // Marks the current choice, e.g. for items [A unchecked, B checked], row 1 is marked.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                String value = items.get(position).getValue();
                // apply saves asynchronously, and the same value is also handed to
                // onPreferenceChanged below.
                getActivity().getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE)
                        .edit().putString(prefKey, value).apply();
                SettingsFragment settings = (SettingsFragment) getFragmentManager().findFragmentByTag("settings_fragment");
                // When no fragment carries that tag, the value is still saved and the dialog still
                // closes.
                if (settings != null) {
                    settings.onPreferenceChanged(prefKey, value);
                }
                dismiss();
            }
        });
    }
}
