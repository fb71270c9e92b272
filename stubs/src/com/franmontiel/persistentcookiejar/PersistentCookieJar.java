// Stand-in for PersistentCookieJar: an OkHttp CookieJar that keeps the cookies of the responses
// in memory for later requests and persists the non-session ones; expired cookies are dropped
// instead of sent.
package com.franmontiel.persistentcookiejar;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieJar implements ClearableCookieJar {
    private final SetCookieCache cache;
    private final SharedPrefsCookiePersistor persistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        // A session cookie replacing a persisted one must not come back after clearSession.
        final List<Cookie> persistent = new ArrayList<>();
        final List<Cookie> session = new ArrayList<>();
        for (Cookie cookie : cookies) {
            (cookie.persistent() ? persistent : session).add(cookie);
        }
        persistor.saveAll(persistent);
        persistor.removeAll(session);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        final List<Cookie> expired = new ArrayList<>();
        final List<Cookie> matching = new ArrayList<>();
        final long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            final Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                expired.add(cookie);
                it.remove();
            } else if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        persistor.removeAll(expired);
        return matching;
    }

    @Override
    public synchronized void clearSession() {
        cache.clear();
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }
}
