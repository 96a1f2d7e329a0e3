// Stand-in for the permission library's runtime request: permission(permissions) to ask,
// onGranted(action) when granted, onDenied(action) when denied, start(). Held permissions (the checker package says so) are
// granted at once; otherwise PermissionActivity asks the system and its answer decides.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.yanzhenjie.permission.checker.HeldChecker;

import java.util.Arrays;
import java.util.List;

public class RuntimeRequest {
    private final Context context;
    private String[] permissions = new String[0];
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    RuntimeRequest(Context context) {
        this.context = context;
    }

    public RuntimeRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public RuntimeRequest onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public RuntimeRequest onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        if (HeldChecker.held(context, permissions)) {
            answer(true);
            return;
        }
        PermissionActivity.pending = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void answer(int[] results) {
        boolean all = results.length > 0;
        for (int result : results) {
            all &= result == PackageManager.PERMISSION_GRANTED;
        }
        answer(all);
    }

    private void answer(boolean all) {
        Action<List<String>> action = all ? granted : denied;
        if (action != null) {
            // Both actions get every requested permission; AndPermission hands onDenied only the
            // refused ones.
            action.onAction(Arrays.asList(permissions));
        }
    }
}
