/*
 * Supplies rows for an AdapterView that lists search engines, each row showing an engine's title
 * and icon. Row views are reused through a holder stored in the view's tag, so findViewById runs
 * only when a row is first inflated.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.models.SearchEngineItem;

import java.util.ArrayList;

public class SearchEngineAdapter extends BaseAdapter {

    /**
     * Held by reference and read on every call. Changes to the list show only after the owning
     * view redraws.
     */
    private ArrayList<SearchEngineItem> engines;
    private Context context;

    public SearchEngineAdapter(Context context, ArrayList<SearchEngineItem> engines) {
        this.context = context;
        this.engines = engines;
    }

    @Override
    public int getCount() {
        return engines.size();
    }

    @Override
    public Object getItem(int position) {
        return engines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchEngineViewHolder holder;

        // Inflates and caches the views on the first use of a row; a reused row gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_engine_item, parent, false);
            holder = new SearchEngineViewHolder();
            holder.title = convertView.findViewById(R.id.search_engine_title);
            holder.icon = convertView.findViewById(R.id.search_engine_icon);
            convertView.setTag(holder);
        } else {
            holder = (SearchEngineViewHolder) convertView.getTag();
        }

        SearchEngineItem item = engines.get(position);
        holder.title.setText(item.getTitle());
        // getIcon is used as a drawable resource id, not as a bitmap.
        holder.icon.setImageResource(item.getIcon());

        return convertView;
    }

    private class SearchEngineViewHolder {
        TextView title;
        ImageView icon;
    }
}
