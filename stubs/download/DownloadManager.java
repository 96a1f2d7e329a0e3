// Stand-in for the download engine under its readable names: getInstance(), create(url),
// pause(id); the same engine as c.c.a.q.
package download;

public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public DownloadTask create(String url) {
        return new DownloadTask(url);
    }

    public void pause(int id) {
        c.c.a.q.f().pause(id);
    }
}
