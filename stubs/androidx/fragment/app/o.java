// Stand-in for AndroidX Fragment: o is FragmentTransaction under its letter name (what FragmentManager.a() gives).
package androidx.fragment.app;

public class o extends FragmentTransaction {
    o(FragmentManager manager) {
        super(manager);
    }
}
