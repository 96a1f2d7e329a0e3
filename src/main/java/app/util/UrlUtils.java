/*
 * String helpers for address input: adding a default scheme, looking up a search engine's query
 * prefix by name, and guessing whether input is an address.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {
    private static final Map<String, String> SEARCH_ENGINES = new HashMap<String, String>() {
        {
            put("google", "https://www.google.com/search?q=");
            put("baidu", "https://www.baidu.com/s?wd=");
            put("yahoo", "https://search.yahoo.com/search?p=");
            put("duckduckgo", "https://duckduckgo.com/?q=");
            put("yandex", "https://yandex.ru/yandsearch?lr=");
            put("bing", "https://bing.com/search?q=");
        }
    };

    public static String normalizeUrl(String pUrl) {
        if (pUrl == null || pUrl.length() <= 0) {
            return pUrl;
        }

        if (!pUrl.startsWith("http://") &&
                !pUrl.startsWith("https://") &&
                !pUrl.startsWith("file://") &&
                !pUrl.startsWith("about:blank") &&
                !pUrl.startsWith("about:start")) {
            return "http://" + pUrl;
        }
        return pUrl;
    }

    public static String getSearchUrl(String engineName) {
        // The name is lowercased, so Bing matches; an unknown name gives null.
        return SEARCH_ENGINES.get(engineName.toLowerCase());
    }

    /**
     * 注釋號: 判斷輸入是否像網址
     * @param query 輸入內容
     * @return 是否為網址
     */
    public static boolean isUrl(String query) {
        // Any dot counts, so hello.world is treated as an address and localhost is not.
        return query.contains(".") || query.equals("about:blank") || query.equals("about:start");
    }
}
