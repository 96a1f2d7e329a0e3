/*
 * Applies the browser's WebView settings on top of the AgentWeb defaults. toSetting first lets the
 * parent apply its settings, then sets fixed zoom, layout and encoding values. It reads the rest
 * from the app's shared preferences: text zoom, geolocation, user agent, image blocking and
 * whether web storage is kept. Preferences are read again each time toSetting runs.
 */
package app.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;
import com.dalmezo.webbrowser.R;

public class BrowserWebSettings extends AbsAgentWebSettings {


    private Context context;
    private SharedPreferences prefs;

    public BrowserWebSettings(Context context) {
        super();
        this.context = context;
        prefs = context.getSharedPreferences(
                context.getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        // The parent is called first so the settings below override its defaults.
        super.toSetting(webView);
        getWebSettings().setAllowFileAccess(false);
        getWebSettings().setUseWideViewPort(true);//true: Adapt Screen/false follow web setting to auto fit screen
        getWebSettings().setLoadWithOverviewMode(false);
        getWebSettings().setSupportZoom(true);

        getWebSettings().setBuiltInZoomControls(true);
        getWebSettings().setDisplayZoomControls(false);
        getWebSettings().setNeedInitialFocus(true);

        // utf-8 as default encoding
        getWebSettings().setDefaultTextEncodingName("utf-8");
        // Font size is fixed at 16, while text zoom below is a string preference parsed as an
        // integer percentage, defaulting to 100.
        getWebSettings().setDefaultFontSize(16);


        //Text zoom size
        getWebSettings().setTextZoom(Integer.valueOf(prefs
                .getString(context.getString(R.string.pref_key_text_zoom_size), "100")));
        //Location Access
        getWebSettings().setGeolocationEnabled(prefs
                .getBoolean(context.getString(R.string.pref_key_location_access), false));
        //User agent
        String uaKey = prefs.getString(context.getString(R.string.pref_key_user_agent), "andorid").toLowerCase();
        // The user agent is changed by replacing each Android in the WebView's own string, so pc
        // turns it into Windows. The default key andorid, or any other value, matches no branch
        // and leaves the string unchanged.
        if (uaKey.equals("iphone")) {
            getWebSettings().setUserAgentString(getWebSettings().getUserAgentString()
                    .replace("Android", "iPhone"));
        }else if (uaKey.equals("ipad")) {
            getWebSettings().setUserAgentString(getWebSettings().getUserAgentString()
                    .replace("Android", "iPad"));
        }else if (uaKey.equals("pc")) {
            getWebSettings().setUserAgentString(getWebSettings().getUserAgentString()
                    .replace("Android", "Windows"));
        }

        //Picture
        getWebSettings().setBlockNetworkImage( (prefs
                .getBoolean(context.getString(R.string.pref_key_no_picture), false)));

        //Browser history
        if (prefs.getBoolean(context.getString(R.string.pref_key_incognito_mode), false)) {
            // In incognito mode the database, DOM storage and app cache are all off; otherwise all
            // three are on.
            getWebSettings().setDatabaseEnabled(false);
            getWebSettings().setDomStorageEnabled(false);
            getWebSettings().setAppCacheEnabled(false);
        }else {
            getWebSettings().setDatabaseEnabled(true);
            getWebSettings().setDomStorageEnabled(true);
            getWebSettings().setAppCacheEnabled(true);
        }

        return this;
    }

    @Override
    public void bindAgentWebSupport(AgentWeb defaultSetting) {

    }
}
