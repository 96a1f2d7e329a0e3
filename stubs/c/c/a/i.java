// Stand-in for the file download engine's listener (FileDownloader): every call arrives on the
// main thread. g pending, c connected, h progress, b completed, f paused, d error; a, i and k are
// hooks this engine does not report.
package c.c.a;

public abstract class i {

    public void a(a_2 task) {
    }

    public abstract void b(a_2 task);

    public abstract void c(a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes);

    public abstract void d(a_2 task, Throwable cause);

    public abstract void f(a_2 task, int soFarBytes, int totalBytes);

    public abstract void g(a_2 task, int soFarBytes, int totalBytes);

    public abstract void h(a_2 task, int soFarBytes, int totalBytes);

    public void i(a_2 task, Throwable cause, int retryingTimes, int soFarBytes) {
    }

    public void k(a_2 task) {
    }
}
