/*
 * Runs once per process before any activity to set up app-wide services. It initializes the
 * LitePal database, configures the FileDownloader manager with custom connection timeouts, opens
 * the app's preference file, starts UMeng analytics, and loads the skin through SkinCompatManager
 * with AppCompat and Material view inflaters.
 */
package com.dalmezo.webbrowser.activity;

import androidx.multidex.MultiDexApplication;

import com.dalmezo.webbrowser.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.umeng.commonsdk.UMConfigure;

import org.litepal.LitePal;

import skin.support.SkinCompatManager;
import skin.support.app.SkinAppCompatViewInflater;
import skin.support.design.app.SkinMaterialViewInflater;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);

        // Download Manager Config
        DownloadMgrInitialParams.InitCustomMaker downloadManager = FileDownloader.setupOnApplicationOnCreate(this);
        //Timeout
        FileDownloadUrlConnection.Configuration connectionConfig = new FileDownloadUrlConnection.Configuration();
        // Both values are in milliseconds, so connecting and reading each get 15 seconds.
        connectionConfig.connectTimeout(15000);
        connectionConfig.readTimeout(15000);
        // The timeouts are set on the connection before it is handed to the download manager.
        downloadManager.connectionCreator(new FileDownloadUrlConnection.Creator(connectionConfig));
        // commit() applies the settings gathered on the builder; without it the custom connection
        // creator is not used.
        downloadManager.commit();


        // The returned preferences are discarded, so this call only obtains the private preference
        // file named by the string resource, creating it if needed.
        getSharedPreferences(getString(R.string.pref_file_name), MODE_PRIVATE);
        UMConfigure.init(this, "YOUR_APP_KEY", "Google Play", UMConfigure.DEVICE_TYPE_PHONE, "");

        // The inflaters are added before loadSkin() so that AppCompat and Material widgets are
        // created as skin-aware views when the skin is applied.
        SkinCompatManager manager = SkinCompatManager.withoutActivity(this);
        manager.addInflater(new SkinAppCompatViewInflater());
        manager.addInflater(new SkinMaterialViewInflater());
        manager.setSkinStatusBarColorEnable(true);
        manager.loadSkin();
    }

}
