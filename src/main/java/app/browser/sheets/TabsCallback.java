/*
 * Passes the ad manager's result to TabsClickListener so the tab manager opens after the ad step.
 */
package app.browser.sheets;

import app.util.AdManager;

class TabsCallback implements AdManager.AdResultListener {

    final TabsClickListener parent;

    TabsCallback(TabsClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onResult(int statusCode) {
        parent.showTabManage(statusCode);
    }
}
