/*
 * Wraps the app's default SharedPreferences with typed boolean getters for four settings and one
 * generic boolean writer. Each getter reads its own key and yields false when that key has never
 * been written. putBoolean accepts any key, so callers must pass one of the SP_ITEM constants for
 * a getter to see the change.
 */
package com.soldevex.newdodol.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressWarnings("unused")
public class SharedPreferencesHelper {


    public static final String SP_NAME_PRF = "prf";
    public static final String SP_ITEM_CREATE_FROM_NOTIFICATION = "createFromNotification";
    public static final String SP_ITEM_NOTIFICATION_KEEP = "notificationKeep";
    public static final String SP_ITEM_MAIN_PAGE_PADDING = "mainPagePadding";
    public static final String SP_ITEM_NOTIFICATION_THEME = "notificationTheme";

    private SharedPreferences preferences;

    /**
     * Opens the same default preferences as the one-argument constructor; the string argument is
     * not read.
     */
    public SharedPreferencesHelper(Context context, String s) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferencesHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean willShowCreateNotification() {
        return preferences.getBoolean(SP_ITEM_CREATE_FROM_NOTIFICATION, false);
    }

    public boolean willKeepNotification() {
        return preferences.getBoolean(SP_ITEM_NOTIFICATION_KEEP, false);
    }

    public boolean willAdjustTopPadding() {
        return preferences.getBoolean(SP_ITEM_MAIN_PAGE_PADDING, false);
    }

    public boolean willWhiteNotificationTheme() {
        return preferences.getBoolean(SP_ITEM_NOTIFICATION_THEME, false);
    }

    public void putBoolean(String itemName, boolean item) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(itemName, item);
        // apply() writes to disk in the background, so this returns before the save completes,
        // while reads through the same preferences already see the new value.
        editor.apply();
    }
}
