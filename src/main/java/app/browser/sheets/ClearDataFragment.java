/*
 * Wipes browsing data and then asks the host activity to close this page. onAttach takes the host
 * as its OnFragmentInteractionListener, and every way out ends in closeFragment, which sends that
 * listener a bundle naming this fragment and the close action. The clear button first runs
 * clearData, which deletes two database tables, empties the web cache through the open tabs and
 * removes cookies, then shows a short toast.
 */
package app.browser.sheets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import app.callback.OnFragmentInteractionListener;

import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.activity.MainAc_uctivity;
import com.dalmezo.webbrowser.models.History_uc;
import com.dalmezo.webbrowser.models.InputHistory;

import org.litepal.LitePal;

/**
 * Clears the browsing data: history, input history, the web views' cache and the cookies.
 * Bookmarks and shortcuts are kept. The clear button, the back button and the Back key all close
 * the screen through the host.
 */
public class ClearDataFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; closeFragment dereferences it, so closeFragment may
     * only run between those two calls.
     */
    public OnFragmentInteractionListener listener;

    public static ClearDataFragment newInstance() {
        return new ClearDataFragment();
    }

    /**
     * The web cache is kept per app, so clearing it through any tab's web view empties it for all.
     */
    public void clearData() {
        LitePal.deleteAll(History_uc.class);
        LitePal.deleteAll(InputHistory.class);
        // requireActivity throws when the fragment is not attached, and the cast requires the host
        // to be MainAc_uctivity. A tab whose getAgentWeb is still null is skipped instead of
        // failing the loop.
        for (BrowserFragment tab : ((MainAc_uctivity) requireActivity()).getTabs()) {
            if (tab.getAgentWeb() != null) {
                tab.getAgentWeb().getWebCreator().getWebView().clearCache(true);
            }
        }
        // Passing null means no completion callback is run; flush then writes the cookie store to
        // persistent storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    public void closeFragment() {
        // These two keys and their values are the whole message the listener receives, so changing
        // either changes what the host sees.
        Bundle bundle = new Bundle();
        bundle.putString("from", "clear_data_fragment");
        bundle.putString("action", "close_clear_data_fragment");
        listener.onFragmentAction(bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that can't take the close request fails here at attach time rather than later
        // inside closeFragment.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clear_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.clear_data_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        view.findViewById(R.id.clear_data_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The data is cleared before the toast and the close request, so the page is
                // closed only after the wipe has been started.
                clearData();
                Toast.makeText(getActivity(), getString(R.string.clear_data_done), Toast.LENGTH_SHORT).show();
                closeFragment();
            }
        });
        // Active while this fragment is started; removed when it is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeFragment();
            }
        });
    }
}
