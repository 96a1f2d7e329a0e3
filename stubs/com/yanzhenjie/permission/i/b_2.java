// Stand-in for the permission library's install request: b(apkFile), start() opens the system
// installer for the file.
package com.yanzhenjie.permission.i;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class b_2 {
    private final Context context;
    private File file;

    public b_2(Context context) {
        this.context = context;
    }

    public b_2 b(File apkFile) {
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
