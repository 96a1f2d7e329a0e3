// Stand-in for the file download engine's setup parameters (FileDownloader's
// DownloadMgrInitialParams): FileDownloader.setupOnApplicationOnCreate(app) hands out an
// InitCustomMaker, whose connectionCreator(creator) names the connection creator and commit() makes
// the engine use it.
package com.liulishuo.filedownloader.services;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

public class DownloadMgrInitialParams {

    public static class InitCustomMaker {
        private FileDownloadUrlConnection.Creator creator;

        public InitCustomMaker connectionCreator(FileDownloadUrlConnection.Creator creator) {
            this.creator = creator;
            return this;
        }

        public void commit() {
            if (creator != null) {
                FileDownloader.getImpl().creator = creator;
            }
        }
    }
}
