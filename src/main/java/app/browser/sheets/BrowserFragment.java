/*
 * One browser tab: a home page of shortcut tiles and an AgentWeb web view that is created on first
 * use, with the two switched by the visibility of homeLayout and webLayout. onViewCreated binds
 * the views and listeners, builds the night-mode script, applies the theme and loads the argument
 * URL. loadUrl builds the web view on its first call and only navigates it after that. The chrome
 * and view clients update shared fields (currentUrl, title, pageLoaded, loadFailed), and these
 * drive history rows, the LitePal Tab record and the back/forward arrows. Requests to the host go
 * through fragmentListener as Bundles with "from" and "action" keys.
 */
package app.browser.sheets;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ui.adapter.SearchEngineAdapter;
import app.ui.adapter.SiteGridAdapter;
import app.db.dao.HistoryDao;
import app.db.dao.InputHistoryDao;
import app.callback.OnFragmentInteractionListener;
import app.util.DensityUtils;
import app.util.Endpoints;
import app.util.HostBlocker;
import app.util.UrlUtils;
import app.webview.BrowserWebSettings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.appbar.AppBarLayout;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebUIControllerImplBase;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.NestedScrollAgentWebView;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.king.zxing.CaptureActivity;
import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.activity.MainAc_uctivity;
import com.dalmezo.webbrowser.activity.Splash_screen;
import com.dalmezo.webbrowser.models.DownloadFile;
import com.dalmezo.webbrowser.models.DownloadMessage;
import com.dalmezo.webbrowser.models.History_uc;
import com.dalmezo.webbrowser.models.InputHistory;
import com.dalmezo.webbrowser.models.SearchEngineItem;
import com.dalmezo.webbrowser.models.Shortcut;
import com.dalmezo.webbrowser.models.Tab;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The host must implement OnFragmentInteractionListener and be a MainAc_uctivity, because context
 * is cast to it for shortcuts, tabs, downloads and the status bar.
 */
public class BrowserFragment extends Fragment {

    /**
     * Argument keys that newInstance writes and onCreate reads back. The Bundle uses the string
     * values, not the constant names.
     */
    private static final String ARG_URL = "param1";
    private static final String ARG_TITLE = "param2";
    private static final String ARG_TAB_ID = "tabId";

    /**
     * onActivityResult accepts a QR scanner result only when its result code equals this value.
     * Results with any other code are dropped.
     */
    int expectedResultCode = -1;

    /**
     * Latest page title from onReceivedTitle. onPageFinished stores whatever value it holds at
     * that moment in the history row.
     */
    public String title;

    /**
     * Last ACTION_DOWN event on the web view. showLongClickMenu uses it to place its popup at the
     * finger, and shows nothing while it is still null.
     */
    public MotionEvent touchEvent;

    /**
     * The attached activity, set in onAttach and cleared in onDetach. Every request to the host
     * goes through its onFragmentAction with a Bundle.
     */
    public OnFragmentInteractionListener fragmentListener;

    // UI components
    private ImageView backButtonView;
    private ImageView forwardButtonView;
    private TextView tabCountText;
    private ImageView tabsIcon;
    private ImageView homeIcon;
    private ImageView menuIcon;
    private RelativeLayout backButton;
    private RelativeLayout forwardButton;
    private RelativeLayout homeButton;
    private FrameLayout tabsButton;
    private RelativeLayout listButton;
    private LinearLayout bottomBar;
    private LinearLayout homeTopBar;
    private LinearLayout browserTopBar;
    public TextView pageTitle;
    private CoordinatorLayout webLayout;
    private AppBarLayout appBar;
    private RelativeLayout homeLayout;
    private TextView inputHint;
    private ImageView refreshButton;
    private GridView sitesGrid;
    private RelativeLayout qrScanButton;
    /**
     * Containers for ads and their placeholders. onViewCreated decides which are visible from
     * Splash_screen.hasShownSplash.
     */
    LinearLayout fbLayout;
    LinearLayout raltLayout;
    LinearLayout backgroundLayout;
    RelativeLayout backgroundText;
    RelativeLayout googleRalt;
    LinearLayout fbDialogLayout;

    // AdMob native ad
    public LinearLayout emptyAdsView;
    /**
     * Native ad on the home page. It stays GONE, with emptyAdsView showing, until an ad arrives.
     */
    public UnifiedNativeAdView adView;
    public AdLoader adLoader;
    public View rootView;

    /**
     * Full-screen exit dialog, built only when Splash_screen.hasShownSplash is true. The back
     * handler shows it in that case and uses the MaterialDialog prompt otherwise.
     */
    public Dialog exitDialog;
    public LinearLayout dialogEmptyAdsView;

    /**
     * A second native ad slot inside exitDialog, loaded by its own popupAdLoader.
     */
    public UnifiedNativeAdView dialogAdView;
    public AdLoader popupAdLoader;


    /**
     * Each popup is rebuilt every time it is shown. The not-null-and-showing check in the show
     * methods stops a second copy from opening while one is already open.
     */
    public PopupWindow sharePopup;
    public PopupWindow searchEnginePopup;
    public PopupWindow shortcutPopup;

    /**
     * Null until the first loadUrl creates it, and null again after onDetach, so callers check it
     * before they use the web view.
     */
    public AgentWeb agentWeb;

    /**
     * Most recent history row written by onPageFinished. When the same URL finishes again, this
     * row gets a new title instead of a duplicate insert.
     */
    public History_uc history;
    public HistoryDao historyDao;
    public InputHistoryDao inputHistoryDao;
    /**
     * Shortcut list obtained from the activity's getShortcuts. The grid adapter and both popups
     * index into it by grid position.
     */
    public List<Shortcut> shortcuts;
    public SiteGridAdapter shortcutAdapter;

    /**
     * Base64 text of the raw night resource, embedded in nightModeScript.
     */
    private String nightCss;
    /**
     * A javascript: URL that adds a style element with id __night holding the decoded CSS. If that
     * element already exists it returns early, so it can be run on every progress tick without
     * stacking styles. applyDayMode removes the same id.
     */
    public String nightModeScript;
    /**
     * Drawable ids for the inactive and active arrows. applyNightMode or applyDayMode sets them
     * and updateNavButtons reads them, so one of those two must run before the first
     * updateNavButtons.
     */
    private int backIcon;
    private int backIconActive;
    private int forwardIcon;
    private int forwardIconActive;
    public ImageView searchIcon;
    public ImageView searchIcon2;

    // Browsing state
    public boolean pageLoaded;
    /**
     * URL being shown or loaded. loadUrl, both shouldOverrideUrlLoading overloads and
     * onPageFinished set it, and resetToHome clears it to "". An empty value and about:blank both
     * count as "no page".
     */
    public String currentUrl;
    /**
     * Last http(s) URL seen by shouldOverrideUrlLoading(WebResourceRequest).
     */
    public String lastUrl;
    /**
     * Set from loadUrl's skipHistory argument. When true, the next titled page on a non-search
     * host writes or updates an InputHistory row for its site root, and then the flag is cleared.
     */
    public boolean skipUrlHistory = false;
    /**
     * Back-press handler registered in onViewCreated. It is enabled only while this tab is not
     * hidden.
     */
    private OnBackPressedCallback backCallback;
    /**
     * Opened in onCreate. The clients read it on every callback, so none of them may run before
     * onCreate.
     */
    public SharedPreferences prefs;
    /**
     * Host activity from onAttach; it is null after onDetach.
     */
    public Context context;

    /**
     * Id of this tab's LitePal Tab row. A value of 0 or less means there is no row, and every Tab
     * update is skipped.
     */
    public long tabId;

    /**
     * Thumbnail returned by captureScreenshot. It starts as the home drawable and keeps its last
     * value when neither capture branch replaces it.
     */
    private Bitmap screenshot;

    // WebView clients
    protected PermissionInterceptor permissionListener = new PermissionInterceptor() {
        @Override
        public boolean intercept(String mUrl, String[] permissions, String action) {
            return false;
        }
    };

    /**
     * Chrome client that reinjects the night style while a page loads and turns each received
     * title into updates to the title field, the tab row and input history.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Reads the literal key "night_mode", not the pref_key_night_mode resource used
            // elsewhere. After the first injection on a page, the script's id guard makes each
            // repeat do nothing.
            if (prefs.getBoolean("night_mode", false)) {
                agentWeb.getWebCreator().getWebView().loadUrl(nightModeScript);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String receivedTitle) {
            super.onReceivedTitle(view, receivedTitle);
            // pageTitle stays null until onViewCreated binds it.
            if (pageTitle != null) {
                pageTitle.setText(receivedTitle);
            }
            title = receivedTitle;
            // Saves the title and the view's URL on the tab row so the tab list shows the current
            // page.
            if (tabId > 0L) {
                Tab tab = LitePal.find(Tab.class, tabId);
                if (tab != null) {
                    tab.setTitle(receivedTitle);
                    tab.setUrl(view.getUrl());
                    tab.save();
                }
            }
            // Empty titles and the placeholder new-tab title are skipped, and incognito mode
            // records nothing.
            if (!TextUtils.isEmpty(receivedTitle) && !receivedTitle.equals(getString(R.string.new_tab))) {
                if (!prefs.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
                    try {
                        // An empty, null or malformed currentUrl makes this throw
                        // MalformedURLException, an IOException caught below, and that title is
                        // then not recorded.
                        URL url = new URL(currentUrl);
                        String host = url.getHost();
                        if (host.indexOf("google.com") != -1) {
                            return;
                        }
                        if (host.indexOf("bing.com") != -1 ||
                            host.indexOf("baidu.com") != -1 ||
                            host.indexOf("yahoo.com") != -1 ||
                            host.indexOf("yandex.ru") != -1 ||
                            host.indexOf("duckduckgo") != -1) {
                            return;
                        }
                        String siteUrl = url.getProtocol() + "://" + url.getHost();
                        if (url.getPort() != -1) {
                            siteUrl = siteUrl + ":" + url.getPort();
                        }
                        // Recording happens only when skipUrlHistory was set. An existing row
                        // keeps its URL and gets only the new title.
                        if (skipUrlHistory) {
                            InputHistory ih = inputHistoryDao.findInputHistoryByUrl(siteUrl);
                            if (ih == null) {
                                ih = new InputHistory();
                                ih.setTitle(receivedTitle);
                                ih.setUrl(siteUrl);
                                inputHistoryDao.saveInputHistory(ih);
                            } else {
                                ih.setTitle(receivedTitle);
                                inputHistoryDao.refreshInputHistory(ih);
                            }
                            // Cleared after one write, so later title changes during the same load
                            // do not record again.
                            skipUrlHistory = false;
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
    };

    /**
     * View client that injects night mode, records history when a load finishes, tracks load
     * failure, hands non-web schemes to other apps and blocks hosts listed by HostBlocker.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        // Per-URL block verdict, cached because shouldInterceptRequest runs for every resource. A
        // concurrent map is used because WebView calls that method on a background thread.
        private Map<String, Boolean> blockCache = new ConcurrentHashMap<>();

        @Override
        public void onPageFinished(WebView view, String url) {
            if (prefs.getBoolean(getString(R.string.pref_key_night_mode), false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    agentWeb.getWebCreator().getWebView().loadUrl(nightModeScript);
                }
            }
            super.onPageFinished(view, url);
            // The final URL, after any redirects, replaces whatever loadUrl or
            // shouldOverrideUrlLoading had set.
            currentUrl = url;
            // Failed loads, blank pages and incognito browsing write no history.
            if (!url.equals("") && !currentUrl.equals("about:blank") && !loadFailed) {
                if (!prefs.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
                    // A new row is inserted only when the URL differs from the last recorded one.
                    // When the same URL finishes again, as on a reload, only the title of the
                    // existing row is refreshed.
                    if (history == null || !history.getUrl().equals(currentUrl)) {
                        history = new History_uc();
                        history.setTitle(title);
                        history.setUrl(currentUrl);
                        historyDao.saveHistory(history);
                    } else if (history.getUrl().equals(currentUrl)) {
                        history.setTitle(title);
                        historyDao.refreshHistory(history);
                    }
                }
            }
            // loadFailed, set by onReceivedError or by the main-frame error handler, blocks both
            // the history write and pageLoaded. It is then reset so the next load starts clean.
            if (!loadFailed) {
                pageLoaded = true;
            }
            loadFailed = false;
            updateNavButtons();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (prefs.getBoolean(getString(R.string.pref_key_night_mode), false)) {
                agentWeb.getWebCreator().getWebView().loadUrl(nightModeScript);
            }
            // Refreshes the arrows as soon as a navigation starts, because canGoBack and
            // canGoForward can change then.
            updateNavButtons();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This overload is called for subresource errors too, so a failed image or script also
            // marks the whole load as failed.
            pageLoaded = false;
            loadFailed = true;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Ad blocking is on by default when the preference has never been set.
            if (!prefs.getBoolean(getString(R.string.pref_key_ad_block), true)) {
                return super.shouldInterceptRequest(view, url);
            }
            boolean blocked = false;
            // The first time a URL is seen, HostBlocker is asked and the answer cached; later
            // requests for the same URL read the cache.
            if (!blockCache.containsKey(url)) {
                blocked = HostBlocker.isBlocked(url);
                blockCache.put(url, blocked);
            } else {
                blocked = blockCache.get(url);
            }
            if (blocked) {
                // The empty response answers a blocked request without fetching it from the
                // network.
                return HostBlocker.createEmptyResponse();
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Older overload: it records the URL and returns false so the web view loads it
            // itself.
            currentUrl = url;
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Non-web schemes are handed to other apps
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                // Returns true, meaning handled, when an app was launched or when no app matched,
                // so the view never tries to load the scheme. A URI that fails to parse returns
                // false and is left to the view.
                boolean ret = true;
                try {
                    // intent: URIs are parsed into the intent they describe. Adding BROWSABLE and
                    // clearing the component and selector means only activities that accept
                    // browsable links can receive it, not a specific component named inside the
                    // URI.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                } catch (URISyntaxException e) {
                    ret = false;
                }
                return ret;
            }
            // http(s) navigations update the tab row before the view loads them.
            currentUrl = url;
            lastUrl = url;
            if (tabId > 0L) {
                Tab tab = LitePal.find(Tab.class, tabId);
                if (tab != null) {
                    tab.setUrl(url);
                    tab.save();
                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Same blocking path as the string overload, keyed by the string form of the request
            // URL.
            if (!prefs.getBoolean(getString(R.string.pref_key_ad_block), true)) {
                return super.shouldInterceptRequest(view, request);
            }
            boolean blocked = false;
            if (!blockCache.containsKey(request.getUrl().toString())) {
                blocked = HostBlocker.isBlocked(request.getUrl().toString());
                blockCache.put(request.getUrl().toString(), blocked);
            } else {
                blocked = blockCache.get(request.getUrl().toString());
            }
            if (blocked) {
                return HostBlocker.createEmptyResponse();
            }
            return super.shouldInterceptRequest(view, request);
        }
    };

    /**
     * Set on any load error and cleared at the end of onPageFinished, which reads it to skip
     * history and pageLoaded.
     */
    public boolean loadFailed = false;

    public BrowserFragment() {
        // Required empty public constructor
    }

    /**
     * Binds the parts of the home-page native ad view so setNativeAd can attach the ad to them.
     * The placeholder shows until an ad arrives.
     */
    private void bindAdViews(View root) {
        adView = root.findViewById(R.id.ad_view);
        emptyAdsView = root.findViewById(R.id.ivEmptyAdsView);
        adView.setVisibility(View.GONE);
        emptyAdsView.setVisibility(View.VISIBLE);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // Media images are added as children later; adjustViewBounds lets each keep its aspect
        // ratio inside the slot.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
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

    private void initAds(View root) {
        bindAdViews(root);
        loadAd();
    }

    /**
     * Requests one native ad. On success the placeholder is swapped for the ad view; on failure
     * the placeholder simply stays.
     */
    private void loadAd() {
        adLoader = new AdLoader.Builder(context, Endpoints.nativePath)
            .forUnifiedNativeAd((UnifiedNativeAd unifiedNativeAd) -> {
                adView.setVisibility(View.VISIBLE);
                emptyAdsView.setVisibility(View.GONE);
                populateAd(unifiedNativeAd);
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();
        adLoader.loadAds(new AdRequest.Builder().build(), 1);
    }

    /**
     * Copies the headline, body and call-to-action text, sets or hides the icon, and then
     * registers the filled view with the ad through setNativeAd.
     */
    private void populateAd(UnifiedNativeAd unifiedNativeAd) {
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        NativeAd.Image icon = unifiedNativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ImageView iconView = (ImageView) adView.getIconView();
            iconView.setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Fills the exit dialog's ad area. It needs exitDialog to exist, which is why onViewCreated
     * calls createExitDialog just before it.
     */
    private void showHomeDialog() {
        bindDialogViews(exitDialog);
    }

    /**
     * Values go through the arguments Bundle so they survive fragment re-creation; onCreate reads
     * them back.
     */
    public static BrowserFragment newInstance(String currentUrl, String title, long tabId) {
        BrowserFragment browserFragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, currentUrl);
        args.putString(ARG_TITLE, title);
        args.putLong(ARG_TAB_ID, tabId);
        browserFragment.setArguments(args);
        return browserFragment;
    }

    private void updateSearchEngineIcon() {
        // Maps the stored engine name to the drawable with the same name in lower case, for
        // example "DuckDuckGo" to duckduckgo. getIdentifier returns 0 when no such drawable
        // exists.
        int iconId = context.getResources().getIdentifier(
            prefs.getString(getString(R.string.pref_key_search_engine), "google").toLowerCase(), "drawable", context.getPackageName());
        searchIcon.setImageResource(iconId);
        searchIcon2.setImageResource(iconId);
    }

    /**
     * Returns 0 when there is no forward action and 1 when the web view can go forward. It returns
     * 2 when home is showing over a page that is still loaded: goBack to home keeps currentUrl, so
     * forward can return to that page.
     */
    private int getForwardState() {
        if (webLayout.getVisibility() == View.VISIBLE) {
            if (agentWeb != null && agentWeb.getWebCreator().getWebView().canGoForward()) {
                return 1;
            }
        } else if (homeLayout.getVisibility() == View.VISIBLE &&
                   !TextUtils.isEmpty(currentUrl) &&
                   !currentUrl.equals("about:blank")) {
            return 2;
        }
        return 0;
    }

    /**
     * Exit prompt used when the custom exitDialog was not built; YES finishes the activity.
     */
    private void showExitConfirm() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title("EXIT");
        builder.content("Are you sure you want to close this app?");
        builder.positiveText("YES");
        builder.negativeText("NO");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                requireActivity().finish();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds a full-screen dialog from the exit layout with a transparent window so the layout's
     * own background shows. Because it is not cancelable, only its two buttons close it.
     */
    private void createExitDialog() {
        exitDialog = new Dialog(context);
        exitDialog.setCancelable(false);
        exitDialog.setContentView(R.layout.exit);
        exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        exitDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout yes = exitDialog.findViewById(R.id.llYes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                requireActivity().finish();
            }
        });
        LinearLayout no = exitDialog.findViewById(R.id.llNo);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    /**
     * Hides the dialog's text background and shows its ad container before the ad is loaded.
     */
    private void bindDialogViews(Dialog dialog) {
        backgroundText = dialog.findViewById(R.id.back_ground_text);
        googleRalt = dialog.findViewById(R.id.google_ralt);
        fbDialogLayout = dialog.findViewById(R.id.fb);
        backgroundText.setVisibility(View.GONE);
        googleRalt.setVisibility(View.VISIBLE);
        loadDialogAd(dialog);
    }

    /**
     * Same binding as bindAdViews, applied to the copy of the ad layout inside the dialog. The
     * dialog's findViewById resolves ids only within its own content.
     */
    private void bindDialogAdViews(Dialog dialog) {
        dialogAdView = dialog.findViewById(R.id.ad_view);
        dialogEmptyAdsView = dialog.findViewById(R.id.ivEmptyAdsView);
        dialogAdView.setVisibility(View.GONE);
        dialogEmptyAdsView.setVisibility(View.VISIBLE);

        MediaView mediaView = dialogAdView.findViewById(R.id.ad_media);
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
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
        dialogAdView.setMediaView(mediaView);
        dialogAdView.setHeadlineView(dialogAdView.findViewById(R.id.ad_headline));
        dialogAdView.setBodyView(dialogAdView.findViewById(R.id.ad_body));
        dialogAdView.setCallToActionView(dialogAdView.findViewById(R.id.ad_call_to_action));
        dialogAdView.setIconView(dialogAdView.findViewById(R.id.ad_icon));
    }

    private void loadDialogAd(Dialog dialog) {
        bindDialogAdViews(dialog);
        loadDialogAdRequest();
    }

    /**
     * Uses a separate loader so the dialog ad and the home ad load independently of each other.
     */
    private void loadDialogAdRequest() {
        popupAdLoader = new AdLoader.Builder(context, Endpoints.nativePath)
            .forUnifiedNativeAd((UnifiedNativeAd unifiedNativeAd) -> {
                dialogAdView.setVisibility(View.VISIBLE);
                dialogEmptyAdsView.setVisibility(View.GONE);
                populateDialogAd(unifiedNativeAd);
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();
        popupAdLoader.loadAds(new AdRequest.Builder().build(), 1);
    }

    /**
     * Fills the dialog's ad view the same way populateAd fills the home one.
     */
    private void populateDialogAd(UnifiedNativeAd unifiedNativeAd) {
        ((TextView) dialogAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView) dialogAdView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((TextView) dialogAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        NativeAd.Image icon = unifiedNativeAd.getIcon();
        if (icon == null) {
            dialogAdView.getIconView().setVisibility(View.GONE);
            dialogAdView.getIconView().setVisibility(View.GONE);
        } else {
            ImageView iconView = (ImageView) dialogAdView.getIconView();
            iconView.setImageDrawable(icon.getDrawable());
            dialogAdView.getIconView().setVisibility(View.VISIBLE);
        }
        dialogAdView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Swaps the background layout for the ad container, then binds and loads the home ad.
     */
    private void showAdsPlaceholder(View root) {
        backgroundLayout.setVisibility(View.GONE);
        raltLayout.setVisibility(View.VISIBLE);
        initAds(root);
    }

    /**
     * Acts on getForwardState: state 1 steps forward in web history, and state 2 brings back the
     * hidden web view with its page still loaded.
     */
    public void goForwardOrHome() {
        int ret = getForwardState();
        if (ret == 1) {
            agentWeb.getWebCreator().getWebView().goForward();
        } else if (ret == 2) {
            showWebView();
        }
        updateNavButtons();
    }

    /**
     * Unlike goBack's return to home, this clears currentUrl, so forward state 2 is no longer
     * possible afterwards.
     */
    public void resetToHome() {
        showHomeView();
        currentUrl = "";
        title = getResources().getString(R.string.new_tab);
    }

    /**
     * Shows the web layout and loads url. The first call builds the AgentWeb instance with its
     * clients, error view and listeners, and later calls reuse that instance. skipHistory is
     * copied into skipUrlHistory for the chrome client.
     */
    public void loadUrl(String url, boolean skipHistory) {
        skipUrlHistory = skipHistory;
        showWebView();
        currentUrl = url;
        if (agentWeb != null) {
            agentWeb.getUrlLoader().loadUrl(currentUrl);
        } else {
            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
            // ScrollingViewBehavior lets the app bar react as the nested-scroll web view scrolls.
            layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            // go(currentUrl) starts the first load itself, so the reuse branch above is not needed
            // on this path.
            agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webLayout, -1, layoutParams)
                .useDefaultIndicator()
                .setAgentWebWebSettings(new BrowserWebSettings(context))
                .setWebView(new NestedScrollAgentWebView(context))
                .setWebChromeClient(chromeClient)
                .setWebViewClient(webViewClient)
                .setPermissionInterceptor(permissionListener)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setMainFrameErrorView(R.layout.web_error_page_ab, -1)
                .setAgentWebUIController(createErrorHandler())
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .createAgentWeb()
                .ready()
                .go(currentUrl);

            // Handle downloads
            agentWeb.getWebCreator().getWebView()
                .setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                        // The file name comes from Content-Disposition when that header is
                        // present, and from the last segment of the URL otherwise.
                        if (TextUtils.isEmpty(contentDisposition)) {
                            // No disposition given: ask the server for the file headers first
                            OkHttpClient client = new OkHttpClient.Builder().followRedirects(true).build();
                            // A HEAD request fetches only the headers, following redirects, so the
                            // real name and size can be read before anything is downloaded.
                            Call call = client.newCall(new Request.Builder().url(url).head().build());
                            // enqueue is asynchronous, so the confirm dialog appears only once the
                            // response or the failure arrives.
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call failedCall, IOException ie) {
                                    // No headers to go by: the name comes from the URL
                                    getFragmentManager().beginTransaction().add(DownloadConfirmDialog.newInstance(guessFileName(url), contentLength, url, mimeType), "dl_confirm").commitAllowingStateLoss();
                                }

                                @Override
                                public void onResponse(Call doneCall, Response response) {
                                    String lengthHeader = response.header("content-length");
                                    // A missing content-length header keeps the size that WebView
                                    // reported.
                                    long length = TextUtils.isEmpty(lengthHeader) ? contentLength : Long.valueOf(lengthHeader);
                                    // This local mimeType shadows the parameter, so the dialog
                                    // gets the HEAD response's content-type, which is null when
                                    // that header is absent.
                                    String mimeType = response.header("content-type");
                                    String contentDisposition = response.header("content-disposition");
                                    String fileName = "";
                                    if (!TextUtils.isEmpty(contentDisposition)) {
                                        // Splits the header on ';' and takes the last part
                                        // containing "filename=", with quotes removed. For
                                        // example, attachment; filename="report.pdf" gives
                                        // report.pdf. A filename*= part is not matched, because
                                        // '*' sits between "filename" and '='.
                                        String[] filePart = contentDisposition.split(";");
                                        for (int index = 0; index < filePart.length; index++) {
                                            if (!TextUtils.isEmpty(filePart[index]) && filePart[index].indexOf("filename=") != -1) {
                                                fileName = filePart[index].substring(filePart[index].indexOf("=") + 1).replace("\"", "");
                                            }
                                        }
                                    } else {
                                        // With no Content-Disposition header at all, the name
                                        // comes from the URL. A header without a filename= part
                                        // leaves the name empty here.
                                        fileName = guessFileName(url);
                                    }
                                    FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                                    DownloadConfirmDialog dialog = DownloadConfirmDialog.newInstance(fileName, length, url, mimeType);
                                    fragTransaction.add(dialog, "dl_confirm");
                                    fragTransaction.commitAllowingStateLoss();
                                }
                            });
                        } else {
                            // Same parsing on the header that WebView supplied; an empty result
                            // falls back to the URL name.
                            String[] filePart = contentDisposition.split(";");
                            String fileName = "";
                            for (int index = 0; index < filePart.length; index++) {
                                if (filePart[index].indexOf("filename=") != -1) {
                                    fileName = filePart[index].substring(filePart[index].indexOf("=") + 1).replace("\"", "");
                                }
                            }
                            if (TextUtils.isEmpty(fileName)) {
                                fileName = guessFileName(url);
                            }
                            FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                            DownloadConfirmDialog dialog = DownloadConfirmDialog.newInstance(fileName, contentLength, url, mimeType);
                            fragTransaction.add(dialog, "dl_confirm");
                            fragTransaction.commitAllowingStateLoss();
                        }
                    }
                });

            // Long press image
            agentWeb.getWebCreator().getWebView()
                .setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only image hits open the menu, and for these hit types getExtra holds
                        // the image URL. Returning false for any other hit keeps the view's
                        // default long-press behaviour.
                        WebView.HitTestResult hitTestResult =
                            agentWeb.getWebCreator().getWebView().getHitTestResult();
                        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                            hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            showLongClickMenu(hitTestResult.getExtra());
                            return true;
                        }
                        return false;
                    }
                });

            agentWeb.getWebCreator().getWebView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Records where the finger went down without consuming the event, so scrolling
                    // and clicks still reach the web view.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        touchEvent = motionEvent;
                        return false;
                    }
                    return false;
                }
            });
        }
        // pageTitle shows the URL until onReceivedTitle replaces it with the page title.
        updateNavButtons();
        pageTitle.setText(currentUrl);
    }

    /**
     * Injects the night style into the current page and sets the arrow icon ids. With no web view
     * yet, the arrows are set directly to their inactive forms. It differs from applyDayMode only
     * in the page script, the incognito tab icon and the status-bar flag.
     */
    public void applyNightMode() {
        if (agentWeb != null && agentWeb.getWebCreator().getWebView() != null) {
            agentWeb.getWebCreator().getWebView().loadUrl(nightModeScript);
        }
        bottomBar.setBackgroundResource(R.drawable.bg);
        backIcon = R.drawable.arrow_left_ic;
        backIconActive = R.drawable.arrow_left_ic1;
        forwardIcon = R.drawable.arrow_right_ic;
        forwardIconActive = R.drawable.arrow_right_ic1;
        homeLayout.setBackgroundResource(R.color.bg);
        homeTopBar.setBackgroundResource(R.color.bg);
        browserTopBar.setBackgroundResource(R.color.bg);
        if (prefs.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
            tabsIcon.setImageResource(R.drawable.incognito_ic1);
        } else {
            tabsIcon.setImageResource(R.drawable.tab_ic);
        }
        homeIcon.setImageResource(R.drawable.home_ic);
        menuIcon.setImageResource(R.drawable.menu_bar_ic);
        tabCountText.setTextColor(getResources().getColor(R.color.white));
        if (context != null) {
            ((MainAc_uctivity) context).applyStatusBarTheme(true);
        }
        if (agentWeb != null) {
            updateNavButtons();
        } else {
            backButtonView.setImageResource(backIcon);
            forwardButtonView.setImageResource(forwardIcon);
        }
    }

    /**
     * Any state above 0 shows the active arrow. Back state 2, a web view with no history, counts
     * as active because back then returns to the home page.
     */
    public void updateNavButtons() {
        if (getBackState() > 0) {
            backButtonView.setImageResource(backIconActive);
        } else {
            backButtonView.setImageResource(backIcon);
        }
        if (getForwardState() > 0) {
            forwardButtonView.setImageResource(forwardIconActive);
        } else {
            forwardButtonView.setImageResource(forwardIcon);
        }
    }

    public void notifyShortcuts() {
        shortcutAdapter.notifyDataSetChanged();
    }

    public void showWebView() {
        // Exceptions are printed and swallowed, for example when this runs before onViewCreated
        // has bound the layout fields.
        try {
            homeLayout.setVisibility(View.GONE);
            webLayout.setVisibility(View.VISIBLE);
            appBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the web view without destroying it, so its page and history remain for forward. The
     * tab row is reset to the home title and an empty URL.
     */
    public void showHomeView() {
        homeLayout.setVisibility(View.VISIBLE);
        webLayout.setVisibility(View.GONE);
        appBar.setVisibility(View.GONE);
        if (tabId > 0L) {
            Tab currentTab = LitePal.find(Tab.class, tabId);
            if (currentTab != null) {
                currentTab.setTitle(getString(R.string.home));
                currentTab.setUrl("");
                currentTab.save();
            }
        }
    }

    /**
     * Shows a small popup at the last touch point with view and save actions for the image URL. A
     * second long press while it is open does nothing.
     */
    public void showLongClickMenu(String url) {
        if ((sharePopup == null || !sharePopup.isShowing()) && touchEvent != null) {
            LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.long_click_pop_window, null, false);
            View parentView = LayoutInflater.from(context).inflate(R.layout.frag_browser, null);

            sharePopup = new PopupWindow(
                popupView,
                DensityUtils.dpToPx(context, 120),
                DensityUtils.dpToPx(context, 110));
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            sharePopup.setOutsideTouchable(true);
            sharePopup.setFocusable(true);
            // Placement is in screen coordinates. x centres the 120dp popup on the finger; for
            // example, a touch at 500px on a density-3 screen gives 500 - 180 = 320. popupView has
            // not been measured yet, so its measured height is 0 and the top edge sits at the
            // touch point.
            sharePopup.showAtLocation(
                parentView,
                Gravity.TOP | Gravity.START,
                (int) touchEvent.getRawX() - DensityUtils.dpToPx(context, 60),
                (int) touchEvent.getRawY() - popupView.getMeasuredHeight());

            popupView.findViewById(R.id.popup_view_img)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // "View image" opens the image URL in this tab.
                        loadUrl(url, false);
                        sharePopup.dismiss();
                    }
                });
            popupView.findViewById(R.id.popup_save_img)
                .setOnClickListener(new SaveImageClickListener(this, url));
        }
    }

    /**
     * Shows the fixed list of engines. Choosing one updates both search icons and stores the
     * engine's title, which updateSearchEngineIcon lower-cases to find the drawable.
     */
    public void showSearchEnginePopup(int offsetX, int offsetY) {
        if (searchEnginePopup == null || !searchEnginePopup.isShowing()) {
            LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.search_engines_pop_window, null, false);
            View parentView = LayoutInflater.from(context).inflate(R.layout.frag_browser, null);
            // -2 is LayoutParams.WRAP_CONTENT, so the popup height follows the list.
            searchEnginePopup = new PopupWindow(popupView, DensityUtils.dpToPx(context, 150), -2);
            searchEnginePopup.setBackgroundDrawable(new BitmapDrawable());
            searchEnginePopup.setOutsideTouchable(true);
            searchEnginePopup.setFocusable(true);
            searchEnginePopup.showAtLocation(parentView, Gravity.TOP, offsetX, offsetY);
            ListView listView = popupView.findViewById(R.id.search_engine_list);
            ArrayList<SearchEngineItem> engineItems = new ArrayList<>();
            engineItems.add(new SearchEngineItem("Google", R.drawable.google));
            engineItems.add(new SearchEngineItem("Bing", R.drawable.bing));
            engineItems.add(new SearchEngineItem("Yahoo", R.drawable.yahoo));
            engineItems.add(new SearchEngineItem("DuckDuckGo", R.drawable.duckduckgo));
            engineItems.add(new SearchEngineItem("Baidu", R.drawable.baidu));
            engineItems.add(new SearchEngineItem("Yandex", R.drawable.yandex));
            listView.setAdapter(
                new SearchEngineAdapter(context, engineItems));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchEngineItem item = engineItems.get(position);
                    searchIcon.setImageResource(item.getIcon());
                    searchIcon2.setImageResource(item.getIcon());
                    // Writes to the same preferences file as prefs, so prefs sees the new engine
                    // at once.
                    SharedPreferences.Editor prefsEditor = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE).edit();
                    prefsEditor.putString(getString(R.string.pref_key_search_engine), item.getTitle());
                    prefsEditor.apply();
                    searchEnginePopup.dismiss();
                }
            });
        }
    }

    /**
     * Edit and delete menu for the shortcut at position, which indexes shortcuts as it was when
     * the tile was long-pressed.
     */
    public void showShortcutPopup(int offsetX, int offsetY, int position) {
        if (shortcutPopup == null || !shortcutPopup.isShowing()) {
            LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.shortcut_pop_window_item, null, false);
            View parentView = LayoutInflater.from(context).inflate(R.layout.frag_browser, null);
            shortcutPopup = new PopupWindow(
                popupView,
                DensityUtils.dpToPx(context, 110),
                DensityUtils.dpToPx(context, 70));
            shortcutPopup.setBackgroundDrawable(new BitmapDrawable());
            shortcutPopup.setOutsideTouchable(true);
            shortcutPopup.setFocusable(true);
            shortcutPopup.showAtLocation(parentView, Gravity.TOP | Gravity.START, offsetX, offsetY);

            popupView.findViewById(R.id.edit_shortcut)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Shortcut shortcut = shortcuts.get(position);
                        if (shortcut != null) {
                            ShortcutDialogFragment.newInstance(shortcut).show(getFragmentManager(), "lose");
                        }
                        shortcutPopup.dismiss();
                    }
                });

            popupView.findViewById(R.id.delete_shortcut)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Shortcut shortcut = shortcuts.get(position);
                        if (shortcut != null) {
                            ((MainAc_uctivity) context).removeShortcut(shortcut);
                            shortcutAdapter.notifyDataSetChanged();
                        }
                        shortcutPopup.dismiss();
                    }
                });
        }
    }

    public void notifyShortcutsChanged() {
        shortcutAdapter.notifyDataSetChanged();
    }

    /**
     * The tab icon switches to the incognito drawable while incognito mode is on.
     */
    public void updateTabIcon() {
        if (prefs.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
            tabsIcon.setImageResource(R.drawable.ic_incognito_tabs_white);
        } else {
            tabsIcon.setImageResource(R.drawable.tab_ic);
        }
    }

    /**
     * Shows the activity's tab count; it is skipped while the fragment is detached.
     */
    public void updateTabCount() {
        if (context != null) {
            // Concatenating with "" turns the count into text; setText with a bare int would be
            // read as a resource id.
            tabCountText.setText("" + ((MainAc_uctivity) context).getTabs().size());
        }
    }

    /**
     * Needs agentWeb to exist. The preference stores the percentage as a string, for example "120"
     * for 120%, with "100" as the default.
     */
    public void applyTextZoom() {
        agentWeb.getAgentWebSettings().getWebSettings()
            .setTextZoom(Integer.valueOf(prefs.getString(
                context.getString(R.string.pref_key_text_zoom_size),
                "100")));
    }

    /**
     * Returns 0 when the home page is showing and there is nothing to go back to, 1 when the web
     * view can go back, and 2 on the first page of the web view, where back returns to home. The
     * back handler treats any positive state as something to handle inside the app.
     */
    public int getBackState() {
        if (webLayout.getVisibility() != View.VISIBLE) {
            return 0;
        }
        if (agentWeb != null && agentWeb.getWebCreator().getWebView().canGoBack()) {
            return 1;
        }
        return 2;
    }

    /**
     * Removes the __night style from the current page and restores the day icons. The injection
     * script only ever adds the style, so it would otherwise stay until the page reloads.
     */
    public void applyDayMode() {
        if (agentWeb != null && agentWeb.getWebCreator().getWebView() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // evaluateJavascript needs API 19; older versions run the same code as a
                // javascript: URL.
                agentWeb.getWebCreator().getWebView().evaluateJavascript("var __night = document.getElementById('__night'); __night && __night.remove();", null);
            } else {
                agentWeb.getWebCreator().getWebView().loadUrl("javascript:(function(){var __night = document.getElementById('__night'); __night && __night.remove();})();");
            }
        }
        bottomBar.setBackgroundResource(R.drawable.bg);
        backIcon = R.drawable.arrow_left_ic;
        backIconActive = R.drawable.arrow_left_ic1;
        forwardIcon = R.drawable.arrow_right_ic;
        forwardIconActive = R.drawable.arrow_right_ic1;
        homeLayout.setBackgroundResource(R.color.bg);
        homeTopBar.setBackgroundResource(R.color.bg);
        browserTopBar.setBackgroundResource(R.color.bg);
        if (prefs.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
            tabsIcon.setImageResource(R.drawable.incognito_ic);
        } else {
            tabsIcon.setImageResource(R.drawable.tab_ic);
        }
        homeIcon.setImageResource(R.drawable.home_ic);
        menuIcon.setImageResource(R.drawable.menu_bar_ic);
        tabCountText.setTextColor(getResources().getColor(R.color.white));
        if (context != null) {
            ((MainAc_uctivity) context).applyStatusBarTheme(false);
        }
        if (agentWeb != null) {
            updateNavButtons();
        } else {
            backButtonView.setImageResource(backIcon);
            forwardButtonView.setImageResource(forwardIcon);
        }
    }

    /**
     * Starts a FileDownloader task into the public Downloads directory and saves a DownloadFile
     * row holding its task id. The row is posted over EventBus only when the fragment tagged
     * download_fragment is registered.
     */
    public void downloadFile(String name, String url, String mimeType, long length) {
        if (TextUtils.isEmpty(name)) {
            // Name cleanup: an empty name comes from the URL, getName drops any directory part,
            // and a query is cut off. For example, a/b/pic.jpg?x=1 becomes pic.jpg.
            name = guessFileName(url);
        }
        name = new File(name).getName();
        int queryIndex = name.indexOf("?");
        if (queryIndex > 0) {
            name = name.substring(0, queryIndex);
        }
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = "";
        // Without a MIME type, the extension is everything after the first dot, so archive.tar.gz
        // gives tar.gz. A name with no dot gives the whole name, because indexOf returns -1 and -1
        // + 1 is 0.
        if (mimeType == null || mimeType.equals("")) {
            extension = name.substring(name.indexOf(".") + 1);
        } else {
            // getExtensionFromMimeType returns null for a type it does not know.
            extension = mimeTypeMap.getExtensionFromMimeType(mimeType);
        }
        // The check comes before the task is built because the task needs the activity's download
        // listener.
        if (context == null) {
            return;
        }
        int taskId = 0;
        BaseDownloadTask task = FileDownloader.getImpl().create(url);
        task.setPath(Environment.getExternalStorageDirectory() +
                File.separator + Environment.DIRECTORY_DOWNLOADS +
                File.separator + name);
        // Connection: close asks the server not to keep the connection open after the transfer.
        task.addHeader("Connection", "close");
        task.setListener(((MainAc_uctivity) context).getDownloadListener());
        // start returns the id that is stored with the row.
        taskId = task.start();
        DownloadFile download = new DownloadFile();
        download.setUrl(url);
        download.setMimeType(mimeType);
        download.setFileName(name);
        // An unknown length of 0 or less leaves the size unset.
        if (length > 0) {
            download.setFileSize(length);
        }
        download.setSavedSize(0L);
        download.setStatus(0);
        download.setFileType(extension);
        download.setDownloadDate(new Date());
        download.setTaskId(taskId);
        download.save();
        if (EventBus.getDefault().isRegistered(getFragmentManager().findFragmentByTag("download_fragment"))) {
            EventBus.getDefault().post(new DownloadMessage(download));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == expectedResultCode && data != null &&
            requestCode == 1) {
            String qr = data.getStringExtra("SCAN_RESULT");
            if (UrlUtils.isUrl(qr)) {
                loadUrl(qr, false);
                return;
            }
            loadUrl("https://www.google.com/m/products?q=" + Uri.encode(qr), false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            fragmentListener = (OnFragmentInteractionListener) context;
            this.context = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentUrl = getArguments().getString(ARG_URL);
            title = getArguments().getString(ARG_TITLE);
            tabId = getArguments().getLong(ARG_TAB_ID);
        }
        title = getResources().getString(R.string.new_tab);
        // Preference object
        prefs = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_browser, container, false);
    }

    @Override
    public void onDestroyView() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
        context = null;
        // Dropping agentWeb means a reattached fragment builds a new web view on its next loadUrl.
        agentWeb = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // backCallback is null until onViewCreated registers it, so a hide before that point only
        // skips this step.
        if (backCallback != null) backCallback.setEnabled(!hidden);
        if (hidden) {
            if (agentWeb != null) {
                agentWeb.getWebCreator().getWebView().onPause();
            }
        } else {
            updateTabCount();
            if (agentWeb != null) {
                agentWeb.getWebCreator().getWebView().onResume();
            }
        }
    }

    @Override
    public void onPause() {
        if (agentWeb != null) {
            agentWeb.getWebCreator().getWebView().onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        backButtonView = view.findViewById(R.id.img_bt_back);
        forwardButtonView = view.findViewById(R.id.img_bt_forward);
        historyDao = new HistoryDao();
        inputHistoryDao = new InputHistoryDao();

        homeTopBar = view.findViewById(R.id.home_top_bar_layout);
        browserTopBar = view.findViewById(R.id.browser_top_bar_layout);
        sitesGrid = view.findViewById(R.id.sites_grid);
        qrScanButton = view.findViewById(R.id.qrcode_scan);
        searchIcon = view.findViewById(R.id.search_icon);
        searchIcon2 = view.findViewById(R.id.search_icon2);

        fbLayout = view.findViewById(R.id.fb);
        raltLayout = view.findViewById(R.id.ralt);
        backgroundLayout = view.findViewById(R.id.back_ground);


        // Once the splash has been shown, the home ad and exit dialog are set up. Otherwise every
        // ad container stays hidden and back uses the MaterialDialog prompt.
        if (Splash_screen.hasShownSplash) {
            showAdsPlaceholder(view);
            createExitDialog();
            showHomeDialog();
        } else {
            raltLayout.setVisibility(View.GONE);
            fbLayout.setVisibility(View.GONE);
            backgroundLayout.setVisibility(View.GONE);
        }

        qrScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera permission is requested before the scanner is launched with request code
                // 1; a denial does nothing.
                AndPermission.with(context)
                    .runtime()
                    .permission(Manifest.permission.CAMERA)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            Intent intent = new Intent(context, CaptureActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    }).onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                        }
                    }).start();
            }
        });

        shortcuts = ((MainAc_uctivity) context).getShortcuts();
        shortcutAdapter = new SiteGridAdapter(context, shortcuts);
        sitesGrid.setAdapter(shortcutAdapter);
        sitesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While a tile's delete badge is visible, in edit mode, taps on the tile are
                // ignored so only the badge acts.
                if (view.findViewById(R.id.delete_site).getVisibility() != View.GONE) {
                    return;
                }
                // The add tile opens an empty shortcut dialog; a tile with an empty URL does
                // nothing.
                if (shortcuts.get(position).getAddBtn()) {
                    new ShortcutDialogFragment().show(getFragmentManager(), "lose");
                } else if (!shortcuts.get(position).getUrl().equals("")) {
                    loadUrl(shortcuts.get(position).getUrl(), false);
                }
            }
        });
        shortcutAdapter.setOnSiteDeleteListener(new SiteGridAdapter.OnSiteDeleteListener() {
            @Override
            public void onSiteDelete(int position) {
                Shortcut shortcut = shortcuts.get(position);
                if (shortcut != null) {
                    ((MainAc_uctivity) context).removeShortcut(shortcut);
                    shortcutAdapter.notifyDataSetChanged();
                }
            }
        });
        sitesGrid.setOnItemLongClickListener((parent, itemView, position, id) -> {
            int bottom = itemView.getBottom();
            int left = itemView.getLeft();
            // The last tile never gets a popup. The popup's y offset is the item's bottom plus its
            // height plus 15dp; for example, a bottom of 300, a height of 150 and 45px for 15dp at
            // density 3 give 495.
            if (position < shortcuts.size() - 1) {
                showShortcutPopup(left + DensityUtils.dpToPx(context, 5), bottom + itemView.getMeasuredHeight() + DensityUtils.dpToPx(context, 15), position);
            }
            parent.setClickable(false);
            return true;
        });
        title = context.getString(R.string.new_tab);
        webLayout = view.findViewById(R.id.web_layout);
        appBar = view.findViewById(R.id.appbar);
        pageTitle = view.findViewById(R.id.txt_page_title);
        pageTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                data.putString("from", "browser_fragment");
                data.putString("action", "input_url");
                data.putString("url", currentUrl);
                fragmentListener.onFragmentAction(data);
            }
        });
        // Default thumbnail until captureScreenshot replaces it.
        screenshot = BitmapFactory.decodeResource(context.getResources(), R.drawable.home);
        refreshButton = view.findViewById(R.id.browser_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (agentWeb != null) {
                    agentWeb.getWebCreator().getWebView().reload();
                }
            }
        });
        homeLayout = view.findViewById(R.id.home_layout);
        // Tapping empty space on the home page enters edit mode, showing delete badges on the
        // tiles.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shortcutAdapter.setEditMode(true);
                shortcutAdapter.notifyDataSetChanged();
            }
        });

        inputHint = view.findViewById(R.id.input_hint);
        inputHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                data.putString("from", "browser_fragment");
                data.putString("action", "input_url");
                fragmentListener.onFragmentAction(data);
            }
        });
        tabCountText = view.findViewById(R.id.txt_bt_tab_num);
        updateTabCount();
        homeIcon = view.findViewById(R.id.img_bt_home);
        menuIcon = view.findViewById(R.id.img_bt_list);
        listButton = view.findViewById(R.id.rl_bt_list);
        // The menu and tabs buttons go through AdManager before they act; their listeners hold the
        // follow-up.
        listButton.setOnClickListener(new BottomMenuClickListener(this));
        tabsIcon = view.findViewById(R.id.img_bt_tabs);
        tabsButton = view.findViewById(R.id.fl_bt_tabs);
        tabsButton.setOnClickListener(new TabsClickListener(this));
        backButton = view.findViewById(R.id.rl_bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        forwardButton = view.findViewById(R.id.rl_bt_forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForwardOrHome();
            }
        });
        homeButton = view.findViewById(R.id.rl_bt_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToHome();
                Toast.makeText(getActivity(), "Browser is Successfully Refresh.", Toast.LENGTH_SHORT).show();
            }
        });
        bottomBar = view.findViewById(R.id.bottom_bar);

        // Load night mode CSS script
        InputStream inputStream = context.getResources().openRawResource(R.raw.night);
        // If reading fails, the stream is still closed and the style is built from whatever the
        // buffer holds. Throwables other than IOException close the stream and are rethrown.
        byte[] buffer = new byte[0];
        try {
            buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.getMessage();
            }
        } catch (IOException e) {
            e.getMessage();
            try {
                inputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (Throwable t) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.getMessage();
            }
            throw t;
        }
        // NO_WRAP keeps the Base64 text on one line so it fits inside the single-quoted string
        // passed to atob.
        nightCss = Base64.encodeToString(buffer, Base64.NO_WRAP);
        nightModeScript =
                "javascript:(function() {" +
                        "if(document.getElementById('__night') != null ){" +
                        "return false;" +
                        "} " +
                        "var parent = document.getElementsByTagName('head').item(0);" +
                        "var style = document.createElement('style');" +
                        "style.id='__night';" +
                        "style.type = 'text/css';" +
                        "style.innerHTML = window.atob('" + nightCss + "');" +
                        "parent.appendChild(style)" +
                        "})();";
        // The theme is applied before any load so the arrow icon ids exist when loadUrl calls
        // updateNavButtons.
        if (prefs.getBoolean(getString(R.string.pref_key_night_mode), false)) {
            applyNightMode();
        } else {
            applyDayMode();
        }

        // A tab restored with a real URL loads it at once; otherwise the home page stays in view.
        if (!TextUtils.isEmpty(currentUrl) && !currentUrl.equals("about:blank")) {
            loadUrl(currentUrl, false);
        }

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchEnginePopup(DensityUtils.dpToPx(context, 15),
                        DensityUtils.dpToPx(context, 70));
            }
        });
        searchIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchEnginePopup(DensityUtils.dpToPx(context, 15),
                        DensityUtils.dpToPx(context, 70));
            }
        });
        updateSearchEngineIcon();

        // A hidden tab stays started, so its callback is on only while it is shown (see
        // onHiddenChanged); a restored tab is added hidden.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback = new OnBackPressedCallback(!isHidden()) {
            @Override
            public void handleOnBackPressed() {
                // Back button handler
                if (getBackState() > 0) {
                    goBack();
                } else {
                    // With nothing to go back to, exit goes through the custom dialog when it was
                    // built, and through the MaterialDialog prompt otherwise.
                    if (Splash_screen.hasShownSplash) {
                        exitDialog.show();
                    } else {
                        showExitConfirm();
                    }
                }
            }
        });
    }

    public AgentWeb getAgentWeb() {
        return this.agentWeb;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    /**
     * Overrides onMainFrameError without calling super, so AgentWeb's own handling there is
     * replaced by setting the same flags that onReceivedError sets.
     */
    public AgentWebUIControllerImplBase createErrorHandler() {
        // Handle errors when loading page
        return new AgentWebUIControllerImplBase() {
            @Override
            public void onMainFrameError(WebView view, int errorCode, String description, String failingUrl) {
                pageLoaded = false;
                loadFailed = true;
            }
        };
    }

    public String guessFileName(String url) {
        int queryIndex = url.indexOf("?");
        if (queryIndex > 0) {
            url = url.substring(0, queryIndex);
        }
        return URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1));
    }

    public String getTitle() {
        return title;
    }

    public long getTabId() {
        return tabId;
    }

    /**
     * Builds a 400x600 thumbnail from the drawing cache of whichever layout is visible, stretching
     * it without keeping the aspect ratio, so 1080x1920 becomes 400x600. A missing cache falls
     * back to a white drawable, and a web view with no real URL keeps the previous screenshot.
     */
    public Bitmap captureScreenshot() {
        if (homeLayout.getVisibility() == View.VISIBLE) {
            homeLayout.setDrawingCacheEnabled(true);
            homeLayout.buildDrawingCache();
            Bitmap bitmap = homeLayout.getDrawingCache();
            if (bitmap != null) {
                int cropHeight = 0;
                if ((int)(bitmap.getWidth() * 1.5) > bitmap.getHeight()) {
                    cropHeight = bitmap.getHeight();
                }
                screenshot = Bitmap.createScaledBitmap(bitmap, 400, 600, false);
                bitmap.recycle();
            } else {
                screenshot = BitmapFactory.decodeResource(context.getResources(), R.drawable.white_bg);
            }
            homeLayout.setDrawingCacheEnabled(false);
        } else {
            // This branch needs agentWeb to exist whenever currentUrl names a real page.
            if (!TextUtils.isEmpty(currentUrl) && !currentUrl.equals("about:blank")) {
                agentWeb.getWebCreator().getWebView().setDrawingCacheEnabled(true);
                agentWeb.getWebCreator().getWebView().buildDrawingCache();
                Bitmap bitmap = agentWeb.getWebCreator().getWebView().getDrawingCache();
                if (bitmap != null) {
                    int cropHeight = 0;
                    if ((int)(bitmap.getWidth() * 1.5) > bitmap.getHeight()) {
                        cropHeight = bitmap.getHeight();
                    }
                    screenshot = Bitmap.createScaledBitmap(bitmap, 400, 600, false);
                    bitmap.recycle();
                } else {
                    screenshot = BitmapFactory.decodeResource(context.getResources(), R.drawable.white_bg);
                }
                agentWeb.getWebCreator().getWebView().setDrawingCacheEnabled(false);
            }
        }
        return screenshot;
    }

    /**
     * Returns "" for "no page" values, so both null and about:blank give an empty string.
     */
    public String getCurrentUrl() {
        String url = "";
        if (currentUrl != null && !currentUrl.equals("about:blank")) {
            url = currentUrl;
        }
        return url;
    }

    /**
     * Acts on getBackState: state 1 steps back in web history, and state 2 leaves the web view for
     * home but keeps the page, so forward can return to it.
     */
    public void goBack() {
        int ret = getBackState();
        if (ret == 1) {
            agentWeb.getWebCreator().getWebView().goBack();
        } else if (ret == 2) {
            showHomeView();
        }
        updateNavButtons();
    }
}
