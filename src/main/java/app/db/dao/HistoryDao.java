/*
 * Both methods stamp the given history record with the current time and save it, so saving and
 * refreshing do the same work.
 */
package app.db.dao;

import com.dalmezo.webbrowser.models.History_uc;

import java.util.Date;

public class HistoryDao {

    public void saveHistory(History_uc history){
        history.setCreatedAt(new Date());
        history.save();
    }

    public void refreshHistory(History_uc history){
        history.setCreatedAt(new Date());
        history.save();
    }
}
