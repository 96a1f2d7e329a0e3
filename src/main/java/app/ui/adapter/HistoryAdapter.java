/*
 * Binds history entries to a RecyclerView that mixes section headers and entry rows, choosing each
 * row's type from the item's isItemTitle flag. getItemViewType maps headers to 0 and entries to 1.
 * onCreateViewHolder inflates the matching layout into one of two subclasses of a shared holder,
 * and onBindViewHolder fills only the fields that subclass found. In edit mode, entry rows show a
 * checkbox and, when enabled, an edit icon; each toggle stores the flag on the item, counts the
 * checked items and posts that count on the default EventBus. Row clicks and long presses are
 * passed to the two listener interfaces.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.models.CheckItemMessage;
import com.dalmezo.webbrowser.models.History_uc;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>
        implements View.OnClickListener {

    /**
     * Scanned in full on every toggle to recount the checked items, so it must hold the same
     * objects the rows display.
     */
    public List<History_uc> items;
    private boolean editMode;
    /**
     * Must be set before rows are created. A holder built while it was false never looks up
     * editButton, yet binding with it true uses that field.
     */
    public boolean showEditIcon = false;
    public OnHistoryLongClickListener longClickListener;
    public OnHistoryActionListener actionListener;
    private Context context;

    public HistoryAdapter(List<History_uc> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setShowEditIcon(boolean showEditIcon) { this.showEditIcon = showEditIcon; }

    public void setOnHistoryActionListener(OnHistoryActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnHistoryLongClickListener(OnHistoryLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder relies on these exact values: 0 for a section header, 1 for an entry.
        return items.get(position).isItemTitle() ? 0 : 1;
    }

    @Override
    public void onClick(View v) {
        // For the edit icon, this tag is the row position set in onBindViewHolder.
        int position = (Integer) v.getTag();

        if (actionListener == null) return;
        // The edit icon has id bookmark_edit and is the view registered with this handler, so its
        // press yields EDIT with that row's position.
        if (v.getId() == R.id.bookmark_edit) {
            actionListener.onHistoryAction(v, HistoryAction.EDIT, position);
        } else {
            actionListener.onHistoryAction(v, HistoryAction.ITEM, position);
        }
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, final int position) {
        HistoryViewHolder viewHolder = holder;
        History_uc item = items.get(position);

        if (!item.isItemTitle()) {
            // A null titleView means the holder was built from the header layout. Binding stops
            // here, which also skips the click listeners set further down.
            if (viewHolder.titleView == null) return;

            if (AppUtils.isNightMode(context)) {
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.iconView.setBackgroundResource(R.drawable.earth_night);
            } else {
                viewHolder.iconView.setBackgroundResource(R.drawable.earth);
            }

            viewHolder.titleView.setText(item.getTitle());

            // The previous binding's listener is dropped first so that setChecked below does not
            // write into the item this row showed before.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            if (editMode) {
                if (showEditIcon) viewHolder.editButton.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);

                if (!item.isItemTitle()) viewHolder.checkBox.setChecked(item.isChecked());
            } else {
                if (showEditIcon) viewHolder.editButton.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.GONE);
            }

            // Gives onClick the position of the row whose edit icon was pressed.
            if (showEditIcon) viewHolder.editButton.setTag(position);
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Worked example: with entries A, B and C where B is already checked, checking
                    // C makes c equal 2 and posts CheckItemMessage(2). Any header whose flag is
                    // set is counted as well.
                    items.get(position).setChecked(isChecked);

                    int c = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).isChecked()) c++;
                    }

                    EventBus.getDefault().post(new CheckItemMessage(c));
                }
            });
        } else {
            // Header rows have only the section title; checkbox, icon and edit state are never
            // touched for them.
            viewHolder.sectionTitleView.setText(item.getTitle());

            if (AppUtils.isNightMode(context)) {
                viewHolder.sectionTitleView.setBackgroundResource(R.color.bg);
            } else {
                viewHolder.sectionTitleView.setBackgroundResource(R.color.bg);
            }
        }

        // Headers and entries both get these listeners. This handler reports EDIT only if the row
        // root itself has the bookmark_edit id; otherwise it reports ITEM with the position
        // captured at bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null) return;
                if (v.getId() == R.id.bookmark_edit) {
                    actionListener.onHistoryAction(v, HistoryAction.EDIT, position);
                } else {
                    actionListener.onHistoryAction(v, HistoryAction.ITEM, position);
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true in both cases, so the long press is consumed and the row's click
                // does not also fire.
                if (longClickListener == null) return true;
                longClickListener.onHistoryLongClick(position);
                return true;
            }
        });
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // getItemViewType returns 0 for headers; any other value inflates an entry row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_section_title, parent, false);
            return new HistoryAdapter.SectionTitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item_uc, parent, false);
            return new HistoryAdapter.HistoryItemViewHolder(view);
        }
    }

    /**
     * A shared holder type lets one adapter bind both layouts. Fields that a layout lacks stay
     * null, so onBindViewHolder checks the item type before using them.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView sectionTitleView;
        ImageView iconView;
        ImageView editButton;
        CheckBox checkBox;

        public HistoryViewHolder(View itemView) {
            super(itemView);

        }
    }

    public class HistoryItemViewHolder extends HistoryAdapter.HistoryViewHolder {

        public HistoryItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.bookmark_title);
            iconView = itemView.findViewById(R.id.history_site_icon);
            checkBox = itemView.findViewById(R.id.checkbox);

            // The edit icon is looked up and wired only if showEditIcon is already true when the
            // holder is created.
            if (showEditIcon) {
                    editButton = itemView.findViewById(R.id.bookmark_edit);
                    // HistoryAdapter.this is the adapter's own onClick, which reads the tag set
                    // during binding.
                    editButton.setOnClickListener(HistoryAdapter.this);
            }
        }
    }

    public class SectionTitleViewHolder extends HistoryAdapter.HistoryViewHolder {

        public SectionTitleViewHolder(View itemView) {
            super(itemView);
            sectionTitleView = itemView.findViewById(R.id.section_title);
        }
    }

    public enum HistoryAction { EDIT, ITEM }

    public interface OnHistoryActionListener {
        void onHistoryAction(View v, HistoryAction action, int position);
    }

    public interface OnHistoryLongClickListener {
        void onHistoryLongClick(int position);
    }
}
