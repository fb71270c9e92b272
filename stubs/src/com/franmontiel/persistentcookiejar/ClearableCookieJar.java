// Stand-in for PersistentCookieJar: a CookieJar whose cookies can be dropped, the session ones
// alone or all of them.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    /** Drops the session cookies; persisted cookies stay. */
    void clearSession();

    /** Drops every cookie, persisted ones too. */
    void clear();
}
