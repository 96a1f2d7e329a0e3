// Stand-in for the file download engine (FileDownloader): l(app) sets it up, f() is the engine,
// e(url) makes a task, d() pauses all, c(id, path) forgets a task and deletes its file.
package c.c.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class q {
    private static q instance;

    public c.c.a.b0.c_2.b_2 creator = new c.c.a.b0.c_2.b_2(new c.c.a.b0.c_2.a_2());
    final Map<Integer, a_2> running = new ConcurrentHashMap<>();
    final Set<Integer> paused = ConcurrentHashMap.newKeySet();

    public static com.liulishuo.filedownloader.services.c_2.a_2 l(Context app) {
        return new com.liulishuo.filedownloader.services.c_2.a_2();
    }

    public static synchronized q f() {
        if (instance == null) {
            instance = new q();
        }
        return instance;
    }

    public a_2 e(String url) {
        return new a_2(url);
    }

    public void d() {
        for (a_2 task : running.values()) {
            task.pause(false);
        }
    }

    public void pause(int id) {
        a_2 task = running.get(id);
        if (task != null) {
            task.pause(false);
        }
    }

    public void c(int id, String path) {
        a_2 task = running.get(id);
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
