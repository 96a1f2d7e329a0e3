/*
 * Shows a frameless dialog to edit a bookmark's name and URL, prefilled from the Bookmark passed
 * to newInstance. On confirm each empty field shows its own error. When both are filled, the URL
 * text is normalized if it is a URL, or otherwise turned into a search URL for the search engine
 * stored in preferences. An existing bookmark is then updated and saved, and a
 * BookmarkHistoryFragment tagged history_bookmark, if it is found, has its selection cleared
 * before the dialog closes.
 */
package app.browser.sheets;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.util.UrlUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.models.Bookmark;

public class EditBookmarkDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    // parameters
    private String dialogTitle;
    /**
     * Null when the dialog is built without one; confirm then validates the fields and dismisses
     * without saving anything.
     */
    private Bookmark bookmark;

    // ui
    private TextView titleView;
    private TextView closeButton;
    private TextView confirmButton;
    private TextInputEditText siteNameEdit;
    private TextInputEditText siteUrlEdit;
    private TextInputLayout nameLayout;
    private TextInputLayout urlLayout;
    private Context context;

    /**
     * The title and bookmark travel in the arguments bundle and are read back in onCreate.
     */
    public static EditBookmarkDialog newInstance(String title, Bookmark bookmark) {
        EditBookmarkDialog fragment = new EditBookmarkDialog();
        Bundle args = new Bundle();
        args.putString("dialog_title", title);
        args.putSerializable("data", bookmark);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dialogTitle = getArguments().getString("dialog_title");
            bookmark = (Bookmark) getArguments().getSerializable("data");
        }
        // Applied in onCreate so the style is in place before the dialog is built.
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_edit_bookmark, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.edit_bookmark_title);
        titleView.setText(dialogTitle);

        closeButton = view.findViewById(R.id.close_dialog);
        confirmButton = view.findViewById(R.id.confirm);
        siteNameEdit = view.findViewById(R.id.edt_site_name);
        siteUrlEdit = view.findViewById(R.id.edt_site_url);
        nameLayout = view.findViewById(R.id.edt_name_layout);
        urlLayout = view.findViewById(R.id.edt_url_layout);
        // Without a bookmark, both fields start empty.
        if (bookmark != null) {
            siteNameEdit.setText(bookmark.getTitle());
            siteUrlEdit.setText(bookmark.getUrl());
        }
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_dialog:
                dismiss();
                break;
            case R.id.confirm:
                // The two fields are checked separately, so both errors can show at once and a
                // field that is now filled has its error turned off.
                if (TextUtils.isEmpty(siteNameEdit.getText().toString())) {
                    nameLayout.setError(getString(R.string.name_required));
                    nameLayout.setErrorEnabled(true);
                } else {
                    nameLayout.setErrorEnabled(false);
                }

                if (TextUtils.isEmpty(siteUrlEdit.getText().toString())) {
                    urlLayout.setError(getString(R.string.url_required));
                    urlLayout.setErrorEnabled(true);
                } else {
                    urlLayout.setErrorEnabled(false);
                }

                // Only a save with both fields filled goes on; otherwise a toast appears as well
                // as the field errors.
                if (!TextUtils.isEmpty(siteNameEdit.getText().toString()) && !TextUtils.isEmpty(siteUrlEdit.getText().toString())) {
                    String inputUrl = siteUrlEdit.getText().toString();
                    String newUrl;
                    // input that is not a URL becomes a search with the configured engine
                    if (UrlUtils.isUrl(inputUrl)) {
                        // UrlUtils.normalizeUrl decides the final form of the typed URL.
                        newUrl = UrlUtils.normalizeUrl(inputUrl);
                    } else {
                        // The engine name defaults to google when no preference is stored.
                        SharedPreferences preferences = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                        String searchEngine = preferences.getString(getString(R.string.pref_key_search_engine), "google");
                        // Uri.encode escapes the typed text before it is appended to the engine's
                        // search URL; for example, cats and dogs becomes cats%20and%20dogs.
                        newUrl = UrlUtils.getSearchUrl(searchEngine) + Uri.encode(inputUrl);
                    }
                    if (bookmark != null) {
                        bookmark.setTitle(siteNameEdit.getText().toString());
                        bookmark.setUrl(newUrl);
                        bookmark.save();
                        // Looked up by the tag history_bookmark in the fragment manager that holds
                        // this dialog; if none is found, no selection is cleared.
                        BookmarkHistoryFragment bookmarkHistoryFragment = (BookmarkHistoryFragment) getFragmentManager().findFragmentByTag("history_bookmark");
                        if (bookmarkHistoryFragment != null) {
                            bookmarkHistoryFragment.clearSelection();
                        }
                    }
                    dismiss();
                } else {
                    Toast.makeText(context, "Name and Url is required", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
