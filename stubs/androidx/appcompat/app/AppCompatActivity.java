// Stand-in for AndroidX AppCompat: AppCompatActivity, an android.app.Activity that owns a fragment manager
// (getSupportFragmentManager()) and a back dispatcher (getOnBackPressedDispatcher()).
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends Activity directly; the library's AppCompatActivity extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
    private final FragmentManager fragments = new FragmentManager(this);
    private final OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher(this::defaultBack);
    // request code -> fragment that started the activity, so the result goes back to it
    private final Map<Integer, Fragment> resultTargets = new HashMap<>();

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return dispatcher;
    }

    /** The delegate the content view goes through. */
    public AppCompatDelegate getDelegate() {
        // A new delegate on every call; the library creates one and keeps it.
        return AppCompatDelegate.create(this, this);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.dispatch(FragmentManager.VIEW_CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.executePendingTransactions();
        fragments.dispatch(FragmentManager.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.executePendingTransactions();
        fragments.dispatch(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        fragments.dispatch(FragmentManager.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragments.dispatch(FragmentManager.VIEW_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragments.dispatch(FragmentManager.NONE);
        super.onDestroy();
    }

    /** Back goes to the dispatcher; with no callback to take it, the activity's own Back runs. */
    @Override
    public void onBackPressed() {
        dispatcher.onBackPressed();
    }

    private void defaultBack() {
        super.onBackPressed();
    }

    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode >= 0) {
            resultTargets.put(requestCode, fragment);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment target = resultTargets.remove(requestCode);
        if (target != null) {
            target.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
