/*
 * Builds the settings screen from the preference XML and attaches a change listener to four of its
 * entries. Each listener only shows a short Snackbar that tells the user when the new value takes
 * effect, and it returns true so the value is still saved.
 */
package com.soldevex.newdodol.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.Snackbar;

import com.soldevex.newdodol.R;

/**
 * 设置页Fragment
 */
public class SettingFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The preferences must be loaded from the resource before any findPreference lookup below,
        // or those lookups have nothing to find.
        super.onCreate(savedInstanceState);

        /* 加载偏好设置项 */
        addPreferencesFromResource(R.xml.preference);

        /* 常驻通知开关 */
        Preference notiKeep = findPreference("notificationKeep");
        // Each key passed to findPreference has to match a key declared in the preference XML that
        // was loaded above.
        notiKeep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The Snackbar is anchored on the host activity's content view because a
                // PreferenceFragment has no view of its own to hand to it.
                Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.new_notification_will_make_effect, Snackbar.LENGTH_SHORT).show();
                // Returning true accepts the change so the framework saves the new value.
                // Returning false would discard it.
                return true;
            }
        });

        /* 通知栏外观开关 */
        Preference notiTheme = findPreference("notificationTheme");
        notiTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.new_notification_will_make_effect, Snackbar.LENGTH_SHORT).show();
                return true;
            }
        });

        /* 从通知创建开关 */
        Preference createFromNoti = findPreference("createFromNotification");
        createFromNoti.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // This option reports that it applies once the user returns to the main activity,
                // not to the notification.
                Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.return_to_main_activity_will_make_effect, Snackbar.LENGTH_SHORT).show();
                return true;
            }
        });

        /* 内边距 */
        Preference padding = findPreference("mainPagePadding");
        padding.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The padding change is reported as needing a restart rather than applying to a
                // new notification.
                Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.restart_to_make_effect, Snackbar.LENGTH_SHORT).show();
                return true;
            }
        });
    }
}
