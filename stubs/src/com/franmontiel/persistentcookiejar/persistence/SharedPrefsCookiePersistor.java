// Stand-in for PersistentCookieJar: keeps cookies in SharedPreferences, each as its domain and its
// Set-Cookie form, under its name, domain and path.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {
    private static final String PREFERENCES_NAME = "CookiePersistence";

    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        final List<Cookie> cookies = new ArrayList<>();
        for (Object value : sharedPreferences.getAll().values()) {
            // The cookie's domain gives back an address it may be parsed for.
            final String[] domainAndCookie = ((String) value).split(" ", 2);
            final HttpUrl url = new HttpUrl.Builder().scheme("https").host(domainAndCookie[0]).build();
            final Cookie cookie = Cookie.parse(url, domainAndCookie[1]);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            // Each value is the cookie's domain and its Set-Cookie text, unlike the library, which
            // stores a serialized cookie under a key that also starts with the scheme.
            editor.putString(SetCookieCache.key(cookie), cookie.domain() + " " + cookie);
        }
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(SetCookieCache.key(cookie));
        }
        editor.apply();
    }

    public void clear() {
        sharedPreferences.edit().clear().apply();
    }
}
