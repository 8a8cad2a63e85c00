package com.soldevex.newdodol.ui.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.ui.activity.TodoNewWidgetConfigActivity;

public class TodoNewWidgetConfigFragment extends PreferenceFragment{
    private SwitchPreference prfShowAllTodo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.widget_config);

        prfShowAllTodo=(SwitchPreference) findPreference("showAllTodoOnWidget");

        prfShowAllTodo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue holds the switch's new state as a Boolean; returning true lets the
                // preference store it.
                boolean showAll = (boolean) newValue;
                ((TodoNewWidgetConfigActivity)getActivity()).refreshList(showAll);
                return true;
            }
        });

    }
}
