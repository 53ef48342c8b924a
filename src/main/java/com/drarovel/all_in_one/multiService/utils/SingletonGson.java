/*
 * Shares one Gson instance among all callers, including ApiManagerNew's background threads.
 */
package com.drarovel.all_in_one.multiService.utils;

import com.google.gson.Gson;

public class SingletonGson {

    private static final Gson INSTANCE = new Gson();

    public static Gson getInstance() {
        return INSTANCE;
    }
}
