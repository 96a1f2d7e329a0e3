// Stand-in for the file download engine's setup parameters: q.l(app) hands out a_2, whose
// b(creator) names the connection creator and a() makes the engine use it.
package com.liulishuo.filedownloader.services;

public class c_2 {

    public static class a_2 {
        private c.c.a.b0.c_2.b_2 creator;

        public a_2 b(c.c.a.b0.c_2.b_2 creator) {
            this.creator = creator;
            return this;
        }

        public void a() {
            if (creator != null) {
                c.c.a.q.f().creator = creator;
            }
        }
    }
}
