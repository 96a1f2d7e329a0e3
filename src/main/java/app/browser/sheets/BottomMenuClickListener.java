/*
 * Handles taps on the menu button. A click first asks AdManager to show an ad, and the
 * BottomMenuCallback result then makes showBottomMenu send a pop_bottom_menu request to the host.
 */
package app.browser.sheets;

import android.os.Bundle;
import android.view.View;

import app.util.AdManager;

class BottomMenuClickListener implements View.OnClickListener {

    final BrowserFragment fragment;

    BottomMenuClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AdManager.getInstance().showAd(false, new BottomMenuCallback(this));
    }

    /**
     * statusCode is not checked, so the menu is requested whatever the ad outcome was.
     */
    public void showBottomMenu(int statusCode) {
        Bundle data = new Bundle();
        data.putString("from", "browser_fragment");
        data.putString("action", "pop_bottom_menu");
        fragment.fragmentListener.onFragmentAction(data);
    }
}
