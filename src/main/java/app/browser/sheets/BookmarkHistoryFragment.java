/*
 * Hosts a two-tab pager of history and bookmark lists under a top bar whose back button and the
 * system back press either leave selection mode or send the host activity a close_bookmark bundle
 * through OnFragmentInteractionListener. onAttach requires the host context to implement that
 * listener. onViewCreated looks up the views, builds the pages and then links the tabs to the
 * pager. While started, it listens on the default EventBus for CheckItemMessage counts and shows
 * them in the toolbar title. setSelectionMode swaps the back icon between a close mark and an
 * arrow, and clearSelection resets both child lists and turns selection mode off.
 */
package app.browser.sheets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.callback.OnFragmentInteractionListener;
import app.util.AppUtils;

import com.google.android.material.tabs.TabLayout;
import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.models.CheckItemMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookmarkHistoryFragment extends Fragment {

    /**
     * Set in onAttach from the host context and cleared in onDetach; receives every close_bookmark
     * bundle this page sends.
     */
    public OnFragmentInteractionListener listener;
    private HistoryBookmarkFragment historyListFragment;
    private BookmarkFragment bookmarkListFragment;
    /**
     * Parallel to fragments: index 0 is history and index 1 is bookmark, and the adapter reads
     * both by position, so the two lists must keep the same length and order.
     */
    public List<String> titles;
    public List<Fragment> fragments;
    private BookmarkPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView toolbarTitle;
    private RelativeLayout topBackBar;
    private ImageView backButtonIcon;
    /**
     * Read by the back bar click and the back-press callback to choose between clearSelection and
     * closing the page.
     */
    public boolean selectionMode = false;
    private Context context;

    /**
     * Needs viewPager to be found first, so it runs only from onViewCreated after the view
     * lookups.
     */
    private void setupPages() {
        titles = new ArrayList<>();
        titles.add(context.getString(R.string.history));
        titles.add(context.getString(R.string.bookmark));

        fragments = new ArrayList<>();
        historyListFragment = HistoryBookmarkFragment.newInstance("history");
        fragments.add(historyListFragment);
        bookmarkListFragment = BookmarkFragment.newInstance("bookmark");
        fragments.add(bookmarkListFragment);

        // Pages are managed by this fragment's child fragment manager, so they go with this page
        // when it is closed and a reopened page shows its own.
        pagerAdapter = new BookmarkPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Because getItemPosition returns POSITION_NONE, a notify makes the pager drop its current
        // pages and ask the adapter again for every position.
        pagerAdapter.notifyDataSetChanged();
    }

    private void setupTabs() {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Unselected tab text uses tab_unactive and the selected tab uses white; both night and
        // day paths pass the same pair.
        if (AppUtils.isNightMode(context)) {
            tabLayout.setTabTextColors(ContextCompat.getColor(context, R.color.tab_unactive), ContextCompat.getColor(context, R.color.white));
        } else {
            tabLayout.setTabTextColors(ContextCompat.getColor(context, R.color.tab_unactive), ContextCompat.getColor(context, R.color.white));
        }
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.white));
        ViewCompat.setElevation(tabLayout, 10);
        // Tab labels come from the adapter's getPageTitle, so this must run after setupPages has
        // set the adapter.
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * Takes no parameters, so the bundle it attaches is empty.
     */
    public static BookmarkHistoryFragment newInstance() {
        BookmarkHistoryFragment fragment = new BookmarkHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Night mode picks the white or black variant: ic_close or ic_close_black while selecting, and
     * ic_left_arrow_white or ic_left_arrow otherwise.
     */
    public void setSelectionMode(boolean activated) {
        selectionMode = activated;
        if (selectionMode) {
            if (AppUtils.isNightMode(context)) {
                backButtonIcon.setImageResource(R.drawable.ic_close);
            } else {
                backButtonIcon.setImageResource(R.drawable.ic_close_black);
            }
        } else {
            if (AppUtils.isNightMode(context)) {
                backButtonIcon.setImageResource(R.drawable.ic_left_arrow_white);
            } else {
                backButtonIcon.setImageResource(R.drawable.ic_left_arrow);
            }
        }
    }

    /**
     * Sends the same from and action keys as the back paths, plus the url.
     */
    public void sendCloseBookmark(String url){
        Bundle args = new Bundle();
        args.putString("from", "bookmark_history_fragment");
        args.putString("action", "close_bookmark");
        args.putString("url", url);
        listener.onFragmentAction(args);
    }

    /**
     * Called by both back paths and by EditBookmarkDialog after a save; uses the page references
     * set in setupPages.
     */
    public void clearSelection() {
        historyListFragment.showDeleteAllMode();
        bookmarkListFragment.exitSelectionMode();
        setSelectionMode(false);
    }

    /**
     * Throws a RuntimeException at attach time when the host does not implement
     * OnFragmentInteractionListener, so later listener calls can assume an implementation.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        listener = null;
        bookmarkListFragment = null;
        historyListFragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_bookmark_history, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Delivered on the main thread because it touches the toolbar view; a count of 3 shows
     * selected_num formatted with 3, while 0 or a negative count shows selected_none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckItemMessage event) {
        int selected = event.getNumber();
        if (selected > 0) {
            toolbarTitle.setText(getString(R.string.selected_num, selected));
        } else {
            toolbarTitle.setText(getString(R.string.selected_none));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so events arrive only while the
        // fragment is started and a restart never registers it twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the list built in setupPages, so the adapter reports zero pages if it is asked
        // again.
        fragments.clear();
        historyListFragment = null;
        bookmarkListFragment = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.bookmark_tab);
        viewPager = view.findViewById(R.id.bookmark_viewpager);
        toolbarTitle = view.findViewById(R.id.common_toolbar_title);
        backButtonIcon = view.findViewById(R.id.common_img_back);

        setupPages();
        setupTabs();

        topBackBar = view.findViewById(R.id.common_topbar_back);
        topBackBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a tap only ends the selection; the page closes on a later tap.
                if (selectionMode) {
                    clearSelection();
                    return;
                }
                Bundle args = new Bundle();
                args.putString("from", "bookmark_history_fragment");
                args.putString("action", "close_bookmark");
                listener.onFragmentAction(args);
            }
        });
        // Starts with the day-mode arrow whatever the theme, until setSelectionMode picks an icon.
        backButtonIcon.setImageResource(R.drawable.ic_left_arrow);

        // back press leaves selection mode first, then closes the page
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (selectionMode) {
                    clearSelection();
                    return;
                }
                Bundle args = new Bundle();
                args.putString("from", "bookmark_history_fragment");
                args.putString("action", "close_bookmark");
                listener.onFragmentAction(args);
            }
        });
    }

    /**
     * An inner class, so it reads the outer fragment's titles and fragments lists directly.
     */
    public class BookmarkPagerAdapter extends FragmentPagerAdapter {

        public BookmarkPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances made in setupPages instead of creating a new page per call.
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
