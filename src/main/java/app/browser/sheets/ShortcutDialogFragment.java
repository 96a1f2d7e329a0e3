/*
 * Dialog that adds a shortcut, or works on an existing one passed to newInstance: the Shortcut
 * travels as a serialized argument, is read back in onCreate and pre-fills the name and URL fields
 * in onViewCreated. Confirm checks both fields; URL input is normalized and anything else becomes
 * a search URL on the stored engine. A new shortcut gets a default icon and goes to the host's
 * addShortcut, a passed one to deleteShortcut, and the dialog then closes.
 */
package app.browser.sheets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.just.agentweb.WebChromeClient;
import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.activity.MainAc_uctivity;
import com.dalmezo.webbrowser.models.Shortcut;

import app.util.UrlUtils;

import java.io.ByteArrayOutputStream;

public class ShortcutDialogFragment extends DialogFragment
        implements View.OnClickListener {
    private Shortcut shortcut;
    private TextView confirmButton;
    private TextView closeButton;
    private TextInputEditText nameInput;
    private TextInputLayout nameLayout;
    private TextInputEditText urlInput;
    private TextInputLayout urlLayout;
    private Context context;

    public ShortcutDialogFragment() {
        new WebChromeClient() {
            public void onReceivedIcon(WebView webView, Bitmap favicon) {
                super.onReceivedIcon(webView, favicon);
            }
        };
    }

    /**
     * With a null shortcut no arguments are set, so onCreate leaves shortcut null and the dialog
     * runs in add mode.
     */
    public static ShortcutDialogFragment newInstance(Shortcut shortcut) {
        ShortcutDialogFragment dialogFragment = new ShortcutDialogFragment();
        Bundle args = new Bundle();
        if (shortcut != null) {
            args.putSerializable("shortcut", shortcut);
            dialogFragment.setArguments(args);
        }
        return dialogFragment;

    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Both fields are checked independently, so empty name and empty URL show their errors at the
     * same time.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_dialog) {
            dismiss();
        } else if (id == R.id.confirm) {
            if (TextUtils.isEmpty(nameInput.getText().toString())) {
                nameLayout.setError(getString(R.string.name_required));
                nameLayout.setErrorEnabled(true);
            } else {
                nameLayout.setErrorEnabled(false);
            }
            if (TextUtils.isEmpty(urlInput.getText().toString())) {
                urlLayout.setError(getString(R.string.url_required));
                urlLayout.setErrorEnabled(true);
            } else {
                urlLayout.setErrorEnabled(false);
            }
            // Proceeds only when both fields hold text; otherwise a toast repeats that both are
            // required.
            if (!TextUtils.isEmpty(nameInput.getText().toString()) && !TextUtils.isEmpty(urlInput.getText().toString())) {
                Bitmap thumb;
                String userUrl = urlInput.getText().toString();
                // Text that is not a URL becomes a search on the stored engine: the text is encoded
                // and appended to that engine's search URL.
                if (UrlUtils.isUrl(userUrl)) {
                    userUrl = UrlUtils.normalizeUrl(userUrl);
                } else {
                    userUrl = UrlUtils.getSearchUrl(context.getSharedPreferences(
                            getString(R.string.pref_file_name), Context.MODE_PRIVATE)
                            .getString(getString(R.string.pref_key_search_engine), "google")) + Uri.encode(userUrl);
                }

                String url = userUrl;
                // The default earth bitmap is decoded on every confirm but becomes the icon only
                // for a new shortcut; an existing shortcut keeps its icon.
                thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.earth);
                Shortcut shortcutToSave = shortcut;
                if (shortcutToSave == null) {
                    shortcutToSave = new Shortcut();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect on the stored bytes.
                    thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] icon = stream.toByteArray();
                    shortcutToSave.setIcon(icon);
                }
                shortcutToSave.setUrl(url);
                shortcutToSave.setTitle(nameInput.getText().toString());
                // The host call is chosen by whether a shortcut came in through the arguments; the
                // host is cast to MainAc_uctivity.
                if (shortcut != null) {
                    ((MainAc_uctivity) context).deleteShortcut(shortcutToSave);
                } else {
                    ((MainAc_uctivity) context).addShortcut(shortcutToSave);
                }

                dismiss();
                Toast.makeText(getActivity(), "Successfully Add Shortcut", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Name and Url is required", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The shortcut is restored from the arguments here, before onViewCreated uses it to pre-fill
     * the fields.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shortcut = (Shortcut) getArguments().getSerializable("shortcut");
        }
        // Shows the dialog without the default frame, using MiddleDialogStyle as its theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.frag_shortcut, viewGroup, false);

        return view;
    }

    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onClick's confirm path uses context for preferences, resources and
        // the host cast.
        this.context = null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(R.id.close_dialog);
        confirmButton = view.findViewById(R.id.confirm);
        nameInput = view.findViewById(R.id.edt_site_name);
        urlInput = view.findViewById(R.id.edt_site_url);
        nameLayout = view.findViewById(R.id.edt_name_layout);
        urlLayout = view.findViewById(R.id.edt_url_layout);
        if (shortcut != null) {
            nameInput.setText(shortcut.getTitle());
            urlInput.setText(shortcut.getUrl());
        }
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }
}
