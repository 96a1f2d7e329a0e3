/*
 * Adds bookmarks stamped with the current time and finds the first bookmark whose URL exactly
 * matches, through LitePal.
 */
package app.db.dao;

import com.dalmezo.webbrowser.models.Bookmark;

import java.util.Date;

import org.litepal.LitePal;

public class BookmarkDao {

    public void addBookmark(String title, String url){
        Bookmark bookmark = new Bookmark();
        bookmark.setTitle(title);
        bookmark.setUrl(url);
        bookmark.setCreatedAt(new Date());
        bookmark.save();
    }

    public Bookmark findBookmarkByUrl(String url) {
        return LitePal.where("url=?", url).findFirst(Bookmark.class);
    }
}
