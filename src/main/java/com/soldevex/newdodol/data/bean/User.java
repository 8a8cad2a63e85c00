/*
 * Wraps the private "user" SharedPreferences file, reading and writing the stored username and
 * password with empty strings as defaults. It passes itself to SyncManager to register the
 * account. Setters use apply, so a new value is readable at once and is written to disk in the
 * background.
 */
package com.soldevex.newdodol.data.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldevex.newdodol.net.SyncManager;

/**
 * The sync account, kept in the SharedPreferences file "user"; an empty name means nobody is
 * logged in.
 */
public class User {

    private SharedPreferences preferences;

    public User(Context context) {
        // Every instance opens the same named file, so separate User objects see each other's
        // values.
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public String getName() {
        return preferences.getString("username", "");
    }

    public void setName(String name) {
        preferences.edit().putString("username", name).apply();
    }

    public String getPassword() {
        return preferences.getString("password", "");
    }

    public void setPassword(String password) {
        preferences.edit().putString("password", password).apply();
    }

    public void signUp(SyncManager.NetListener listener) {
        SyncManager.signUp(this, listener);
    }
}
