/*
 * Loads the preference screen from an XML resource and attaches a change listener to four of its
 * keys. Each listener only shows a short Snackbar telling the user when the new value takes
 * effect, then returns true so the change is accepted and stored. The keys must exist in that
 * resource, since each findPreference result is used without a null check.
 */
package com.soldevex.newdodol.ui.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.Snackbar;

import com.soldevex.newdodol.R;

public class SettingFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);

        Preference preference = findPreference("notificationKeep");
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The Snackbar is anchored to the activity's content view, so the fragment must be
                // attached to an activity when the preference changes.
                Snackbar.make(
                        getActivity().findViewById(android.R.id.content),
                        R.string.new_notification_will_make_effect,
                        Snackbar.LENGTH_SHORT
                )
                        .show();
                return true;
            }
        });

        // Shows the same message resource as the notificationKeep listener.
        preference = findPreference("notificationTheme");
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Snackbar.make(
                        getActivity().findViewById(android.R.id.content),
                        R.string.new_notification_will_make_effect,
                        Snackbar.LENGTH_SHORT
                )
                        .show();
                return true;
            }
        });

        // This key gets a message resource about returning to the main activity instead of the
        // notification one.
        preference = findPreference("createFromNotification");
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Snackbar.make(
                        getActivity().findViewById(android.R.id.content),
                        R.string.return_to_main_activity_will_make_effect,
                        Snackbar.LENGTH_SHORT
                )
                        .show();
                return true;
            }
        });

        // Padding changes get the restart message resource, unlike the three listeners above.
        preference = findPreference("mainPagePadding");
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Snackbar.make(
                        getActivity().findViewById(android.R.id.content),
                        R.string.restart_to_make_effect,
                        Snackbar.LENGTH_SHORT
                )
                        .show();
                return true;
            }
        });

    }
}
