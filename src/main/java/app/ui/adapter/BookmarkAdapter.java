/*
 * Adapts one list of Bookmark items in which each item is either a day title row or an entry row.
 * getItemViewType maps the item's title flag to a view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. Entry rows show a checkbox, and sometimes an
 * edit button, while selection mode is on. Taps, long presses and edits are reported by position
 * to listeners set from outside, and checkbox toggles update the item and post the new checked
 * count over EventBus. Callers change the modes through the setters and then call refresh so that
 * every row rebinds.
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
import com.dalmezo.webbrowser.models.Bookmark;
import com.dalmezo.webbrowser.models.CheckItemMessage;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows bookmarks, or one flat list that mixes day title rows and entries. Each item's
 * isItemTitle flag picks the row type; a title row shows its day as yyyy-MM-dd.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {

    /**
     * The caller's list itself: the adapter reads and writes the checked flags of these same
     * objects, and the constructor stores the reference without copying.
     */
    public List<Bookmark> items;
    /**
     * Shows the checkboxes on entry rows, and the edit buttons as well when editable is set.
     */
    private boolean selectionMode;
    /**
     * Takes effect only while selectionMode is true.
     */
    private boolean editable;
    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;
    private Context context;

    public BookmarkAdapter(List<Bookmark> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * BookmarkFragment passes false for its history page and true for bookmarks. True shows each
     * row's edit button while selection mode is on.
     */
    public void setHistoryMode(boolean editable) {
        this.editable = editable;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Rebinds every row, e.g. after the selection mode or the list changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 means a day title and 1 an entry, as onCreateViewHolder expects.
        return items.get(position).isItemTitle() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, final int position) {
        Bookmark item = items.get(position);

        if (!item.isItemTitle()) {
            // Night mode recolors the title and swaps in the night globe icon; day mode only sets
            // the day icon.
            if (AppUtils.isNightMode(context)) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                holder.iconView.setBackgroundResource(R.drawable.earth_night);
            } else {
                holder.iconView.setBackgroundResource(R.drawable.earth);
            }
            holder.titleView.setText(item.getTitle());

            // Shown only when both flags hold, so the history page, which passes editable false,
            // never shows it.
            holder.editButton.setVisibility(selectionMode && editable ? View.VISIBLE : View.GONE);
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.onItemClick(v, ActionType.EDIT, position);
                }
            });

            // The listener is dropped first so that rebinding a recycled row reports no toggle.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            // The state comes from the item, so a recycled row shows its new item's selection and
            // not the previous one's.
            holder.checkBox.setChecked(item.isChecked());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Posts the number of checked items after each toggle.
                    items.get(position).setChecked(isChecked);

                    // The count covers the whole list, e.g. five items with two checked post a
                    // message carrying 2.
                    int c = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).isChecked()) c++;
                    }

                    EventBus.getDefault().post(new CheckItemMessage(c));
                }
            });
        } else {
            // SimpleDateFormat uses the default time zone, so the header shows the local calendar
            // day of createdAt.
            holder.sectionTitleView.setText(new SimpleDateFormat("yyyy-MM-dd").format(item.getCreatedAt()));
            holder.sectionTitleView.setBackgroundResource(R.color.bg);
        }

        // Title rows report taps and long presses too, so listeners receive their positions as
        // well and need to check isItemTitle themselves.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onItemClick(v, ActionType.ITEM, position);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) longClickListener.onItemLongClick(position);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the title layout; any other value gets the entry layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_section_title, parent, false);
            return new BookmarkViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item_uc, parent, false);
            return new BookmarkViewHolder(view);
        }
    }

    /**
     * Holds the views of either row kind; those the row's layout lacks stay null.
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView sectionTitleView;
        ImageView iconView;
        ImageView editButton;
        CheckBox checkBox;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.bookmark_title);
            sectionTitleView = itemView.findViewById(R.id.section_title);
            iconView = itemView.findViewById(R.id.history_site_icon);
            editButton = itemView.findViewById(R.id.bookmark_edit);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * EDIT comes from a row's edit button and ITEM from a tap on the row itself.
     */
    public enum ActionType { EDIT, ITEM }

    public interface OnItemClickListener {
        /**
         * position is the adapter position captured when the row was bound.
         */
        void onItemClick(View view, ActionType actionType, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
