/*
 * Shows a frameless dialog with an editable file name and a formatted size for a pending download.
 * newInstance packs the name, url, size and MIME type into arguments, and onCreate reads them
 * back. Confirm asks for WRITE_EXTERNAL_STORAGE through AndPermission. When it is granted, the
 * edited name, url, MIME type and size go to the current tab's downloadFile, reached by casting
 * the host context to MainAc_uctivity, and the dialog closes. A denial or the close button only
 * dismisses.
 */
package app.browser.sheets;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.activity.MainAc_uctivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class DownloadConfirmDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    private String fileName;
    public String url;
    /**
     * Used both for the size label and as the size handed to downloadFile.
     */
    public long fileSize;
    public String mimeType;

    public Context context;
    public EditText fileNameEdit;

    /**
     * Values travel in the arguments bundle, so they are read back in onCreate under the same four
     * keys.
     */
    public static DownloadConfirmDialog newInstance(String fileName, long fileSize, String url, String mimeType) {
        DownloadConfirmDialog fragment = new DownloadConfirmDialog();
        Bundle args = new Bundle();
        args.putString("file_name", fileName);
        args.putString("url", url);
        args.putLong("file_size", fileSize);
        args.putString("mime_type", mimeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as the null guard for the permission callbacks and as the activity the confirm path
        // casts.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fileName = getArguments().getString("file_name");
            url = getArguments().getString("url");
            fileSize = getArguments().getLong("file_size");
            mimeType = getArguments().getString("mime_type");
        }
        // setStyle must be applied before the dialog is built, which onCreate precedes.
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_download_confirm_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.fileNameEdit = view.findViewById(R.id.dl_file_name);
        fileNameEdit.setText(fileName);
        TextView fileSizeText = view.findViewById(R.id.dl_file_size);
        // AppUtils.formatFileSize turns the raw byte count into the displayed text.
        fileSizeText.setText(AppUtils.formatFileSize(fileSize));
        TextView close = view.findViewById(R.id.close_dialog);
        close.setOnClickListener(this);
        TextView confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_dialog:
                dismiss();
                break;
            case R.id.confirm:
                // After onDetach clears context, a confirm tap does nothing.
                if (context != null) {
                    // ask for storage permission before starting the download
                    AndPermission.with(this)
                            .runtime()
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // The permission result can arrive after the dialog has
                                    // detached, so context is checked again before it is used.
                                    if (context!=null){
                                        // The host must be a MainAc_uctivity, or this cast throws
                                        // a ClassCastException.
                                        BrowserFragment browserFragment = ((MainAc_uctivity)context).getCurrentTab();
                                        // Uses the possibly edited text from the field, not the
                                        // file_name argument.
                                        browserFragment.downloadFile(fileNameEdit.getText().toString(), url, mimeType, fileSize);
                                        Toast.makeText(context, R.string.dl_start, Toast.LENGTH_SHORT).show();
                                        dismiss();
                                    }
                                }
                            })
                            .onDenied(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    if (context != null) {
                                        dismiss();
                                    }
                                }
                            })
                            .start();
                }
                break;
            default:
                break;
        }
    }
}
