/*
 * Stores and reads shortcut records through LitePal, keeping a Context to build the extra add
 * entry from resources. Every save here stamps the current time, and getAllShortcuts orders by
 * that time, so updating a shortcut moves it to the end. The list returned always ends with an
 * unsaved item flagged as the add button.
 */
package app.db.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.AppUtils;
import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.models.Shortcut;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class ShortcutDao {
    Context context;
    public ShortcutDao(Context context) {
        this.context = context;
    }

    public void saveShortcut(Shortcut shortcut){
        shortcut.setCreatedAt(new Date());
        shortcut.save();
    }
    public void addShortcut(String title, String url, Bitmap icon){
        Shortcut shortcut = new Shortcut();
        shortcut.setUrl(url);
        shortcut.setTitle(title);
        // The icon is optional; a null bitmap leaves the shortcut without stored icon bytes.
        if (null != icon){
            shortcut.setIcon(AppUtils.bitmapToBytes(icon));
        }
        shortcut.setCreatedAt(new Date());
        shortcut.save();
    }

    public void deleteShortcut(Shortcut shortcut){
        // Deletes by the record's id, so the shortcut must already have been saved.
        LitePal.delete(Shortcut.class, shortcut.getId());
    }

    public List<Shortcut> getAllShortcuts(){
        // Sorted by creation time, oldest first, using the time that each save sets.
        List<Shortcut> shortcuts = LitePal.order("createdat").find(Shortcut.class);
        // trailing "add" entry shown as the add button
        Shortcut add = new Shortcut();
        add.setTitle(context.getString(R.string.add));
        add.setIcon(AppUtils.bitmapToBytes(BitmapFactory.decodeResource(context.getResources(), R.drawable.add)));
        // Flagged with setAddBtn and never saved, so callers should treat the last element as the
        // add button rather than a stored shortcut.
        add.setAddBtn(true);
        shortcuts.add(add);
        return shortcuts;
    }

    public Shortcut findShortcutByUrl(String url) {
        return LitePal.where("url=?", url).findFirst(Shortcut.class);
    }

    public void updateShortcut(Shortcut shortcut) {
        shortcut.setCreatedAt(new Date());
        shortcut.save();
    }
}
