/*
 * Stores and reads string values in the app's private shared preferences file, named after the
 * package, for the given activity.
 */
package com.garnetec.flashstrobetomusic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DataKeeper {

    public Activity activity;
    public SharedPreferences sPref;

    public DataKeeper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns an empty string when the key is absent or when opening or reading the preferences
     * throws.
     */
    public String loadText(String key) {
        String savedText = "";

        try {
            sPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            savedText = sPref.getString(key, "");
        } catch (Exception e) {
        }

        return savedText;
    }

    public void saveText(String key, String text) {
        sPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(key, text);
        ed.apply();

    }

}
