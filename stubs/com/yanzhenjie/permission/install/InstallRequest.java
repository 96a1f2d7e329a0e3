// Stand-in for the permission library's install request (InstallRequest): file(apkFile), start() opens the system
// installer for the file.
package com.yanzhenjie.permission.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class InstallRequest {
    private final Context context;
    private File file;

    public InstallRequest(Context context) {
        this.context = context;
    }

    public InstallRequest file(File apkFile) {
        this.file = apkFile;
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
