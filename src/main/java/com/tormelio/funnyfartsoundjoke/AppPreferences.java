/*
 * Keeps the app's open count, "later" count and two rating flags in the private SharedPreferences
 * file "AppPreferences", held in a static field. Building an instance loads that file and raises
 * the stored open count by one. Every static getter and setter uses that same field, so an
 * instance must be built before any of them is called; otherwise the field is null and they throw
 * a NullPointerException.
 */
package com.tormelio.funnyfartsoundjoke;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences; each construction counts one more open of the app.
 */
public class AppPreferences {
    private static final String OPEN_COUNT = "openCount";
    private static final String LATER_COUNT = "laterCount";
    private static final String RATE_DONE = "rateDone";
    private static final String RATE_DIALOG_SHOWN = "rateDialogShown";
    private static SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        // getOpenCount reads the field assigned just above, so a first open stores 0 + 1 = 1;
        // apply changes the in-memory value at once and writes it to disk later.
        preferences.edit().putInt(OPEN_COUNT, getOpenCount() + 1).apply();
    }

    public static int getOpenCount() {
        return preferences.getInt(OPEN_COUNT, 0);
    }

    public static int getLaterCount() {
        return preferences.getInt(LATER_COUNT, 0);
    }

    public static void setLaterCount(int laterCount) {
        preferences.edit().putInt(LATER_COUNT, laterCount).apply();
    }

    public static boolean isRateDone() {
        return preferences.getBoolean(RATE_DONE, false);
    }

    public static void setRateDone(boolean rateDone) {
        preferences.edit().putBoolean(RATE_DONE, rateDone).apply();
    }

    public static boolean isRateDialogShown() {
        return preferences.getBoolean(RATE_DIALOG_SHOWN, false);
    }

    public static void setRateDialogShown(boolean rateDialogShown) {
        preferences.edit().putBoolean(RATE_DIALOG_SHOWN, rateDialogShown).apply();
    }
}
