/*
 * Stores the signed-in user's login, token, account status and role as strings in the private
 * "session" preferences file. Each save writes one key with apply, and each getter returns null
 * when its key is absent. isSessionActive builds on the getters, and clearSession wipes the whole
 * file.
 */
package com.belnelin.moimomentapp.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session, kept in SharedPreferences so that it outlives the process.
 */
public class SessionManager {
    private static final String PREFS_NAME = "session";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_ACCOUNT_STATUS = "account_status";
    private static final String KEY_ROLE = "role";

    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        // Every instance opens the same "session" file, so a value saved through one instance is
        // read by any other.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveLogin(String login) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after the save in the same process sees the new value.
        preferences.edit().putString(KEY_LOGIN, login).apply();
    }

    public void saveAuthToken(String authToken) {
        preferences.edit().putString(KEY_AUTH_TOKEN, authToken).apply();
    }

    public void saveAccountStatus(String accountStatus) {
        preferences.edit().putString(KEY_ACCOUNT_STATUS, accountStatus).apply();
    }

    public void saveRole(String role) {
        preferences.edit().putString(KEY_ROLE, role).apply();
    }

    public String getLogin() {
        return preferences.getString(KEY_LOGIN, null);
    }

    public String getAuthToken() {
        return preferences.getString(KEY_AUTH_TOKEN, null);
    }

    public String getAccountStatus() {
        return preferences.getString(KEY_ACCOUNT_STATUS, null);
    }

    // Сессия есть, когда сохранены и логин, и токен
    public boolean isSessionActive() {
        // Account status and role play no part here: a session with only login and token counts as
        // active.
        return getLogin() != null && getAuthToken() != null;
    }

    public void clearSession() {
        // clear removes every key in the file, role and account status included.
        preferences.edit().clear().apply();
    }
}
