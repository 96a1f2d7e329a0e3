/*
 * Builds the browser's settings screen. onAttach takes the host as the action listener and opens
 * the preference file, and onViewCreated then reads the stored values into the switches and labels
 * and wires the click handlers. Switches write booleans back through savePreference. The text
 * size, search engine and user agent rows rebuild their option lists with initItems and open a
 * ListDialogFragment keyed by that preference; onPreferenceChanged, when called with a key and
 * value, refreshes the matching label. Requests the fragment can't handle itself, such as closing
 * or clearing data, go to the host as Bundles with "from" and "action" strings.
 */
package app.browser.sheets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.activity.MainAc_uctivity;
import com.dalmezo.webbrowser.activity.Splash_screen;
import com.dalmezo.webbrowser.models.CheckItem;

import app.callback.OnFragmentInteractionListener;
import app.util.Endpoints;

import java.util.ArrayList;

/**
 * Must be attached to a host implementing OnFragmentInteractionListener, and the text zoom path
 * also casts that host to MainAc_uctivity.
 */
public class SettingsFragment extends Fragment {
    private Switch adBlockSwitch;
    private Switch noPictureSwitch;
    private Switch locationSwitch;
    private Switch restoreSwitch;
    private RelativeLayout textSizeLayout;
    private RelativeLayout adBlockLayout;
    private RelativeLayout restoreLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout giftLayout;
    private TextView textSizeText;
    private TextView searchEngineText;
    private TextView userAgentText;
    private TextView toolbarTitle;
    private LinearLayout topBarLayout;
    private ImageView backImage;
    /**
     * Option lists for the three choice dialogs; they stay null until initItems runs and are
     * replaced wholesale on every call.
     */
    public ArrayList<CheckItem> searchEngineItems;
    public ArrayList<CheckItem> userAgentItems;
    public ArrayList<CheckItem> textSizeItems;
    public LinearLayout adEmptyView;
    /**
     * Set in onAttach and cleared in onDetach; savePreference, the ad loader and the feedback
     * handler all dereference it.
     */
    public Context context;
    public AdLoader adLoader;
    LinearLayout fbLayout;
    LinearLayout adContainer;
    LinearLayout backgroundLayout;
    /**
     * Filled by bindAdViews and later read by loadAd's callback and populateAd, so binding has to
     * happen before any ad can load.
     */
    public UnifiedNativeAdView nativeAdView;
    public OnFragmentInteractionListener listener;
    private SharedPreferences prefs;


    /**
     * Maps a stored zoom value to its display title by scanning textSizeItems, falling back to
     * "Normal" when nothing matches; for example "150" yields "Large" and "120" yields "Normal".
     * initItems must have run first, or textSizeItems is null.
     */
    private String findTitle(String value) {
        String title = "Normal";
        for (CheckItem item : textSizeItems) {
            if (item.getValue().equals(value)) {
                title = item.getTitle();
            }
        }
        return title;
    }

    /**
     * Hides the ad view and shows the placeholder until a load succeeds, then registers the media,
     * headline, body, call-to-action and icon children with the ad view so the SDK knows which
     * views show which assets; populateAd reads them back through the matching getters.
     */
    private void bindAdViews(View view) {
        nativeAdView = view.findViewById(R.id.ad_view);
        adEmptyView = view.findViewById(R.id.ivEmptyAdsView);
        nativeAdView.setVisibility(View.GONE);
        adEmptyView.setVisibility(View.VISIBLE);
        MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);

        // When the SDK inserts its image into the media view, adjustViewBounds lets the view
        // resize to the image's aspect ratio instead of stretching it.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ImageView mainImageView = (ImageView) child;
                    mainImageView.setAdjustViewBounds(true);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
    }


    /**
     * Binding must come first because the load callback swaps visibility on nativeAdView and
     * adEmptyView, which bindAdViews assigns.
     */
    private void setUpAds(View view) {
        bindAdViews(view);
        loadAd();
    }

    private void loadAd() {
        // The ad unit comes from Endpoints.nativePath and the loader is built with the fragment's
        // context, so this needs an attached fragment.
        AdLoader.Builder builder = new AdLoader.Builder(context, Endpoints.nativePath);
        adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Only a successful load reveals the ad view; on failure the placeholder set by
                // bindAdViews stays visible.
                nativeAdView.setVisibility(View.VISIBLE);
                adEmptyView.setVisibility(View.GONE);
                populateAd(unifiedNativeAd);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adLoader.isLoading();
            }
        }).build();

        // Requests a single native ad with a default request.
        adLoader.loadAds(new AdRequest.Builder().build(), 1);
    }

    /**
     * Copies the headline, body and call-to-action text into the views registered by bindAdViews;
     * the casts require those layout views to be TextViews. The icon is optional: a null icon
     * hides the icon view, otherwise its drawable is set and the view is shown. setNativeAd comes
     * last, after all asset views are filled.
     */
    private void populateAd(UnifiedNativeAd unifiedNativeAd) {
        TextView headlineView = (TextView) nativeAdView.getHeadlineView();
        headlineView.setText(unifiedNativeAd.getHeadline());

        TextView bodyView = (TextView) nativeAdView.getBodyView();
        bodyView.setText(unifiedNativeAd.getBody());

        TextView callToActionView = (TextView) nativeAdView.getCallToActionView();
        callToActionView.setText(unifiedNativeAd.getCallToAction());

        NativeAd.Image icon = unifiedNativeAd.getIcon();
        if (icon == null) {
            nativeAdView.getIconView().setVisibility(View.GONE);
            nativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        nativeAdView.setNativeAd(unifiedNativeAd);
    }


    /**
     * Leaves closing to the host; listener is only set between onAttach and onDetach, so this must
     * be called while attached.
     */
    public void closeSettings() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "settings_fragment");
        bundle.putString("action", "close_settings_fragment");
        listener.onFragmentAction(bundle);
    }

    /**
     * Rebuilds all three lists, marking an item checked when it equals the stored preference. Text
     * size compares exact strings, so a stored "75" checks "Small" and an unset key defaults to
     * "100", checking "Normal". Engine and user agent compare case-insensitively, so a stored
     * "iphone" still checks "iPhone". Each dialog calls this first so its checkmark reflects the
     * latest saved value.
     */
    public void initItems() {
        searchEngineItems = new ArrayList<>();
        userAgentItems = new ArrayList<>();
        textSizeItems = new ArrayList<>();
        String searchEngine;
        String userAgent;
        String curTextSize = prefs.getString(getString(R.string.pref_key_text_zoom_size), "100");
        String[] textSizeTitles = new String[]{"Largest", "Large", "Normal", "Small", "Smallest"};
        String[] textSizes = new String[]{"200", "150", "100", "75", "50"};
        // The loop bounds 5, 6 and 4 match the array lengths; an entry added to an array needs its
        // bound raised too.
        for (int i = 0; i < 5; i++) {
            textSizeItems.add(new CheckItem(textSizeTitles[i], textSizes[i], curTextSize.equals(textSizes[i])));
        }
        // Item title and value are the same string for engines and user agents, so the value saved
        // from the dialog is the display name.
        searchEngine = prefs.getString(getString(R.string.pref_key_search_engine), "Google");
        userAgent = prefs.getString(getString(R.string.pref_key_user_agent), "Android");
        String[] searchEngines = new String[]{"Google", "Bing", "Yahoo", "DuckDuckGo", "Baidu", "Yandex"};
        String[] userAgents = new String[]{"Android", "iPhone", "iPad", "PC"};
        for (int i = 0; i < 6; i++) {
            String engine = searchEngines[i];
            searchEngineItems.add(new CheckItem(engine, engine, engine.toLowerCase().equals(searchEngine.toLowerCase())));
        }
        for (int i = 0; i < 4; i++) {
            String ua = userAgents[i];
            userAgentItems.add(new CheckItem(ua, ua, ua.toLowerCase().equals(userAgent.toLowerCase())));
        }

    }

    /**
     * Updates the label for whichever of the three keys changed and ignores any other key. For
     * text size the label receives the value as passed, and the current tab reapplies its zoom
     * only when the fragment is attached and both the tab and its AgentWeb exist.
     */
    public void onPreferenceChanged(String key, String value) {
        if (key.equals(getString(R.string.pref_key_user_agent))) {
            userAgentText.setText(value);
        } else if (key.equals(getString(R.string.pref_key_search_engine))) {
            searchEngineText.setText(value);
        } else if (key.equals(getString(R.string.pref_key_text_zoom_size))) {
            textSizeText.setText(value);
            if (context != null) {
                MainAc_uctivity activity = (MainAc_uctivity) context;
                if (activity.getCurrentTab() != null && activity.getCurrentTab().getAgentWeb() != null) {
                    ((MainAc_uctivity) context).getCurrentTab().applyTextZoom();
                }
            }
        }
    }

    /**
     * Opens the same preference file that onAttach uses and writes one boolean with apply, which
     * saves in the background; context must be non-null.
     */
    public void savePreference(String key, Boolean value) {
        SharedPreferences prefs =
                context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);  // value to store
        editor.apply();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener interface fails at once with a RuntimeException
        // instead of later on the first action.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // prefs is read by initItems and onViewCreated, both of which therefore depend on onAttach
        // having run.
        prefs = context.getSharedPreferences(
                getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.frag_settings_all, viewGroup, false);
    }

    /**
     * Drops the host references so the fragment does not keep the activity after detaching.
     */
    public void onDetach() {
        super.onDetach();
        listener = null;
        context = null;
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((RelativeLayout) view.findViewById(R.id.common_topbar_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeSettings();
            }
        });
        // Must precede findTitle below, which scans textSizeItems.
        initItems();
        backImage = view.findViewById(R.id.common_img_back);
        searchEngineText = view.findViewById(R.id.cur_search_engine);
        searchEngineText.setText(prefs.getString(getString(R.string.pref_key_search_engine), "Google"));
        userAgentText = view.findViewById(R.id.cur_user_agent);
        userAgentText.setText(prefs.getString(getString(R.string.pref_key_user_agent), "Android"));
        adBlockSwitch = view.findViewById(R.id.ad_block_switch);
        // Ad blocking defaults to on when the key is unset; the other three switches default to
        // off.
        adBlockSwitch.setChecked(prefs.getBoolean(getString(R.string.pref_key_ad_block), true));
        noPictureSwitch = view.findViewById(R.id.no_picture_switch);
        noPictureSwitch.setChecked(prefs.getBoolean(getString(R.string.pref_key_no_picture), false));
        locationSwitch = view.findViewById(R.id.location_switch);
        locationSwitch.setChecked(prefs.getBoolean(getString(R.string.pref_key_location_access), false));
        restoreSwitch = view.findViewById(R.id.restore_switch);
        restoreSwitch.setChecked(prefs.getBoolean(getString(R.string.pref_key_restore_tabs), false));
        toolbarTitle = view.findViewById(R.id.common_toolbar_title);
        toolbarTitle.setText(getString(R.string.settings_title));
        adBlockLayout = view.findViewById(R.id.ad_block_layout);
        restoreLayout = view.findViewById(R.id.restore_layout);
        textSizeLayout = view.findViewById(R.id.text_size_layout);
        textSizeText = view.findViewById(R.id.cur_text_size);
        textSizeText.setText(findTitle(prefs.getString(getString(R.string.pref_key_text_zoom_size), "100")));
        // Each choice row rebuilds the lists, then opens a dialog with that row's items and
        // preference key, all under the tag "check_list_dialog".
        textSizeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                initItems();
                ListDialogFragment.newInstance(getString(R.string.text_size), textSizeItems, getString(R.string.pref_key_text_zoom_size)).show(getFragmentManager(), "check_list_dialog");
            }
        });
        ((RelativeLayout) view.findViewById(R.id.search_engine_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                initItems();
                ListDialogFragment.newInstance(getString(R.string.search_engine), searchEngineItems, getString(R.string.pref_key_search_engine)).show(getFragmentManager(), "check_list_dialog");
            }
        });
        ((RelativeLayout) view.findViewById(R.id.user_agent_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                initItems();
                ListDialogFragment.newInstance(getString(R.string.ua), userAgentItems, getString(R.string.pref_key_user_agent)).show(getFragmentManager(), "check_list_dialog");
            }
        });
        // The change listeners are attached after setChecked, so restoring the stored states above
        // neither saves again nor notifies the host.
        adBlockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                SettingsFragment.this.savePreference(SettingsFragment.this.getString(R.string.pref_key_ad_block), Boolean.valueOf(z));
            }
        });
        noPictureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // No-picture and location send "upgrade_browser_setting" to the host after saving,
            // whereas ad block and restore only save.
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                SettingsFragment.this.savePreference(SettingsFragment.this.getString(R.string.pref_key_no_picture), Boolean.valueOf(z));
                Bundle bundle = new Bundle();
                bundle.putString("from", "settings_fragment");
                bundle.putString("action", "upgrade_browser_setting");
                SettingsFragment.this.listener.onFragmentAction(bundle);
            }
        });
        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                SettingsFragment.this.savePreference(SettingsFragment.this.getString(R.string.pref_key_location_access), Boolean.valueOf(z));
                Bundle bundle = new Bundle();
                bundle.putString("from", "settings_fragment");
                bundle.putString("action", "upgrade_browser_setting");
                SettingsFragment.this.listener.onFragmentAction(bundle);
            }
        });
        restoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                SettingsFragment.this.savePreference(SettingsFragment.this.getString(R.string.pref_key_restore_tabs), Boolean.valueOf(z));
            }
        });
        ((RelativeLayout) view.findViewById(R.id.clear_data_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "settings_fragment");
                bundle.putString("action", "show_clear_data_fragment");
                SettingsFragment.this.listener.onFragmentAction(bundle);
            }
        });
        ((RelativeLayout) view.findViewById(R.id.share_app_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shares a fixed recommendation text through a chooser; any exception is shown as
                // a short toast.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, "\nLet Me Recommend You This Application\n\n" + "https://play.google.com/store/apps/details?id=com.origin.browser.mini\n\n");
                    startActivity(Intent.createChooser(intent, "choose one"));
                } catch (Exception exception) {
                    Toast.makeText(context, exception + " Not installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ((RelativeLayout) view.findViewById(R.id.rate_app_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.origin.browser.mini")));
            }
        });
        topBarLayout = view.findViewById(R.id.common_top_bar_layout);
        feedbackLayout = view.findViewById(R.id.feedback_layout);
        giftLayout = view.findViewById(R.id.gift_layout);
        fbLayout = view.findViewById(R.id.fb);
        adContainer = view.findViewById(R.id.ralt);
        backgroundLayout = view.findViewById(R.id.back_ground);
        ((RelativeLayout) view.findViewById(R.id.feedback_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Builds a prefilled feedback email with device model, brand, Android version and
                // country.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:feedback@browser.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Browser Feedback");
                String locale;
                // From Android N the country comes from the first locale in the configuration's
                // list; older versions use the single locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    locale = getResources().getConfiguration().locale.getCountry();
                }

                intent.putExtra(Intent.EXTRA_TEXT, "---- Information below is helpful for us to fix bugs ---- Model: " + Build.MODEL + " Band: " + Build.BRAND + " Android version: " + Build.VERSION.RELEASE + " Country: " + locale);
                // Starts the email only when some activity can handle it, so a device without a
                // mail app does nothing instead of throwing.
                if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    context.startActivity(intent);
                }
            }
        });
        giftLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Toast.makeText(getActivity(), "rlGiftLayout_onClick", Toast.LENGTH_LONG).show();
            }
        });
        // Ties the back callback to this fragment's lifecycle, so back closes settings through the
        // host while the fragment is started and stops doing so once it is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeSettings();
            }
        });
        // With the splash flag set the ad container is shown and an ad is loaded; otherwise the ad
        // container and fbLayout are hidden. backgroundLayout ends hidden in both branches.
        backgroundLayout.setVisibility(View.VISIBLE);
        if (Splash_screen.hasShownSplash) {
            backgroundLayout.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
            setUpAds(view);
        } else {
            adContainer.setVisibility(View.GONE);
            fbLayout.setVisibility(View.GONE);
            backgroundLayout.setVisibility(View.GONE);

        }
    }
}
