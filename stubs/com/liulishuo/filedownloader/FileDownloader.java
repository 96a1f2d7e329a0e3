// Stand-in for the file download engine (FileDownloader): setupOnApplicationOnCreate(app) sets it
// up, getImpl() is the engine; clear(id, path) forgets a task and deletes its file.
package com.liulishuo.filedownloader;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

public class FileDownloader {
    private static FileDownloader instance;

    public FileDownloadUrlConnection.Creator creator = new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration());
    final Map<Integer, BaseDownloadTask> running = new ConcurrentHashMap<>();
    final Set<Integer> paused = ConcurrentHashMap.newKeySet();

    public static DownloadMgrInitialParams.InitCustomMaker setupOnApplicationOnCreate(Application app) {
        // The app argument is ignored, unlike FileDownloader, which keeps the application context.
        return new DownloadMgrInitialParams.InitCustomMaker();
    }

    public static synchronized FileDownloader getImpl() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }

    public void pauseAll() {
        for (BaseDownloadTask task : running.values()) {
            task.pause(false);
        }
    }

    public void pause(int id) {
        BaseDownloadTask task = running.get(id);
        if (task != null) {
            task.pause(false);
        }
    }

    public void clear(int id, String path) {
        BaseDownloadTask task = running.get(id);
        if (task != null) {
            task.pause(true);
        }
        paused.remove(id);
        new File(path).delete();
    }

    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
