/*
 * Forwards the ad manager's result to the bottom-menu listener, so the menu opens once the ad step
 * reports back.
 */
package app.browser.sheets;

import app.util.AdManager;

class BottomMenuCallback implements AdManager.AdResultListener {
    final BottomMenuClickListener parent;

    BottomMenuCallback(BottomMenuClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onResult(int statusCode) {
        parent.showBottomMenu(statusCode);
    }
}
