// Stand-in for the HTTP response (OkHttp's Response), handed on to okhttp3: n(name) a header.
package e;

import okhttp3.Response;

public class a0 {
    private final Response response;

    a0(Response response) {
        this.response = response;
    }

    public String n(String name) {
        return response.header(name);
    }
}
