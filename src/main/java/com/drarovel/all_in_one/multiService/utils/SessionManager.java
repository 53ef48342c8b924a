/*
 * Reads the signed-in user's profile and access token from a private SharedPreferences file named
 * PREF_NAME. getUserDetails builds a fresh map on every call holding all six USER_KEYS, with null
 * for any key never stored. Callers such as ApiManagerNew can therefore look up KEY_ACCESS_TOKEN
 * without checking whether the key exists.
 */
package com.drarovel.all_in_one.multiService.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

// The signed-in user, kept in the app's SharedPreferences
public class SessionManager {

    public static final String PREF_NAME = "multi_service_session";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String[] USER_KEYS = {"user_first_name", "user_last_name", "user_phone_code",
            "user_phone_number", "user_email", KEY_ACCESS_TOKEN};

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : USER_KEYS) {
            user.put(key, pref.getString(key, null));
        }
        return user;
    }
}
