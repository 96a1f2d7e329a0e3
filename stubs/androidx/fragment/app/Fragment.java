// Stand-in for AndroidX Fragment: Fragment, driven by this stand-in's FragmentManager through
// attach/create -> view -> start -> resume and back down, following its activity. Its child manager's
// fragments follow it: up after it, down before it, and they go with it when it is destroyed.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

public class Fragment {
    FragmentManager mManager;
    AppCompatActivity mHost;
    ViewGroup mContainer;
    int mContainerId;
    String mTag;
    boolean mAdded;
    boolean mHidden;
    int mState = FragmentManager.NONE;
    View mView;
    FragmentManager mChildManager;
    private Bundle mArguments;
    private boolean mUserVisibleHint = true;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final AppCompatActivity getActivity() {
        return mHost;
    }

    public final AppCompatActivity requireActivity() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final Context requireContext() {
        return requireActivity();
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final FragmentManager getFragmentManager() {
        return mManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildManager == null) {
            mChildManager = new FragmentManager(requireActivity());
            mChildManager.dispatch(mState);
        }
        return mChildManager;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    public final boolean isHidden() {
        return mHidden;
    }

    public View getView() {
        return mView;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        mUserVisibleHint = isVisibleToUser;
    }

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        requireActivity().startActivityFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    /** Steps the lifecycle one state at a time up or down to the target state. */
    void moveTo(int target) {
        while (mState < target) {
            switch (mState) {
                case FragmentManager.NONE:
                    mHost = mManager.host;
                    onAttach(mHost);
                    // Saved state is always null here; after recreation the library passes the
                    // restored Bundle to onCreate, onCreateView and onViewCreated.
                    onCreate(null);
                    break;
                case FragmentManager.CREATED:
                    createView();
                    break;
                case FragmentManager.VIEW_CREATED:
                    onStart();
                    break;
                default:
                    onResume();
                    break;
            }
            mState++;
            if (mChildManager != null) {
                mChildManager.dispatch(mState);
            }
        }
        while (mState > target) {
            if (mChildManager != null) {
                mChildManager.dispatch(mState - 1);
            }
            switch (mState) {
                case FragmentManager.RESUMED:
                    onPause();
                    break;
                case FragmentManager.STARTED:
                    onStop();
                    break;
                case FragmentManager.VIEW_CREATED:
                    destroyView();
                    break;
                default:
                    onDestroy();
                    // Back callbacks owned by this fragment are dropped only here; the library
                    // drops them when the fragment stops and adds them again on start.
                    mHost.getOnBackPressedDispatcher().removeCallbacksOf(this);
                    onDetach();
                    mHost = null;
                    mChildManager = null;
                    break;
            }
            mState--;
        }
    }

    void createView() {
        ViewGroup container = mContainer;
        if (container == null && mContainerId != 0) {
            container = mHost.findViewById(mContainerId);
            if (container == null) {
                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(mContainerId)
                        + " for fragment " + this);
            }
        }
        mContainer = container;
        mView = onCreateView(LayoutInflater.from(mHost), container, null);
        if (mView != null) {
            if (container != null) {
                container.addView(mView);
            }
            if (mHidden) {
                mView.setVisibility(View.GONE);
            }
            onViewCreated(mView, null);
        }
    }

    void destroyView() {
        onDestroyView();
        if (mView != null && mContainer != null) {
            mContainer.removeView(mView);
        }
        mView = null;
    }

    void setHidden(boolean hidden) {
        if (mHidden == hidden) {
            return;
        }
        mHidden = hidden;
        if (mView != null) {
            mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        if (isAdded()) {
            onHiddenChanged(hidden);
        }
    }
}
