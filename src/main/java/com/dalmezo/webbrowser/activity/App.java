package com.dalmezo.webbrowser.activity;

import b.m.b_2;

import c.c.a.q;
import c.e.a.a_2;

import com.liulishuo.filedownloader.services.c_2;
import com.dalmezo.webbrowser.R;
import org.litepal.LitePal;

public class App extends b_2 {
    @Override
    public void onCreate() {
        // The base application is set up before any library is initialised.
        super.onCreate();
        LitePal.initialize(this);

        // Download Manager Config
        c_2.a_2 downloadManager = q.l(this);
        //Timeout
        c.c.a.b0.c_2.a_2 httpClient = new c.c.a.b0.c_2.a_2();
        httpClient.d(15000);
        httpClient.e(15000);
        // The timeouts are set on the client before it is handed to the download manager.
        downloadManager.b(new c.c.a.b0.c_2.b_2(httpClient));
        downloadManager.a();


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
