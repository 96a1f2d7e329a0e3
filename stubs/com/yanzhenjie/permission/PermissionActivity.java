// Stand-in for the permission library's invisible activity: asks the system for the permissions
// of the pending RuntimeRequest and hands the answer back to it.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.os.Bundle;

public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static RuntimeRequest pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RuntimeRequest request = pending;
        pending = null;
        finish();
        if (request != null) {
            request.answer(grantResults);
        }
    }
}
