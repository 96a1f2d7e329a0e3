/*
 * Keeps one app-wide set of interstitial ads and decides when one may be shown. loadAds builds an
 * ad for each unit id, keyed 0, 1, 2 and so on, and starts loading them all. showAd shows the
 * first loaded ad if the interval has passed since the last show; otherwise it reports failure to
 * the listener passed in. Success is reported only later, when a shown ad is closed: its listener
 * reloads every ad, records the show time and sends the success code. Each showAd call replaces
 * the shared listener that receives these results.
 */
package app.util;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * 注釋號: 管理廣告的，外面想知道事件就注册listener
 */


public class AdManager {

    /**
     * The holder class is initialised on first access to INSTANCE, so Java's class-initialisation
     * rules create the single instance lazily and only once.
     */
    private static class AdManagerHolder {
        public static final AdManager INSTANCE = new AdManager();
    }

    public static AdManager getInstance() {
        return AdManagerHolder.INSTANCE;
    }

    /**
     * 上次广告显示时间
     */
    private long lastShownTime;
    /**
     * 广告显示的事件间隔，单位 s
     */
    private long intervalSeconds = 180;

    /**
     * Keys are the positions of the unit ids given to loadAds; a later call with fewer ids leaves
     * higher keys in place.
     */
    private SparseArray<InterstitialAd> ads = new SparseArray<>();

    /**
     * 注釋號: 監聽廣告
     */
    private AdResultListener listener;

    /**
     * 广告显示状态的结果监听
     */
    public interface AdResultListener {
        /**
         * 可能的状态：
         * 10000 - 广告显示成功
         * 10001 - 广告显示失败
         * @param code - 看上面
         */
        void onResult(int code);
    }

    /**
     * 記錄顯示時間並通知成功
     */
    public void onAdShown() {
        lastShownTime = System.currentTimeMillis() / 1000;
        if (listener != null) {
            listener.onResult(10000);
        }
    }
    /**
     * 注釋號: 构造廣告
     */
    public  InterstitialAd createAd(Context context, String fileName) {
        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(fileName);
        ad.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAllAds();
                onAdShown();
            }
        });
        return ad;
    }

    /**
     * 注釋號: admob load廣告, 去問admob server我們應渲染哪種廣告主
     */
    public void loadAds(Context context, String... fileNames) {
        for (int i = 0; i < fileNames.length; i++) {
            ads.put(i, createAd(context, fileNames[i]));
        }

        loadAllAds();
    }

    public void loadAllAds() {
        for (int i = 0; i < ads.size(); i++) {
            ads.get(i).loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * 注釋號: 顯示廣告: 核心邏輯
     */
    public void showAd(boolean force, AdResultListener listener) {
        if (force) {
            // Zero makes the time since the last show far exceed the interval, so a forced call
            // skips the wait.
            lastShownTime = 0;
        }
        this.listener = listener;

        // 超过间隔时间，才展示广告
        if (System.currentTimeMillis() / 1000 - lastShownTime >= intervalSeconds) {
            // With the 180 s interval, a call 179 s after the last show fails. lastShownTime
            // starts at 0, so the first call passes.
            //可能不止一个广告
            if (ads.size() > 1 ) {
                // With two or more ads, keys 0, 1 and 2 are tried in that order, and a key with no
                // ad gives null and is skipped.
                InterstitialAd facebookAd = ads.get(0);
                InterstitialAd admobAd = ads.get(1);
                InterstitialAd wisadAd = ads.get(2);

                if (facebookAd != null && facebookAd.isLoaded()) {
                    facebookAd.show();
                } else if (admobAd != null && admobAd.isLoaded()) {
                    admobAd.show();
                } else if (wisadAd != null && wisadAd.isLoaded()) {
                    wisadAd.show();
                } else {
                    loadAllAds();
                    notifyFailure();
                }

            }
            else {
                InterstitialAd admobAd = ads.get(0);
                if (admobAd != null && admobAd.isLoaded()) {
                    admobAd.show();
                } else {
                    notifyFailure();
                }
            }
        } else {
            notifyFailure();
        }
    }

    private void notifyFailure() {
        if (listener != null) {
            listener.onResult(10001);
        }
    }

    private AdManager() {
        SparseArray<InterstitialAd> tmpAds = new SparseArray<>();
        ads = tmpAds;
    }
}
