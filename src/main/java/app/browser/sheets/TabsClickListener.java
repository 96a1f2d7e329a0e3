/*
 * Tabs button handler. A click asks AdManager to show an ad, and through TabsCallback the result
 * calls showTabManage, which asks the host to open the tab manager.
 */
package app.browser.sheets;

import android.os.Bundle;
import android.view.View;

import app.util.AdManager;

class TabsClickListener implements View.OnClickListener {
    final BrowserFragment fragment;

    TabsClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AdManager.getInstance().showAd(false, new TabsCallback(this));
    }

    /**
     * statusCode is not checked, so the tab manager opens whatever the ad outcome was.
     */
    public void showTabManage(int statusCode) {
        Bundle data = new Bundle();
        data.putString("from", "browser_fragment");
        data.putString("action", "show_tab_manage_fragment");
        fragment.fragmentListener.onFragmentAction(data);
    }
}
