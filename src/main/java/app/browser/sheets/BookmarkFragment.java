/*
 * Shows the saved bookmarks or the browsing history, read from the LitePal Bookmark table, in a
 * RecyclerView. In history mode it adds a date header row whenever the day changes, and it also
 * hosts a native ad section. onCreate reads the type argument. onViewCreated binds the views,
 * creates the bookmarks list and then calls setupAdapter, which reloads from the database through
 * loadBookmarks and builds a new adapter. A long press puts the adapter and the "history_bookmark"
 * parent fragment into selection mode, and the delete button then removes only the checked rows
 * instead of the whole table.
 */
package app.browser.sheets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.activity.Splash_screen;
import com.dalmezo.webbrowser.models.Bookmark;
import com.dalmezo.webbrowser.models.CheckItemMessage;

import app.ui.adapter.BookmarkAdapter;
import app.util.Endpoints;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class BookmarkFragment extends Fragment {

    /**
     * Set only from the "type" argument. "history" turns on day grouping and any other value lists
     * rows as stored; while it is null, loadBookmarks leaves the list unchanged.
     */
    private String type;
    private RecyclerView bookmarkList;
    public BookmarkAdapter adapter;
    public List<Bookmark> bookmarks;
    public TextView deleteButton;
    public RelativeLayout noItemLayout;
    public Context context;
    /**
     * True means the confirm button wipes the whole Bookmark table. The long-press handler sets it
     * to false so that only checked rows are deleted, and exitSelectionMode sets it back to true.
     */
    public boolean deleteAllMode = true;
    LinearLayout fbContainer, raltLayout, backgroundLayout;
    public UnifiedNativeAdView adView;
    public AdLoader adLoader;
    public LinearLayout emptyAdsView;
    TextView adFallbackText, sfAdsText;
    LinearLayout fbLayout;

    /**
     * The type goes into the fragment arguments under "type", which onCreate reads back. Because
     * it is stored as an argument rather than a field, it survives when the framework recreates
     * the fragment.
     */
    public static BookmarkFragment newInstance(String type) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts with the ad view hidden and the empty placeholder showing until an ad arrives, then
     * registers each asset view with the UnifiedNativeAdView. This must run before loadAds,
     * because the loaded callback and populateAd use adView, emptyAdsView and sfAdsText.
     */
    private void bindAdViews(View v) {


        adView = v.findViewById(R.id.ad_view);
        emptyAdsView = v.findViewById(R.id.ivEmptyAdsView);
        sfAdsText = v.findViewById(R.id.sf_ads);
        adView.setVisibility(View.GONE);
        emptyAdsView.setVisibility(View.VISIBLE);


        MediaView mediaView = adView.findViewById(R.id.ad_media);
        mediaView.setVisibility(View.GONE);
        // Sets adjustViewBounds on every ImageView the MediaView adds at runtime, so the ad image
        // keeps its aspect ratio when it is scaled.
        mediaView.setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ImageView imageView = (ImageView) child;
                            imageView.setAdjustViewBounds(true);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });

        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));


    }


    /**
     * Requests a single native ad for the unit id in Endpoints.nativePath. Only the loaded
     * callback changes visibility, swapping the placeholder and the sf_ads text for the filled ad
     * view. On a load failure the placeholder set up by bindAdViews stays on screen.
     */
    private void loadAds() {

        AdLoader.Builder builder = new AdLoader.Builder(context, Endpoints.nativePath);

        adLoader =
                builder.forUnifiedNativeAd(
                        new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                // show the ad
                                adView.setVisibility(View.VISIBLE);
                                emptyAdsView.setVisibility(View.GONE);
                                sfAdsText.setVisibility(View.GONE);

                                populateAd(unifiedNativeAd);


                            }
                        })
                        .withAdListener(
                                new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        if (adLoader.isLoading()) {
                                            // The adLoader is still loading ads.

                                        } else {

                                        }
                                    }
                                })
                        .build();


        adLoader.loadAds(new AdRequest.Builder().build(), 1);

    }


    /**
     * The headline, body and call-to-action views are cast to TextView, so the layout must provide
     * TextViews for the ids registered in bindAdViews. setNativeAd is called only after every
     * asset has been filled in.
     */
    private void populateAd(UnifiedNativeAd nativeAd) {
        ((TextView) (adView.getHeadlineView())).setText(nativeAd.getHeadline());
        ((TextView) (adView.getBodyView())).setText(nativeAd.getBody());
        ((TextView) (adView.getCallToActionView())).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        // Some ads carry no icon, so the icon view is hidden instead of showing a stale or empty
        // image.
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) (adView.getIconView())).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

    }

    /**
     * Switches the ad area over to the ralt container before binding and loading, so that an ad
     * which loads lands in a visible section.
     */
    private void showAdFallback(View v) {
        fbLayout.setVisibility(View.GONE);
        backgroundLayout.setVisibility(View.GONE);
        raltLayout.setVisibility(View.VISIBLE);
        loadAdSection(v);


    }


    private void loadAdSection(View v) {

        bindAdViews(v);
        loadAds();
    }

    /**
     * Puts the adapter, the delete button label and deleteAllMode back to the non-selecting state.
     * The positive button of the delete dialog calls it after either kind of delete.
     */
    public void exitSelectionMode() {
        adapter.setSelectionMode(false);
        adapter.refresh();
        deleteButton.setText(R.string.delete_all);
        deleteAllMode = true;
    }

    /**
     * Reloads rows from the database and builds a new adapter on every call, including each time
     * onHiddenChanged shows the fragment. The adapter's history flag is chosen from type.
     */
    public void setupAdapter() {
        loadBookmarks();
        if (bookmarks != null) {
            adapter = new BookmarkAdapter(bookmarks, context);
            if (type.equals("history")) {
                adapter.setHistoryMode(false);
            } else {
                adapter.setHistoryMode(true);
            }
            bookmarkList.setAdapter(adapter);

            adapter.setOnItemClickListener(new BookmarkAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, BookmarkAdapter.ActionType actionType, int position) {
                    // The position indexes into the same list that was handed to the adapter, so
                    // the two stay aligned only while the adapter shows exactly this list.
                    final Bookmark bookmark = bookmarks.get(position);
                    if (!adapter.isSelectionMode()) {
                        // Day header rows have no URL, so they never open anything. An ordinary
                        // click outside selection mode asks the "history_bookmark" parent to open
                        // the URL, if that parent is present.
                        if (!bookmark.isItemTitle()) {
                            BookmarkHistoryFragment bookmarkHistoryFragment = (BookmarkHistoryFragment) requireActivity().getSupportFragmentManager().findFragmentByTag("history_bookmark");
                            if (bookmarkHistoryFragment != null) {
                                bookmarkHistoryFragment.sendCloseBookmark(bookmark.getUrl());
                            }
                        }
                    }
                    // An EDIT action opens the edit dialog whether or not selection mode is on.
                    if (actionType.equals(BookmarkAdapter.ActionType.EDIT)) {
                        EditBookmarkDialog bookmarkDialog = EditBookmarkDialog.newInstance(getString(R.string.edit_bookmark_title), bookmark);
                        bookmarkDialog.show(requireActivity().getSupportFragmentManager(), "edit_bookmark_fragment");
                    }
                }
            });
            adapter.setOnItemLongClickListener(new BookmarkAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int position) {
                    // Only the first long press has an effect. It enters selection mode, tells the
                    // parent fragment and relabels the button to delete selected rows; later long
                    // presses while selecting are ignored.
                    if (!adapter.isSelectionMode()) {
                        EventBus.getDefault().post(new CheckItemMessage(0));
                        adapter.setSelectionMode(true);
                        adapter.refresh();

                        BookmarkHistoryFragment bookmarkHistoryFragment = (BookmarkHistoryFragment) requireActivity().getSupportFragmentManager().findFragmentByTag("history_bookmark");
                        if (bookmarkHistoryFragment != null) {
                            bookmarkHistoryFragment.setSelectionMode(true);
                        }
                        deleteButton.setText(R.string.delete);
                        deleteAllMode = false;
                    }
                }
            });
        }
    }

    /**
     * Reads every Bookmark row, newest first by the createdat column. Rows for the same day end up
     * next to each other, which lets the history loop spot a day change by comparing each row with
     * the one before it. For example, rows dated day A, day A, day B become header A, row, row,
     * header B, row.
     */
    public void loadBookmarks() {
        if (type != null) {
            List<Bookmark> bookmarkFromdb = LitePal
                    .order("createdat desc")
                    .find(Bookmark.class);
            // Holds the yyyy-MM-dd key of the current group. It starts out holding no date, so the
            // first row always opens a new group with a header.
            String m = "";
            if (type.equals("history")) {
                // History rebuilds the existing list object in place. Bookmark mode instead
                // replaces the reference with the query result. Either way setupAdapter builds its
                // adapter afterwards from whatever bookmarks now points to.
                bookmarks.clear();

                // history entries get a title entry for each new day
                for (Bookmark b : bookmarkFromdb) {
                    if (!new SimpleDateFormat("yyyy-MM-dd").format(b.getCreatedAt()).equals(m)) {
                        // A header is an unsaved Bookmark that carries only the day's timestamp
                        // and the itemTitle flag. It is added just before the first row of its
                        // day.
                        Bookmark bd = new Bookmark();
                        bd.setCreatedAt(b.getCreatedAt());
                        bd.setItemTitle(true);
                        bookmarks.add(bd);
                        m = new SimpleDateFormat("yyyy-MM-dd").format(bd.getCreatedAt());
                        bookmarks.add(b);
                    } else {
                        bookmarks.add(b);
                    }
                }
            } else {
                bookmarks = bookmarkFromdb;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the layout manager, the adapter, the AdLoader and the delete dialog, so those
        // calls need the fragment to be attached. onDetach clears it.
        this.context = context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.frag_bookmark_one, container, false);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
    /**
     * Reloads the list each time a hide/show transaction makes the fragment visible, so changes
     * saved elsewhere appear. The empty-state views are not touched here.
     */
    @Override
    public void onHiddenChanged(boolean h) {
        super.onHiddenChanged(h);
        if (!h) {
            setupAdapter();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * The list has to exist before setupAdapter runs, because history mode calls clear() on it.
     * The ad section is shown only when Splash_screen.hasShownSplash is true, and otherwise all
     * three ad containers stay hidden.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        bookmarkList = v.findViewById(R.id.bookmark_list);
        bookmarkList.setLayoutManager(new LinearLayoutManager(context));
        bookmarks = new ArrayList<>();
        fbContainer = v.findViewById(R.id.fb);
        raltLayout = v.findViewById(R.id.ralt);

        backgroundLayout = v.findViewById(R.id.back_ground);
        adFallbackText = v.findViewById(R.id.sfaa);
        fbLayout = v.findViewById(R.id.fb_layout);

        setupAdapter();


        if (Splash_screen.hasShownSplash) {
            backgroundLayout.setVisibility(View.GONE);
            fbLayout.setVisibility(View.VISIBLE);
            showAdFallback(v);
        } else {
            backgroundLayout.setVisibility(View.GONE);
            raltLayout.setVisibility(View.GONE);
            fbLayout.setVisibility(View.GONE);
        }



        ((TextView)v.findViewById(R.id.empty_txt)).setText(R.string.no_bookmark);
        deleteButton = v.findViewById(R.id.delete_bookmark);
        noItemLayout = v.findViewById(R.id.no_item_layout);
        // The empty-state choice uses the list as loaded. Header rows count toward the size, but a
        // header is only created for an existing row, so the size is zero only when the table has
        // no rows.
        if (bookmarks.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            bookmarkList.setVisibility(View.GONE);

        } else {
            bookmarkList.setVisibility(View.VISIBLE);
            noItemLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.delete_confirm_title));
                builder.setMessage(getString(R.string.delete_confirm_msg));
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Delete-all removes every Bookmark row in the table and empties the list.
                        // Selection mode deletes by id only the rows that are checked.
                        if (deleteAllMode) {
                            LitePal.deleteAll(Bookmark.class);
                            bookmarks.clear();
                        } else {
                            // Goes backwards so that removing a row does not shift the indices
                            // still to be visited.
                            for (int i = bookmarks.size() - 1; i >= 0; i--) {
                                Bookmark bookmark = bookmarks.get(i);
                                if (bookmark.isChecked()) {
                                    LitePal.delete(Bookmark.class, bookmark.getId());
                                    bookmarks.remove(bookmark);
                                }
                            }
                            // uncheck the rest and drop title entries left without items
                            for (int i = bookmarks.size() - 1; i >= 0; i--) {
                                Bookmark bookmark = bookmarks.get(i);
                                bookmark.setChecked(false);
                                if (i == bookmarks.size() - 1) {
                                    if (bookmark.isItemTitle()) {
                                        bookmarks.remove(bookmark);
                                    }
                                } else {
                                    if (bookmark.isItemTitle() && bookmarks.get(i + 1).isItemTitle()) {
                                        bookmarks.remove(bookmark);
                                    }
                                }
                            }
                        }
                        // Selection mode ends after either kind of delete, and the button goes
                        // back to deleting everything.
                        exitSelectionMode();
                        // This only switches to the empty state. Deleting never needs to switch
                        // back, because a delete cannot add rows.
                        if (bookmarks.size() == 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            bookmarkList.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.GONE);
                        }
                        Toast.makeText(getActivity(), "Your Bookmark history Successfully Clear !", Toast.LENGTH_SHORT).show();
                    }
                });

                builder.show();

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
