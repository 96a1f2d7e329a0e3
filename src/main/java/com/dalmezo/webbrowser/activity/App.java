package com.dalmezo.webbrowser.activity;

import b.m.b_2;

import c.e.a.a_2;

import com.dalmezo.webbrowser.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

import org.litepal.LitePal;

public class App extends b_2 {
    @Override
    public void onCreate() {
        // The base application is set up before any library is initialised.
        super.onCreate();
        LitePal.initialize(this);

        // Download Manager Config
        DownloadMgrInitialParams.InitCustomMaker downloadManager = FileDownloader.setupOnApplicationOnCreate(this);
        //Timeout
        FileDownloadUrlConnection.Configuration connectionConfig = new FileDownloadUrlConnection.Configuration();
        connectionConfig.connectTimeout(15000);
        connectionConfig.readTimeout(15000);
        // The timeouts are set on the connection before it is handed to the download manager.
        downloadManager.connectionCreator(new FileDownloadUrlConnection.Creator(connectionConfig));
        downloadManager.commit();


        // Called only for its side effect; the returned preferences object is not kept.
        getSharedPreferences(getString(R.string.pref_file_name), MODE_PRIVATE);
        a_2.b(this, "YOUR_APP_KEY", "Google Play", 1, "");

        h.a.b_2 manager = h.a.b_2.A(this);
        manager.i(new h.a.d.b_2());
        manager.i(new h.a.f.b.a_2());
        manager.z(true);
        manager.v();
    }

}
