package com.evberia.sso.core.http;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A default implementation of {@link CookieHandler}.
 */
public class CookieManager extends CookieHandler{
    /**
     * Eagerly created singleton; every caller shares one cookie store, so clear() affects all
     * requests.
     */
    private static CookieManager instance = new CookieManager();
    /**
     * Not synchronized; concurrent get and put on this list are not guarded here.
     */
    private List<HttpCookie> cookieStore = new LinkedList<HttpCookie>();

    private CookieManager() {

    }

    public static CookieManager getInstance() {
        return instance;
    }

    public void clear() {
        cookieStore.clear();
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Iterator<HttpCookie> it = cookieStore.iterator(); it.hasNext();) {
            HttpCookie cookie = it.next();
            if (cookie.hasExpired()) {
                it.remove();
            } else if (cookie.matches(uri)) {
                if (sb.length() > 0) {
                    // Matching cookies are joined into one Cookie header value, e.g. "a=1; b=2".
                    sb.append("; ");
                }
                sb.append(cookie.toString());
            }
        }

        Map<String, List<String>> map = new HashMap<String, List<String>>();
        if (requestHeaders != null) {
            map.putAll(requestHeaders);
        }

        if (sb.length() > 0) {
            map.put("Cookie", Collections.singletonList(sb.toString()));
        }

        // Caller headers are copied first, so a supplied Cookie header is replaced by the stored
        // cookies whenever any match.
        return Collections.unmodifiableMap(map);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> map) throws IOException {
        // Header names may differ in case; fall back to the canonical name
        String key = "Set-Cookie";
        for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
            String k = it.next();
            // Only the first header name equal to Set-Cookie ignoring case is used; other case
            // variants are skipped.
            if ("Set-Cookie".equalsIgnoreCase(k)) {
                key = k;
                break;
            }
        }

        List<String> cookies = map.get(key);
        if (cookies != null) {
            for (String o : cookies) {
                // A malformed or foreign Set-Cookie throws IllegalArgumentException and stops
                // processing the remaining headers.
                HttpCookie cookie = new HttpCookie(uri, o);
                // Remove the cookie that would be replaced
                for (HttpCookie c : cookieStore) {
                    // A cookie replaces a stored one with the same name, domain and path, whichever
                    // request set either.
                    if (cookie.getName().equals(c.getName()) && cookie.domain.equals(c.domain)
                            && cookie.getPath().equals(c.getPath())) {
                        // Removing inside the for-each is tolerated only because the loop breaks
                        // immediately afterwards.
                        cookieStore.remove(c);
                        break;
                    }
                }
                // Add the cookie
                cookieStore.add(cookie);
            }
        }
    }
}
