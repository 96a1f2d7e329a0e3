/*
 * Supplies cells for a grid of site shortcuts. Each cell shows a name, an icon decoded from stored
 * bytes and a delete button that is visible only in edit mode. Cells are reused through a holder
 * stored in the view's tag, and every getView rebinds the visibility, colour, click handler, name
 * and icon. Pressing delete only reports the cell's position to OnSiteDeleteListener; removing the
 * shortcut is left to that listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;

import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.models.Shortcut;

import java.util.List;

public class SiteGridAdapter extends BaseAdapter {

    /**
     * A boxed Boolean starting at false. The if in getView unboxes it, so setEditMode must not be
     * given null.
     */
    private Boolean showDelete = false;
    private List<Shortcut> shortcuts;
    private SharedPreferences preferences;
    /**
     * Must be set before any delete button can be pressed, because the click handler calls it
     * without a null check.
     */
    public OnSiteDeleteListener actionListener;
    private Context context;

    public SiteGridAdapter(Context context, List<Shortcut> shortcuts) {
        this.context = context;
        this.shortcuts = shortcuts;
        preferences = context.getSharedPreferences(context.getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    public void setOnSiteDeleteListener(OnSiteDeleteListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        return shortcuts.size();
    }

    @Override
    public Object getItem(int position) {
        return shortcuts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SiteViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sites_grid_item, parent, false);
            holder = new SiteViewHolder();
            holder.deleteButton = convertView.findViewById(R.id.delete_site);
            holder.iconView = convertView.findViewById(R.id.site_icon);
            holder.nameView = convertView.findViewById(R.id.site_name);
            convertView.setTag(holder);
        } else {
            holder = (SiteViewHolder) convertView.getTag();
        }

        if (showDelete) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        if (preferences.getBoolean(context.getString(R.string.pref_key_night_mode), false)) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // A new handler on every getView makes a reused cell report its current position rather
        // than the one it was first built for.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the position; removing the shortcut and refreshing the grid are up
                // to the listener.
                actionListener.onSiteDelete(position);
            }
        });

        holder.nameView.setText(shortcuts.get(position).getTitle());
        // The icon is stored as bytes and decoded to a bitmap on every getView. When there are no
        // bytes, the view is cleared so a recycled cell does not keep the previous icon.
        if (shortcuts.get(position).getIcon() != null) {
            holder.iconView.setImageBitmap(AppUtils.bytesToBitmap(shortcuts.get(position).getIcon()));
        } else {
            holder.iconView.setImageDrawable(null);
        }

        return convertView;
    }

    private class SiteViewHolder {
        ImageView deleteButton;
        ImageView iconView;
        TextView nameView;
    }

    /**
     * Only stores the flag; the grid shows the change once it redraws its cells.
     */
    public void setEditMode(Boolean v) {
        showDelete = v;
    }

    public interface OnSiteDeleteListener {
        void onSiteDelete(int position);
    }
}
