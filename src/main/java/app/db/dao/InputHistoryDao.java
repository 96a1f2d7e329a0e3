/*
 * Saves typed-input history records stamped with now, finds the first record whose URL exactly
 * matches through LitePal, and re-stamps an existing record on refresh so its time moves to now.
 */
package app.db.dao;

import com.dalmezo.webbrowser.models.InputHistory;

import java.util.Date;

import org.litepal.LitePal;

public class InputHistoryDao {

    public void saveInputHistory(InputHistory history){
        history.setCreatedAt(new Date());
        history.save();
    }

    public InputHistory findInputHistoryByUrl(String url) {
        return LitePal.where("url=?", url).findFirst(InputHistory.class);
    }

    public void refreshInputHistory(InputHistory history){
        history.setCreatedAt(new Date());
        history.save();
    }
}
