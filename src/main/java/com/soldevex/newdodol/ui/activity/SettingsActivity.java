/*
 * Shows SettingFragment as the whole content of the activity.
 */
package com.soldevex.newdodol.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.soldevex.newdodol.ui.fragment.SettingFragment;

/**
 * Hosts the settings screen; MainActivity applies what changed when this returns.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation such as a rotation, the fragment manager restores the fragment it
        // already holds, so adding it only on first creation avoids a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingFragment()).commit();
        }
    }
}
