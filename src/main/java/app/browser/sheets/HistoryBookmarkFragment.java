/*
 * Shows either the browsing history or the bookmark list from the LitePal History_uc table,
 * selected by the "type" argument, plus an optional native ad panel. In history mode, rows are
 * regrouped with a date header row before each day's entries. A long press switches the adapter
 * into selection mode and tells the parent BookmarkHistoryFragment. The delete button then deletes
 * either the whole table or only the checked rows, depending on the shared deleteAll flag.
 * onViewCreated must run before showHistoryList, because the list and views it uses are created
 * there.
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
import com.dalmezo.webbrowser.models.CheckItemMessage;
import com.dalmezo.webbrowser.models.History_uc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import app.ui.adapter.HistoryAdapter;
import app.util.Endpoints;

public class HistoryBookmarkFragment extends Fragment {
	private String type;
	private RecyclerView recyclerView;
	/**
	 * Rebuilt on each showHistoryList call, so replace it only through that method.
	 */
	public HistoryAdapter adapter;
	public List<History_uc> historyItems;
	public Context context;
    public RelativeLayout noItemLayout;
    public TextView deleteButton;
	/**
	 * True means the confirm dialog wipes the whole table; false, set by a long press, means it
	 * deletes only the checked rows.
	 */
	public boolean deleteAll = true;

	RecyclerView bookmarkList;
	LinearLayout fbContainer;
	LinearLayout raltLayout;
	LinearLayout backgroundLayout;
	public UnifiedNativeAdView adView;
	public AdLoader adLoader;
	public LinearLayout emptyAdsView;
	TextView sfaaLabel;
	RelativeLayout nativeAddLayout;
	LinearLayout fbLayout;
	TextView sfAdsLabel;

	/**
	 * Starts with the ad hidden and the placeholder shown, so a failed load leaves the placeholder
	 * in place.
	 */
	private void initAdViews(View view){

		adView = view.findViewById(R.id.ad_view);
		emptyAdsView = view.findViewById(R.id.ivEmptyAdsView);
		sfAdsLabel = view.findViewById(R.id.sf_ads);

		adView.setVisibility(View.GONE);
		emptyAdsView.setVisibility(View.VISIBLE);

		MediaView mediaView = adView.findViewById(R.id.ad_media);
		mediaView.setVisibility(View.GONE);
		// Image children added to the media view get adjustViewBounds, so ad images keep their
		// aspect ratio inside the layout bounds.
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

		// Registering each asset view lets the ads SDK track clicks and impressions on them.
		adView.setMediaView(mediaView);
		adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
		adView.setBodyView(adView.findViewById(R.id.ad_body));
		adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
		adView.setIconView(adView.findViewById(R.id.ad_icon));
	}

	private void initAds(View rootView){
		initAdViews(rootView);
		loadNativeAd();
	}

	/**
	 * Asks for exactly one ad, the second argument of loadAds. A successful load swaps the
	 * placeholder and label for the ad view; a failed load changes nothing.
	 */
	private void loadNativeAd(){
		AdLoader.Builder builder = new AdLoader.Builder(context,Endpoints.nativePath);
		adLoader = builder.forUnifiedNativeAd(
				new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
					@Override
					public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
						adView.setVisibility(View.VISIBLE);
						emptyAdsView.setVisibility(View.GONE);
						sfAdsLabel.setVisibility(View.GONE);
						populateAdView(unifiedNativeAd);
					}
				}).withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {
			}
		}).build();
		AdRequest adRequest = new AdRequest.Builder().build();
		adLoader.loadAds(adRequest,1);
	}

	/**
	 * Text assets are filled first, and setNativeAd is called last so the ad binds to views that
	 * already hold its content.
	 */
	private void populateAdView(UnifiedNativeAd unifiedNativeAd){
		((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
		((TextView) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

		NativeAd.Image icon = unifiedNativeAd.getIcon();

		// Ads without an icon hide the icon view instead of leaving an empty slot.
		if (icon==null){
			adView.getIconView().setVisibility(View.GONE);
			adView.getIconView().setVisibility(View.GONE);
		}else {
			((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}
		adView.setNativeAd(unifiedNativeAd);
	}

	private void showAdsLayout(View rootView){
		fbLayout.setVisibility(View.GONE);
		backgroundLayout.setVisibility(View.GONE);
		raltLayout.setVisibility(View.VISIBLE);
		initAds(rootView);
	}

	public HistoryBookmarkFragment() {}

	/**
	 * The type is passed through the arguments Bundle, so onCreate reads it back whenever the
	 * fragment is created; "history" selects history mode and any other value selects bookmark
	 * mode.
	 */
	public static HistoryBookmarkFragment newInstance(String type) {
		HistoryBookmarkFragment fragment = new HistoryBookmarkFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Leaves selection mode: checkboxes go away and the next confirmed delete clears the whole
	 * table.
	 */
	public void showDeleteAllMode(){
		adapter.setEditMode(false);
		adapter.notifyDataSetChanged();
		deleteButton.setText(R.string.delete_all);
		deleteAll = true;
	}

	/**
	 * Creates a new adapter on each call. The item listeners read historyItems and adapter when
	 * they fire, so they always see the latest list.
	 */
	public void showHistoryList(){
		loadHistoryItems();
		if(historyItems != null) {
			bookmarkList.setVisibility(View.VISIBLE);
			adapter = new HistoryAdapter(historyItems, context);
			// Only bookmarks show the edit icon.
			if (type.equals("history")) {
				adapter.setShowEditIcon(false);
			} else {
				adapter.setShowEditIcon(true);
			}
			recyclerView.setAdapter(adapter);
			adapter.setOnHistoryActionListener(new HistoryAdapter.OnHistoryActionListener(){
				@Override
				public void onHistoryAction(View v, HistoryAdapter.HistoryAction action, int position){
					History_uc historyItem = historyItems.get(position);
					// A tap opens the URL through the parent fragment only outside selection mode
					// and never for a date header row.
					if(!adapter.isEditMode() && !historyItem.isItemTitle()) {
						BookmarkHistoryFragment f = (BookmarkHistoryFragment) requireActivity().getSupportFragmentManager().findFragmentByTag("history_bookmark");
						if (f != null) {
							f.sendCloseBookmark(historyItem.getUrl());
						}
					}
				}
			});
			adapter.setOnHistoryLongClickListener(new HistoryAdapter.OnHistoryLongClickListener() {
				@Override
				public void onHistoryLongClick(int position) {

					// Only the first long press acts; while in edit mode further long presses are
					// ignored.
					if (!adapter.isEditMode()) {
						// Posts a CheckItemMessage with a count of zero, since nothing is checked
						// yet.
						EventBus.getDefault().post(new CheckItemMessage(0));
						adapter.setEditMode(true);
						adapter.notifyDataSetChanged();
						BookmarkHistoryFragment f = (BookmarkHistoryFragment) requireActivity().getSupportFragmentManager().findFragmentByTag("history_bookmark");
						if (f != null) {
							f.setSelectionMode(true);
						}
						deleteButton.setText(R.string.delete);
						deleteAll = false;
					}
				}
			});
		}
	}

	/**
	 * Rows are read newest first by createdat. In history mode the existing list object is cleared
	 * and refilled; in bookmark mode the field is replaced by the query result. A null type loads
	 * nothing.
	 */
	public void loadHistoryItems() {
		if (type != null) {
			List<History_uc> history = LitePal.order("createdat desc").find(History_uc.class);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = "";
			if (type.equals("history")) {
				historyItems.clear();
				// Insert a date header item before each new day's entries
				for (History_uc item : history) {
					if (item.getCreatedAt() != null) {
						String ndate = sdf.format(item.getCreatedAt());
						// Headers come from the day string, so two entries from one day and one
						// from the day before give header, entry, entry, header, entry. Entries
						// with no creation time get no header and stay under the previous one.
						if (!ndate.equals(date)) {
							History_uc newitem = new History_uc();
							newitem.setCreatedAt(item.getCreatedAt());
							newitem.setItemTitle(true);
							date = sdf.format(item.getCreatedAt());
							newitem.setTitle(date);
							historyItems.add(newitem);
						}
					}
					historyItems.add(item);
				}
			} else {
				historyItems = history;
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments type stays null, which makes loadHistoryItems a no-op.
		if (getArguments() != null) {
			type = getArguments().getString("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_bookmark_one, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		context = null;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads from the database each time the fragment is shown again, picking up rows added
		// while it was hidden.
		if (!hidden) {
			showHistoryList();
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

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);

		deleteButton = rootView.findViewById(R.id.delete_bookmark);
		bookmarkList = rootView.findViewById(R.id.bookmark_list);
		recyclerView = bookmarkList;
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		// Must exist before showHistoryList, because loadHistoryItems clears this list in history
		// mode.
		historyItems = new ArrayList<History_uc>();

		fbContainer = rootView.findViewById(R.id.fb);
		raltLayout = rootView.findViewById(R.id.ralt);
		backgroundLayout = rootView.findViewById(R.id.back_ground);
		sfaaLabel = rootView.findViewById(R.id.sfaa);
		nativeAddLayout = rootView.findViewById(R.id.native_add);
		fbLayout = rootView.findViewById(R.id.fb_layout);

		showHistoryList();


		// With the splash already shown, showAdsLayout hides fbLayout and the background again and
		// leaves raltLayout visible with an ad request started. Otherwise every ad container stays
		// hidden and no ad is requested.
		if (Splash_screen.hasShownSplash) {
			backgroundLayout.setVisibility(View.GONE);
			fbLayout.setVisibility(View.VISIBLE);
			showAdsLayout(rootView);
		}else {
			backgroundLayout.setVisibility(View.GONE);
			raltLayout.setVisibility(View.GONE);
			fbLayout.setVisibility(View.GONE);
		}

		TextView emptyTxt = rootView.findViewById(R.id.empty_txt);
		emptyTxt.setText( R.string.no_browsing_history);
		noItemLayout = rootView.findViewById(R.id.no_item_layout);
		// The empty state is chosen here from the list loaded just above.
		if (historyItems.size() == 0) {
			noItemLayout.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);

		} else {
			recyclerView.setVisibility(View.VISIBLE);
			noItemLayout.setVisibility(View.GONE);
		}
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.delete_confirm_title));
                builder.setMessage(getString(R.string.delete_confirm_msg));
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(deleteAll) {
                            LitePal.deleteAll(History_uc.class);
                            historyItems.clear();
                        } else {
                            // Walking backward keeps the lower indices valid while rows are
                            // removed. Each checked row is deleted from the database by id and
                            // from the list.
                            for (int i = historyItems.size() -1; i >= 0; i--) {
                                History_uc item = historyItems.get(i);
                                if (item.isChecked()) {
                                    LitePal.delete(History_uc.class, item.getId());
                                    historyItems.remove(item);
                                }
                            }
                            
                            // Drop date headers that no longer have entries below them
                            for (int i = historyItems.size() -1; i >= 0; i--) {
                                History_uc item = historyItems.get(i);
                                item.setChecked(false);
                                
                                // Removing row i moves no row below it, so the check of i+1 on the
                                // next, lower step still sees the cleaned list.
                                if (i == historyItems.size() - 1) {
                                    if (item.isItemTitle()) {
                                        historyItems.remove(item);
                                    }
                                }
                                else {
                                    if (item.isItemTitle()) {
                                        if (historyItems.size() == 1) {
                                            historyItems.remove(item);
                                        }
                                        else if (historyItems.get(i +1).isItemTitle()) {
                                            historyItems.remove(item);
                                        }
                                    }
                                }
                            }
                        }
                        // Both delete paths end in delete-all mode with the adapter refreshed over
                        // the updated list.
                        showDeleteAllMode();
                        // Hides the list and the delete button once nothing is left.
                        if (historyItems.size() == 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.GONE);
                        }
                        Toast.makeText(getActivity(), "Your History Successfully Clear !", Toast.LENGTH_SHORT).show();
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
