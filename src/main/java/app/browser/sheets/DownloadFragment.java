/*
 * Shows the saved download list as a screen, lets the user clear every entry or a selected subset,
 * and keeps rows current by receiving download events over EventBus. onViewCreated loads records
 * from LitePal newest first, binds them to a DownloadAdapter that shares the same list object, and
 * wires the toolbar, the clear dialog and back handling. onMessageEvent later edits that same list
 * in place, so the adapter only needs notifyDataSetChanged. Selection is a mode: a long press
 * turns on the adapter's edit mode and sets normalMode false, and the adapter posts to
 * selectionHandler as rows are checked. Each way out of selection calls resetSelection and then
 * setSelectionMode(false). When the splash flag is set, a native ad is requested and swapped in
 * for its placeholder once it loads.
 */
package app.browser.sheets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.OnFragmentInteractionListener;
import app.ui.adapter.DownloadAdapter;
import app.util.AppUtils;
import app.util.Endpoints;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.activity.Splash_screen;
import com.dalmezo.webbrowser.models.DownloadFile;
import com.dalmezo.webbrowser.models.DownloadMessage;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * The host context must implement OnFragmentInteractionListener, because onAttach throws otherwise
 * and closeFragment reports to that listener.
 */
public class DownloadFragment extends Fragment {

    public Context context;
    public RelativeLayout noItemLayout;
    public DownloadAdapter adapter;
    public TextView clearButton;
    public List<DownloadFile> downloads;
    /**
     * True means the clear button wipes every record; a long press sets it false so the same
     * button deletes only checked rows.
     */
    public boolean normalMode = true;
    /**
     * Backs the dialog's single checkbox and is read only in normal mode; the checked-rows path
     * deletes files whatever its value.
     */
    public boolean deleteFilesAtSameTime = false;
    /**
     * Drives the toolbar swap and what back does; it is kept opposite to normalMode but each is
     * set separately.
     */
    public boolean selectMode = false;
    private RelativeLayout closeChooseLayout;
    private LinearLayout topBarLayout;
    private ImageView backImage;
    private TextView title;
    private RelativeLayout topBarBackLayout;
    private RecyclerView list;
    private OnFragmentInteractionListener listener;
    // message 1 is sent by the adapter whenever an item's checked state changes
    private Handler selectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Recounts the whole list instead of keeping a running total, so the title stays
                // right after rows change; three rows with two checked give 2.
                int selectedCount = 0;
                for (DownloadFile c : downloads) {
                    if (c.isChecked()) {
                        ++selectedCount;
                    }
                }
                updateSelectedCount(selectedCount);
            }
        }
    };
    LinearLayout fbLayoutOne,altLayout,backgroundLayout;
    public UnifiedNativeAdView ivAdsView;
    public AdLoader adLoader;
    public LinearLayout ivEmptyAdsView;
    TextView sfaaText,sf_ads;
    LinearLayout fbLayout;

    /**
     * Finds the ad view and its placeholder, hides the ad until one loads, and registers each
     * asset view with the UnifiedNativeAdView so populateAdView can get them back through its
     * getters.
     */
    private void bindUnifiedNativeAdView(View view) {
        ivAdsView = view.findViewById(R.id.ad_view);
        ivEmptyAdsView = view.findViewById(R.id.ivEmptyAdsView);
        sf_ads = view.findViewById(R.id.sf_ads);


        ivAdsView.setVisibility(View.GONE);
        ivEmptyAdsView.setVisibility(View.VISIBLE);

        MediaView mediaView = ivAdsView.findViewById(R.id.ad_media);
        mediaView.setVisibility(View.GONE);
        // Any image the MediaView adds gets adjustViewBounds so it keeps its aspect ratio inside
        // the media area.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ((ImageView) child).setAdjustViewBounds(true);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });
        // The media view is registered while it stays hidden, so only the headline, body, call to
        // action and icon are shown.
        ivAdsView.setMediaView(mediaView);

        ivAdsView.setHeadlineView(ivAdsView.findViewById(R.id.ad_headline));
        ivAdsView.setBodyView(ivAdsView.findViewById(R.id.ad_body));
        ivAdsView.setCallToActionView(ivAdsView.findViewById(R.id.ad_call_to_action));
        ivAdsView.setIconView(ivAdsView.findViewById(R.id.ad_icon));


    }



    private void setupAds(View view) {

        // Binding has to come first, because the load callback writes into ivAdsView,
        // ivEmptyAdsView and sf_ads.
        bindUnifiedNativeAdView(view);
        loadNativeAd();
    }

    private void loadNativeAd() {
        // Endpoints.nativePath is passed to the builder as the ad unit id.
        AdLoader.Builder builder = new AdLoader.Builder(context, Endpoints.nativePath);
        adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override

            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {


                // On load the real ad view replaces the placeholder and the sf_ads label is
                // hidden.
                ivAdsView.setVisibility(View.VISIBLE);
                ivEmptyAdsView.setVisibility(View.GONE);
                sf_ads.setVisibility(View.GONE);
                populateAdView(ad);
            }
        }).withAdListener(new AdListener() {


            @Override
            public void onAdFailedToLoad(int errorCode) {

                adLoader.isLoading();

            }
        }).build();
        // Requests a single ad; if none loads, the placeholder shown by bindUnifiedNativeAdView
        // stays visible.
        adLoader.loadAds(new AdRequest.Builder().build(), 1);
    }


    /**
     * The casts need the headline, body and call-to-action views to be TextViews in the layout.
     */
    private void populateAdView(UnifiedNativeAd nativeAd) {

        ((TextView) ivAdsView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) ivAdsView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) ivAdsView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();


        // An ad without an icon hides the icon view so no empty image slot is left.
        if (icon == null) {
            ivAdsView.getIconView().setVisibility(View.GONE);
            ivAdsView.getIconView().setVisibility(View.GONE);

        } else {
            ((ImageView) ivAdsView.getIconView()).setImageDrawable(icon.getDrawable());
            ivAdsView.getIconView().setVisibility(View.VISIBLE);

        }
        // Called after the assets are filled in, linking the ad object to the view that now shows
        // it.
        ivAdsView.setNativeAd(nativeAd);



    }


    /**
     * Hides fb_layout and the background layout, shows the alternate ad container, then binds and
     * loads the ad into it.
     */
    private void showAdLayout(View view) {

        fbLayout.setVisibility(View.GONE);
        backgroundLayout.setVisibility(View.GONE);
        altLayout.setVisibility(View.VISIBLE);

        altLayout.setVisibility(View.VISIBLE);

        setupAds(view);
    }

    /**
     * Returns a fragment with no arguments set.
     */
    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        return fragment;
    }

    /**
     * Enabling swaps the back button for the close-selection control; disabling restores the back
     * button and title and unchecks every row, so a later selection starts from zero.
     */
    public void setSelectionMode(boolean enabled) {
        selectMode = enabled;
        if (enabled) {
            closeChooseLayout.setVisibility(View.VISIBLE);
            topBarBackLayout.setVisibility(View.GONE);
        } else {
            closeChooseLayout.setVisibility(View.GONE);
            topBarBackLayout.setVisibility(View.VISIBLE);
            title.setText(R.string.dl_title);

            for (DownloadFile dress : downloads) {
                dress.setChecked(false);
            }
        }
    }

    /**
     * Asks the host to close this screen with a Bundle whose "from" and "action" keys name the
     * sender and the request.
     */
    public void closeFragment() {
        Bundle b = new Bundle();
        b.putString("from", "download_fragment");
        b.putString("action", "close_download_fragment");
        listener.onFragmentAction(b);
    }

    /**
     * The null check covers calls made before onViewCreated has built the adapter.
     */
    public void resetSelection() {
        if (adapter != null) {
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        }

        normalMode = true;
        selectMode = false;
    }

    /**
     * For example, a count of 3 fills selected_num with 3; zero or less shows selected_none.
     */
    public void updateSelectedCount(int count) {
        if (count > 0) {
            title.setText(getString(R.string.selected_num, count));
        } else {
            title.setText(getString(R.string.selected_none));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is kept for the adapter, dialogs, toasts and the ad loader; onDetach clears
        // it along with the listener.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
            this.context = context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.frag_download, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens in onResume and is undone only here, so the fragment keeps getting
        // download events while paused or stopped.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        context = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadMessage downloadMessage) {
        DownloadFile downloadFile = downloadMessage.file;
        boolean newDownload = true;
        for (int i = 0; i < downloads.size(); i++) {
            if (downloadFile.getTaskId() == downloads.get(i).getTaskId()) {
                DownloadFile file = downloads.get(i);
                file.setSavedSize(downloadFile.getSavedSize());
                file.setStatus(downloadFile.getStatus());
                adapter.notifyDataSetChanged();
                newDownload = false;
                break;
            }
        }
        if (newDownload) {
            // New entries go at the end, even though the initial load is ordered newest first.
            downloads.add(downloadMessage.file);
            adapter.notifyDataSetChanged();
            clearButton.setVisibility(View.VISIBLE);
            noItemLayout.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeChooseLayout = view.findViewById(R.id.common_close_choose);
        // Leaves selection mode the same way a back press does.
        closeChooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelection();
                setSelectionMode(false);
            }
        });

        backImage = view.findViewById(R.id.common_img_back);
        clearButton = view.findViewById(R.id.dl_clear);
        fbLayoutOne=view.findViewById(R.id.fb);
        altLayout=view.findViewById(R.id.ralt);
        backgroundLayout=view.findViewById(R.id.back_ground);
        title = view.findViewById(R.id.common_toolbar_title);
        title.setText(R.string.dl_title);
        topBarBackLayout = view.findViewById(R.id.common_topbar_back);
        topBarBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        fbLayout= view.findViewById(R.id.fb_layout);
        sfaaText=view.findViewById(R.id.sfaa);
        // The splash flag decides whether the ad area is set up at all; otherwise all three
        // containers are hidden and no ad is requested.
        if (Splash_screen.hasShownSplash) {
            backgroundLayout.setVisibility(View.GONE);
            fbLayout.setVisibility(View.VISIBLE);
            showAdLayout(view);



        } else {
            backgroundLayout.setVisibility(View.GONE);
            altLayout.setVisibility(View.GONE);
            fbLayout.setVisibility(View.GONE);

        }





        noItemLayout = view.findViewById(R.id.no_item_layout);
        list = view.findViewById(R.id.dl_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Records are sorted by downloaddate descending; this list object goes to the adapter and
        // is edited in place by events and deletions.
        downloads = LitePal.order("downloaddate desc").find(DownloadFile.class);

        // The adapter is created on an empty result too, so a download that starts while this
        // screen is open has a list to go in.
        if (downloads.isEmpty()) {
            clearButton.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
            noItemLayout.setVisibility(View.VISIBLE);
        } else {
            noItemLayout.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
        // selectionHandler is handed over so the adapter can post message 1 on each checkbox
        // change.
        adapter = new DownloadAdapter(downloads, context, selectionHandler);
        list.setAdapter(adapter);
        adapter.setOnDownloadLongClickListener(new DownloadAdapter.OnDownloadLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                // Edit mode is turned on before the refresh so every row redraws with its
                // checkbox, and the title starts at selected_none.
                adapter.setEditMode(true);

                setSelectionMode(true);
                updateSelectedCount(0);

                adapter.notifyDataSetChanged();
                // enter edit mode
                normalMode = false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the option below always starts unchecked
                deleteFilesAtSameTime = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.delete_confirm_msg));

                builder.setMultiChoiceItems(new String[]{getString(R.string.delete_file_same_time)}, new boolean[]{false}, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        deleteFilesAtSameTime = isChecked;
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Normal mode pauses all running downloads, then removes every record, and
                        // the files too when the checkbox was ticked.
                        if (normalMode) {
                            FileDownloader.getImpl().pauseAll();
                            if (deleteFilesAtSameTime) {
                                for (DownloadFile f : downloads) {
                                    // The path is the external storage root, then the Downloads
                                    // directory, then the stored file name; a file saved anywhere
                                    // else is not found.
                                    File df = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + f.getFileName());
                                    // The isFile check keeps a directory of the same name from
                                    // being removed.
                                    if (df.exists() && df.isFile()) {
                                        df.delete();
                                    }
                                }
                            }

                            LitePal.deleteAll(DownloadFile.class);
                            downloads.clear();

                        } else {
                            int res = 0;
                            // Walks from the end so each removal does not shift the positions
                            // still to visit; with four rows and rows 1 and 3 checked, removing
                            // row 3 first leaves row 1 where it was.
                            for (int i = downloads.size() - 1; i >= 0; --i) {
                                DownloadFile df = downloads.get(i);
                                if (df.isChecked()) {
                                    ++res;

                                    String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + df.getFileName();
                                    // Clears the downloader's task for this id and path before the
                                    // file itself is removed.
                                    FileDownloader.getImpl().clear(df.getTaskId(), path);

                                    File f = new File(path);

                                    if (f.exists() && f.isFile()) {
                                        f.delete();
                                    }

                                    // Removes every stored record whose taskid column matches this
                                    // row's id, then drops the row from the shared list.
                                    LitePal.deleteAll(DownloadFile.class, "taskid=?", String.valueOf(df.getTaskId()));
                                    downloads.remove(df);
                                }
                            }

                            // The context is null if the fragment was detached while the dialog
                            // was open, and then no toast is shown.
                            if (context != null) {

                                // res counts deleted rows, so zero means nothing was checked and
                                // the user is asked to choose at least one.
                                if (res == 0) {
                                    Toast.makeText(
                                            context,
                                            getString(R.string.dl_at_least_one),
                                            Toast.LENGTH_SHORT
                                    ).show();
                                } else {
                                    Toast.makeText(
                                            context,
                                            getString(R.string.dl_delete_success),
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }
                        }

                        // Once the last entry is gone, the clear button hides and the empty layout
                        // shows.
                        if (downloads.isEmpty()) {
                            clearButton.setVisibility(View.GONE);
                            noItemLayout.setVisibility(View.VISIBLE);
                        }

                        // Both branches end by leaving selection mode, and resetSelection's
                        // refresh also redraws the list after the removals.
                        resetSelection();
                        setSelectionMode(false);
                    }
                });
                builder.show();
            }
        });

        topBarLayout=view.findViewById(R.id.common_top_bar_layout);


        LinearLayout download_outer_layout=view.findViewById(R.id.dl_layout);
        // Night mode darkens the toolbar and the outer layout; in both themes the title, the clear
        // text and the back icon use white.
        if(AppUtils.isNightMode(context)){
            topBarLayout.setBackgroundResource(R.color.bg);
            clearButton.setTextColor(getResources().getColor(R.color.white));
            download_outer_layout.setBackgroundResource(R.color.bg);
            title.setTextColor(getResources().getColor(R.color.white));
            backImage.setImageResource(R.drawable.back1_ic);



        }else{
            title.setTextColor(getResources().getColor(R.color.white));
            backImage.setImageResource(R.drawable.back1_ic);
            clearButton.setTextColor(getResources().getColor(R.color.white));
        }


        // Tying the callback to this fragment means it handles back only while the fragment is
        // started; in selection mode back leaves selection instead of closing the screen.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (selectMode) {
                    resetSelection();
                    setSelectionMode(false);
                } else {
                    closeFragment();
                }
            }
        }

        );
    }



}
