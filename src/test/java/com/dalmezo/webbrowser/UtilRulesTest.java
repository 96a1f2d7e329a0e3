/*
 * Checks helper behaviour under Robolectric, so SparseArray and the ad SDK classes run on the JVM.
 * The URL test covers which inputs count as addresses, how a missing scheme is filled in and the
 * engine table; the size test walks each unit boundary of formatFileSize. The ad test reaches into
 * the AdManager singleton by reflection, swapping its private ads array and lastShownTime, and
 * drives showAd with listeners that collect result codes, 10001 meaning nothing was shown. The
 * saved array goes back in finally, since the singleton is shared across tests.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import app.util.AdManager;
import app.util.AppUtils;
import app.util.UrlUtils;

import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules that the screens rest on: UrlUtils, AppUtils.formatFileSize, AdManager. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void urlOrSearchNormalisingAndEngines() {
        // A dotted host, an IP with port and path, and about: pages count as URLs; text with a
        // space and the dotless name localhost do not.
        assertTrue(UrlUtils.isUrl("example.com"));
        assertTrue(UrlUtils.isUrl("127.0.0.1:8080/a"));
        assertTrue(UrlUtils.isUrl("about:blank"));
        assertTrue(UrlUtils.isUrl("about:start"));
        assertFalse(UrlUtils.isUrl("robolectric tests"));
        assertFalse(UrlUtils.isUrl("localhost"));

        assertEquals("http://example.com", UrlUtils.normalizeUrl("example.com"));
        assertEquals("http://example.com", UrlUtils.normalizeUrl("http://example.com"));
        assertEquals("https://example.com/a?b=c", UrlUtils.normalizeUrl("https://example.com/a?b=c"));
        assertEquals("file:///sdcard/a.html", UrlUtils.normalizeUrl("file:///sdcard/a.html"));
        assertEquals("about:blank", UrlUtils.normalizeUrl("about:blank"));
        assertEquals("", UrlUtils.normalizeUrl(""));
        assertNull(UrlUtils.normalizeUrl(null));

        // Engine names are stored as the popup shows them ("DuckDuckGo"); the lookup ignores case.
        assertEquals("https://www.google.com/search?q=", UrlUtils.getSearchUrl("Google"));
        assertEquals("https://bing.com/search?q=", UrlUtils.getSearchUrl("Bing"));
        assertEquals("https://search.yahoo.com/search?p=", UrlUtils.getSearchUrl("Yahoo"));
        assertEquals("https://duckduckgo.com/?q=", UrlUtils.getSearchUrl("DuckDuckGo"));
        assertEquals("https://www.baidu.com/s?wd=", UrlUtils.getSearchUrl("BAIDU"));
        // An engine that is not in the table gives null, not a default prefix.
        assertNull(UrlUtils.getSearchUrl("Altavista"));
    }

    @Test
    public void fileSizesInBytesKilobytesMegabytesGigabytes() {
        // Below 1024 the count is shown in whole bytes; up to 1024*1024-1 it is in whole
        // kilobytes, cut rather than rounded, so 2047 bytes (1.999 KB) shows 1KB.
        assertEquals("0B", AppUtils.formatFileSize(0));
        assertEquals("1023B", AppUtils.formatFileSize(1023));
        assertEquals("1KB", AppUtils.formatFileSize(1024));
        assertEquals("1KB", AppUtils.formatFileSize(2047));
        assertEquals("1023KB", AppUtils.formatFileSize(1024 * 1024 - 1));
        // From one megabyte on, two decimals appear: 5767168 / 1048576 = 5.5 gives 5.50MB.
        assertEquals("1.00MB", AppUtils.formatFileSize(1024 * 1024));
        assertEquals("5.50MB", AppUtils.formatFileSize(5767168));
        // 1024^3 - 1 bytes is 1023.999... MB, yet it prints 1023.99MB, so the decimals are cut,
        // not rounded, and GB starts exactly at 1024^3.
        assertEquals("1023.99MB", AppUtils.formatFileSize(1024L * 1024 * 1024 - 1));
        assertEquals("1.00GB", AppUtils.formatFileSize(1024L * 1024 * 1024));
        assertEquals("1.50GB", AppUtils.formatFileSize(1536L * 1024 * 1024));
        // The L suffix keeps the product in long; as int, 10 * 2^30 would overflow.
        assertEquals("10.00GB", AppUtils.formatFileSize(10L * 1024 * 1024 * 1024));
    }

    /** An ad that is ready and records that it was shown. */
    private static class ReadyAd extends InterstitialAd {
        /**
         * One list shared by all ReadyAd instances in a test, so the order of shows across ads can
         * be checked.
         */
        final List<String> shown;
        final String name;
        /**
         * The test sets this to false to make isLoaded() fail and push showAd on to the next ad.
         */
        boolean ready = true;

        ReadyAd(List<String> shown, String name) {
            // InterstitialAd needs a Context; the Robolectric application serves.
            super(RuntimeEnvironment.getApplication());
            this.shown = shown;
            this.name = name;
        }

        @Override
        public boolean isLoaded() {
            return ready;
        }

        @Override
        public void show() {
            shown.add(name);
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void adIntervalAndFallbacks() throws Exception {
        AdManager manager = AdManager.getInstance();
        // ads is private, so it is read and replaced by reflection; saved holds the original for
        // the finally block.
        Field adsField = AdManager.class.getDeclaredField("ads");
        adsField.setAccessible(true);
        SparseArray<InterstitialAd> saved = (SparseArray<InterstitialAd>) adsField.get(manager);
        List<Integer> codes = new ArrayList<>();
        // Holds the first listener's codes, so the test can confirm that a later onAdShown does
        // not reach it.
        List<Integer> earlier = new ArrayList<>();
        try {
            // An empty array, so only what loadAds adds below is in play.
            adsField.set(manager, new SparseArray<InterstitialAd>());
            // The app's own ad unit (the stand-in never loads an ad): the fallback code, forced or not.
            manager.loadAds(RuntimeEnvironment.getApplication(), "unit-a");
            manager.showAd(true, earlier::add);
            assertEquals(List.of(10001), earlier);
            // Three units, none of which loads, still end in the same failure code.
            manager.loadAds(RuntimeEnvironment.getApplication(), "unit-a", "unit-b", "unit-c");
            manager.showAd(true, codes::add);
            assertEquals(List.of(10001), codes);
            // A show is reported as 10000 to the latest listener only.
            manager.onAdShown();
            assertEquals(List.of(10001, 10000), codes);
            assertEquals(List.of(10001), earlier);

            List<String> shown = new ArrayList<>();
            SparseArray<InterstitialAd> ads = new SparseArray<>();
            ReadyAd first = new ReadyAd(shown, "first");
            ReadyAd second = new ReadyAd(shown, "second");
            ReadyAd third = new ReadyAd(shown, "third");
            // Keys 0, 1 and 2 fix the order in which showAd tries the ads.
            ads.put(0, first);
            ads.put(1, second);
            ads.put(2, third);
            adsField.set(manager, ads);

            // Within 180 s of the last show nothing is shown unless forced (the clock is real time).
            Field last = AdManager.class.getDeclaredField("lastShownTime");
            last.setAccessible(true);
            codes.clear();
            // This unforced call shows nothing although all three ads are ready, so the 180 s
            // interval is already running from the earlier steps of this test.
            manager.showAd(false, codes::add);
            // lastShownTime is in seconds, hence the division by 1000; 175 s ago is inside the
            // interval.
            last.set(manager, System.currentTimeMillis() / 1000 - 175);
            manager.showAd(false, codes::add);
            assertEquals(List.of(), shown);
            assertEquals(List.of(10001, 10001), codes);
            // Exactly 180 s ago is enough, so the bound is inclusive; a clock tick to 181 s gives
            // the same result, as 176 s does for the blocked case.
            last.set(manager, System.currentTimeMillis() / 1000 - 180);
            manager.showAd(false, codes::add);
            assertEquals(List.of("first"), shown);

            // The first ready ad in key order is shown; none ready is a failure.
            first.ready = false;
            manager.showAd(true, codes::add);
            second.ready = false;
            manager.showAd(true, codes::add);
            third.ready = false;
            // Cleared so that only the code from the call with no ad ready is checked.
            codes.clear();
            manager.showAd(true, codes::add);
            assertEquals(List.of("first", "second", "third"), shown);
            assertEquals(List.of(10001), codes);

            // With a single ad, it is shown when ready.
            SparseArray<InterstitialAd> single = new SparseArray<>();
            single.put(0, new ReadyAd(shown, "single"));
            adsField.set(manager, single);
            manager.showAd(true, codes::add);
            assertEquals("single", shown.get(shown.size() - 1));
        } finally {
            adsField.set(manager, saved);
        }
    }
}
