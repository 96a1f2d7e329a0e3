// Stand-in for AndroidX AppCompat: AppCompatDelegate, the helper an AppCompatActivity hands its content view to.
package androidx.appcompat.app;

public abstract class AppCompatDelegate {
    public abstract void setContentView(int layoutResId);
}
