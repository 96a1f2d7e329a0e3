// Stand-in for the download engine's task under its readable names (setPath, setListener,
// start); the same task as c.c.a.a_2.
package download;

public class DownloadTask extends c.c.a.a_2 {

    public DownloadTask(String url) {
        super(url);
    }

    public DownloadTask setPath(String path) {
        m(path);
        return this;
    }

    public DownloadTask setListener(c.c.a.i listener) {
        N(listener);
        return this;
    }
}
