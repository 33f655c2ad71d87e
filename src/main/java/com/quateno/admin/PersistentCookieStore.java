/*
 * Implements Apache's CookieStore, so an HTTP client holding it saves each received cookie through
 * addCookie and reads cookies through getCookies. Nothing is cached in memory: every read rebuilds
 * the cookies from the preferences, and every write commits at once. Only name, value, domain,
 * path and expiry are kept; other cookie attributes are dropped.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A cookie store kept in the "Cookies" SharedPreferences, so every instance, in this process or a
 * later one, sees the same cookies. Each cookie is one entry, keyed by name, domain and path,
 * holding its name, value, domain, path and expiry as JSON.
 */
public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences preferences;

    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences("Cookies", Context.MODE_PRIVATE);
    }

    /**
     * A cookie named sessionid with domain d and path / gets the key "sessionid|d|/"; a null
     * domain or path appears as the text null.
     */
    private static String key(Cookie cookie) {
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    /** Replaces a cookie with the same name, domain and path; an expired one is only removed. */
    @Override
    public void addCookie(Cookie cookie) {
        // Removing first means an already expired cookie deletes the stored one, which is how a
        // server clears a cookie.
        SharedPreferences.Editor editor = preferences.edit().remove(key(cookie));
        // A cookie with no expiry date never counts as expired, so session cookies are stored too
        // and outlast the process.
        if (!cookie.isExpired(new Date())) {
            try {
                JSONObject json = new JSONObject();
                json.put("name", cookie.getName());
                json.put("value", cookie.getValue());
                json.put("domain", cookie.getDomain());
                json.put("path", cookie.getPath());
                if (cookie.getExpiryDate() != null) {
                    // Stored as epoch milliseconds, and left out for session cookies.
                    json.put("expiry", cookie.getExpiryDate().getTime());
                }
                editor.putString(key(cookie), json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        editor.commit();
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        // Each entry in the Cookies preferences is read as one cookie; text that is not valid JSON
        // throws and is skipped.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject((String) entry.getValue());
                // JSONObject drops keys put with a null value, so a missing field here means null,
                // and the null fallback restores it.
                BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value", null));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                // Expired cookies are still returned here; only clearExpired deletes them.
                if (json.has("expiry")) {
                    cookie.setExpiryDate(new Date(json.getLong("expiry")));
                }
                cookies.add(cookie);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cookies;
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean removed = false;
        SharedPreferences.Editor editor = preferences.edit();
        // The keys are rebuilt from the parsed fields. They match the stored keys because
        // addCookie built both from the same name, domain and path.
        for (Cookie cookie : getCookies()) {
            if (cookie.isExpired(date)) {
                editor.remove(key(cookie));
                removed = true;
            }
        }
        editor.commit();
        return removed;
    }

    @Override
    public void clear() {
        // Drops every entry in the Cookies preferences, not only expired ones.
        preferences.edit().clear().commit();
    }
}
