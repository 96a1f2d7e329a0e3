// Stand-in for AndroidX Activity: b_2 is OnBackPressedCallback under its letter name; its handler is b().
package androidx.activity;

public abstract class b_2 extends OnBackPressedCallback {
    public b_2(boolean enabled) {
        super(enabled);
    }

    public abstract void b();

    @Override
    public void handleOnBackPressed() {
        b();
    }
}
