/*
 * Supplies a grid's cells from a list of BottomMenu entries. getView inflates a cell once per
 * view, keeps its icon and text views in a holder stored as the view's tag, and on every call
 * fills them from the entry at that position.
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
import com.dalmezo.webbrowser.models.BottomMenu;

import java.util.List;

/**
 * Cells of the bottom sheet's menu grid, each an icon above its text. The grid position is the
 * list index, which BottomMenuDialog's click switch relies on.
 */
public class BottomMenuAdapter extends BaseAdapter {

    private List<BottomMenu> menuItems;
    private Context context;

    public BottomMenuAdapter(List<BottomMenu> menuItems, Context context) {
        this.menuItems = menuItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, e.g. the third cell has id 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;

        // A recycled cell reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bottom_menu_item, parent, false);
            holder = new MenuViewHolder();
            holder.icon = convertView.findViewById(R.id.bottom_menu_icon);
            holder.text = convertView.findViewById(R.id.bottom_menu_text);
            convertView.setTag(holder);
        } else {
            // The tag set in the branch above is what a recycled view carries, so this cast finds
            // a MenuViewHolder.
            holder = (MenuViewHolder) convertView.getTag();
        }

        BottomMenu item = menuItems.get(position);
        // Both views are set on every call, so a recycled cell never keeps the previous entry's
        // icon or text.
        holder.icon.setImageResource(item.getIcon());
        holder.text.setText(item.getText());

        return convertView;
    }

    private class MenuViewHolder {
        ImageView icon;
        TextView text;
    }
}
