// Stand-in for the HTTP call callback (OkHttp's Callback): a response, b failure.
package e;

import java.io.IOException;

public interface f_2 {
    void a(e_2 call, a0 response);

    void b(e_2 call, IOException e);
}
