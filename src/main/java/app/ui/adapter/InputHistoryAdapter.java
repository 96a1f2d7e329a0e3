/*
 * Supplies rows for an AdapterView from a list of earlier inputs, each row showing the input's
 * title beside an earth icon. Row views are reused: the first inflation stores a holder in the
 * view's tag, and later calls read it back. On every getView the night-mode flag is read from the
 * app's shared preferences and decides whether the title is coloured white.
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

import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.models.InputHistory;

import java.util.List;

public class InputHistoryAdapter extends BaseAdapter {

    private List<InputHistory> items;
    /**
     * Opened once in the constructor. The night-mode key is read on every getView, so a change
     * appears on the next redraw without creating a new adapter.
     */
    private SharedPreferences preferences;
    private Context context;

    public InputHistoryAdapter(Context context, List<InputHistory> items) {
        this.context = context;
        this.items = items;
        preferences = context.getSharedPreferences(context.getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not stay with its item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InputHistoryViewHolder holder;
        InputHistory item = items.get(position);

        // A null convertView means there is no row to reuse: the layout is inflated and its two
        // views are cached in a holder kept as the tag. Otherwise the holder from that earlier
        // inflation is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.input_url_history_item_onli, parent, false);
            holder = new InputHistoryViewHolder();
            holder.title = convertView.findViewById(R.id.history_title);
            holder.icon = convertView.findViewById(R.id.input_history_icon);
            convertView.setTag(holder);
        } else {
            holder = (InputHistoryViewHolder) convertView.getTag();
        }

        holder.title.setText(item.getTitle());
        if (preferences.getBoolean(context.getString(R.string.pref_key_night_mode), false)) {
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            holder.icon.setBackgroundResource(R.drawable.ic_earth_simple_white);
        } else {
            holder.icon.setBackgroundResource(R.drawable.ic_earth_simple_white);
        }

        return convertView;
    }

    private class InputHistoryViewHolder {
        TextView title;
        ImageView icon;
    }
}
