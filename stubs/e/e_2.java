// Stand-in for the HTTP call (OkHttp's Call), handed on to okhttp3: r(callback) runs it in the
// background and answers on the main thread (the callers touch views and fragments there).
package e;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class e_2 {
    private final Call call;

    e_2(Call call) {
        this.call = call;
    }

    public void r(final f_2 callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                main.post(() -> callback.b(e_2.this, e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                response.close();
                main.post(() -> callback.a(e_2.this, new a0(response)));
            }
        });
    }
}
