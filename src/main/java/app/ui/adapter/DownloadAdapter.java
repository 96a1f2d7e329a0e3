/*
 * Binds a list of download records to RecyclerView rows. Each row shows the name, the total and
 * saved size, an icon for the file type and an action button whose label follows the record's
 * status. Pressing the button reads the record again from the LitePal database by task id.
 * Depending on the stored status, it then resumes the download through FileDownloader, pauses it,
 * or installs or opens the finished file in the public Downloads folder. In edit mode a checkbox
 * replaces the button; toggling it stores the checked flag on the item and sends message 1 to the
 * supplied Handler. Long presses and tagged clicks go to the listener interfaces declared at the
 * end.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.MimeUtils;

import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.activity.MainAc_uctivity;
import com.dalmezo.webbrowser.models.DownloadFile;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.install.InstallRequest;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

/**
 * Implements View.OnClickListener itself, so the adapter can act as the click handler for any
 * child view whose tag holds an Integer row position.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> implements View.OnClickListener {
    /**
     * Held by reference; the positions passed to the listeners index into this list.
     */
    private List<DownloadFile> items;
    /**
     * Read on every bind. setEditMode does not notify the adapter, so the owner must refresh the
     * rows before the change shows.
     */
    private boolean editMode;
    /**
     * When this is null, onClick ignores the click.
     */
    private OnDownloadActionListener actionListener;
    public Context context;
    /**
     * Receives a message with what = 1 whenever a row's checkbox is toggled, so it must be
     * non-null once checkboxes can be used.
     */
    public Handler handler;

    public DownloadAdapter(List<DownloadFile> items, Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onClick(View v) {
        // The view's tag must hold an Integer row position. This unboxing cast runs before the
        // listener check.
        final int position = (Integer) v.getTag();
        if (actionListener == null) return;
        // Only a view with id bookmark_edit produces EDIT; any other view produces ITEM.
        if (v.getId() == R.id.bookmark_edit) {
            actionListener.onItemAction(v, DownloadAction.EDIT, position);
        } else {
            actionListener.onItemAction(v, DownloadAction.ITEM, position);
        }
    }

    /**
     * Optional. When it is null, a long press is still consumed but no callback runs.
     */
    public OnDownloadLongClickListener longClickListener;

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, final int position) {
        // Final so that the button and checkbox listeners created below act on this exact object,
        // whatever the position holds later.
        final DownloadFile download = items.get(position);
        holder.nameView.setText(download.getFileName());
        holder.sizeView.setText(AppUtils.formatFileSize(download.getFileSize()));
        holder.savedSizeView.setText(AppUtils.formatFileSize(download.getSavedSize()));

        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.operateButton.setVisibility(View.GONE);
            // Clearing the listener first keeps setChecked from running the listener of a previous
            // binding, which would write the flag into a different item.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(download.isChecked());
        } else {
            // Outside edit mode the checkbox is only hidden; its checked state is left as it was.
            holder.checkBox.setVisibility(View.GONE);
            holder.operateButton.setVisibility(View.VISIBLE);
        }


        if (AppUtils.isNightMode(context)) {
            holder.operateButton.setBackgroundResource(R.drawable.shape_corner);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
            holder.sizeView.setTextColor(context.getResources().getColor(R.color.white));
            holder.savedSizeView.setTextColor(context.getResources().getColor(R.color.white));
            holder.slashView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.operateButton.setBackgroundResource(R.drawable.shape_corner);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
            holder.sizeView.setTextColor(context.getResources().getColor(R.color.white));
            holder.savedSizeView.setTextColor(context.getResources().getColor(R.color.white));
            holder.slashView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // Used only to pick the white or the dark variant of each icon below.
        boolean nightMode = AppUtils.isNightMode(context);
        String fileType = MimeUtils.getFileType(download.getMimeType());
        // The largest char matches none of the codes 0 to 4 used below, so any type without a case
        // gets the unknown icon.
        char typeIndex = Character.MAX_VALUE;
        // The hashCode switch only narrows the choice to one candidate string, and equals then
        // confirms it. A different string with the same hash therefore keeps the unknown index.
        switch (fileType.hashCode()) {
            case 96796:
                if (fileType.equals("apk")) {
                    typeIndex = 4;
                    break;
                }
                break;
            case 99640:
                if (fileType.equals("doc")) {
                    typeIndex = 3;
                    break;
                }
                break;
            case 93166550:
                if (fileType.equals("audio")) {
                    typeIndex = 1;
                    break;
                }
                break;
            case 100313435:
                if (fileType.equals("image")) {
                    typeIndex = 0;
                    break;
                }
                break;
            case 112202875:
                if (fileType.equals("video")) {
                    typeIndex = 2;
                    break;
                }
                break;
        }

        // The index maps to icons as 0 image, 1 audio, 2 video, 3 doc and 4 apk. Any other type
        // string keeps the maximum char, fails every test above and reaches the unknown branch.
        if (typeIndex == 0) {
            holder.typeIcon.setImageResource(nightMode ? R.drawable.ic_dl_image_white : R.drawable.ic_dl_image);
        } else if (typeIndex == 1) {
            holder.typeIcon.setImageResource(nightMode ? R.drawable.ic_dl_music_white : R.drawable.ic_dl_music);
        } else if (typeIndex == 2) {
            holder.typeIcon.setImageResource(nightMode ? R.drawable.ic_dl_video_white : R.drawable.ic_dl_video);
        } else if (typeIndex == 3) {
            holder.typeIcon.setImageResource(nightMode ? R.drawable.ic_dl_doc_white : R.drawable.ic_dl_doc);
        } else if (typeIndex != 4) {
            holder.typeIcon.setImageResource(nightMode ? R.drawable.ic_dl_unknown_white : R.drawable.dl_unknown);
        } else {
            holder.typeIcon.setImageResource(nightMode ? R.drawable.ic_dl_apk_white : R.drawable.ic_dl_apk);
        }

        // Status codes: 0 pending, 1 downloading, 2 finished, 3 paused, 4 failed
        String operateText = context.getString(R.string.dl_downloading);
        // The label comes from the in-memory item's status. Any status outside 0 to 4 shows the
        // same open label as a finished download.
        switch (download.getStatus()) {
            case 1:
                operateText = context.getString(R.string.dl_downloading);
                break;
            case 3:
                operateText = context.getString(R.string.dl_paused);
                break;
            case 4:
                operateText = context.getString(R.string.dl_failed);
                break;
            case 2:
                operateText = context.getString(R.string.dl_open);
                break;
            case 0:
                operateText = context.getString(R.string.dl_pending);
                break;
            default:
                operateText = context.getString(R.string.dl_open);
                break;
        }
        holder.operateButton.setText(operateText);
        // A new listener is created on every bind and replaces the one from this holder's previous
        // binding.
        holder.operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be a MainAc_uctivity; any other context throws
                // ClassCastException on the first press.
                MainAc_uctivity activity = (MainAc_uctivity) context;
                BaseDownloadTask task = null;
                DownloadFile file = null;
                // The status is taken from the database row with the same task id, not from the
                // in-memory item, and only the first match is used. When no row matches, nothing
                // changes except the refresh at the end.
                List<DownloadFile> entities = LitePal.where("taskid=?", download.getTaskId()+"").find(DownloadFile.class);
                if (!entities.isEmpty()) {
                    file = entities.get(0);
                }
                if (file != null) {
                    int status = file.getStatus();
                    switch (status) {
                        case 3:
                            download.setStatus(1);
                            file.setStatus(1);
                            file.save();
                            task = FileDownloader.getImpl().create(file.getUrl());
                            // Install and open below build this same path, so the three must stay
                            // in step.
                            task.setPath(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName());
                            task.setListener(activity.getDownloadListener());
                            task.start();
                            break;
                        // Downloading (1): status 3 is stored in both copies and in the database,
                        // then FileDownloader is asked to pause the task by its id.
                        case 1:
                            download.setStatus(3);
                            file.setStatus(3);
                            file.save();
                            FileDownloader.getImpl().pause(file.getTaskId());
                            break;
                        // Finished (2): a file type of "apk" goes to an AndPermission install
                        // request; any other type is opened by MimeUtils with the stored MIME
                        // type. getFileType must not be null here.
                        case 2:
                            if (file.getFileType().equals("apk")) {
                                InstallRequest installer = AndPermission.with(context)
                                        .install();
                                installer.file(new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName()));
                                installer.start();
                            } else {
                                MimeUtils.openFile(context, Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName(), file.getMimeType());
                            }
                            break;
                }
                // Redraws every row so that the new label shows. Pending (0) and failed (4)
                // records reach this refresh without any change.
                notifyDataSetChanged();
            }
            }
        });

        // Reports the position captured at bind time. If the list shifts without a rebind, the
        // listener gets the old index.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(position);
                }
                return true;
            }
        });
        // Attached after setChecked, so binding never fires it. A toggle by the user updates the
        // captured item, then sends what = 1 with no position or count attached.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                download.setChecked(isChecked);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only for the layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item_all, parent, false);
        return new DownloadViewHolder((view));
    }

    /**
     * Looks up the row's seven views once, when the row is inflated, so that binding does not call
     * findViewById again.
     */
    static class DownloadViewHolder extends RecyclerView.ViewHolder {

        public ImageView typeIcon;
        public TextView nameView;
        public TextView sizeView;
        public TextView savedSizeView;
        public Button operateButton;
        public CheckBox checkBox;
        public TextView slashView;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.file_type_img);
            nameView = itemView.findViewById(R.id.file_name);
            sizeView = itemView.findViewById(R.id.file_size);
            savedSizeView = itemView.findViewById(R.id.saved_size);
            operateButton = itemView.findViewById(R.id.dl_operate_btn);
            checkBox = itemView.findViewById(R.id.dl_item_checkbox);
            slashView = itemView.findViewById(R.id.slash);
        }
    }

    /**
     * Only stores the flag; the caller has to refresh the adapter.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnDownloadLongClickListener(OnDownloadLongClickListener longClickListener) { this.longClickListener = longClickListener; }

    public enum DownloadAction { EDIT, ITEM }

    public interface OnDownloadActionListener {
        void onItemAction(View v, DownloadAction action, int position);
    }

    public interface OnDownloadLongClickListener {
        void onItemLongClick(int position);
    }
}
