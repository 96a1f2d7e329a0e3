/*
 * Shows the open tabs in a RecyclerView, each row with a title, a thumbnail (or the home image
 * when there is none) and a remove button. A press on the remove button reaches the adapter's own
 * onClick, which reads the row position from the button's tag, reports REMOVE and shows a toast. A
 * press on the rest of the row reports ITEM with the position captured at bind time, and a long
 * press goes to the long-click listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.models.Tab;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder>
        implements View.OnClickListener {

    private List<Tab> tabs;

    /**
     * Has no setter and is assigned directly. When it is null, a long press is consumed with no
     * callback.
     */
    public OnTabLongClickListener longClickListener;
    public OnTabActionListener actionListener;
    Context context;

    public TabAdapter(List<Tab> tabs, Context context) {
        this.tabs = tabs;
        this.context = context;
    }

    public void setOnTabActionListener(OnTabActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setCurrentTab(int currentTab) {
    }

    @Override
    public int getItemCount() {
        return this.tabs.size();
    }

    @Override
    public void onClick(View v) {
        // The view passed here is removeButton, whose tag is reset to the row position on every
        // bind.
        int position = (Integer) v.getTag();

        if (actionListener == null) return;

        // REMOVE only reports the position; removing the tab from the list and notifying the
        // adapter are up to the listener.
        if (v.getId() == R.id.tab_item_remove) {
            actionListener.onTabAction(v, TabAction.REMOVE, position);
            Toast.makeText(context,"Your Tab Successfully Clear !",Toast.LENGTH_SHORT).show();
        } else {
            actionListener.onTabAction(v, TabAction.ITEM, position);
        }
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, final int position) {
        Tab tab = tabs.get(position);

        holder.titleView.setText(tab.getTitle());
        // Tagged again on every bind so that a reused row's remove button reports the row's new
        // position.
        holder.removeButton.setTag(position);

        // Tabs without a thumbnail show the home drawable, which also replaces the bitmap a reused
        // row showed before.
        if (tab.getThumbnail() != null) {
            holder.thumbnailView.setImageBitmap(tab.getThumbnail());
        } else {
            holder.thumbnailView.setImageResource(R.drawable.home);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null) return;

                // Unless the row root itself has the id tab_item_remove, this branch reports ITEM.
                // REMOVE comes through removeButton's own listener instead.
                if (v.getId() == R.id.tab_item_remove) {
                    actionListener.onTabAction(v, TabAction.REMOVE, position);
                } else {
                    actionListener.onTabAction(v, TabAction.ITEM, position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the row's click does not also fire.
                if (longClickListener == null) return true;
                longClickListener.onTabLongClick(position);
                return true;
            }
        });
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_manage_item_ab, parent, false);
        return new TabViewHolder((view));
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView thumbnailView;
        ImageView removeButton;
        LinearLayout layout;

        public TabViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tab_item_title);
            thumbnailView = itemView.findViewById(R.id.tab_item_thumbnail);
            removeButton = itemView.findViewById(R.id.tab_item_remove);
            layout = itemView.findViewById(R.id.tab_item_layout);
            // Registered once per holder. The adapter's onClick relies on the tag set in
            // onBindViewHolder to find the row.
            removeButton.setOnClickListener(TabAdapter.this);
        }
    }

    public enum TabAction { REMOVE, ITEM }

    public interface OnTabActionListener {
        void onTabAction(View v, TabAction action, int position);
    }

    public interface OnTabLongClickListener {
        void onTabLongClick(int position);
    }
}
