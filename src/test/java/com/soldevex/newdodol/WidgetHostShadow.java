package com.soldevex.newdodol;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Plays the launcher's widget service where Robolectric's has gaps: its AppWidgetManager has no
 * service behind it, so an update by provider and a data change do nothing there. Here an update
 * by provider reaches every placed widget of that provider (as the system does), and each data
 * change is recorded.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {
    private final Set<String> dataChanged = new HashSet<>();

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    @Override
    protected void updateAppWidget(int id, RemoteViews views) {
        // A launcher applies the views inside its host view, where a list takes its remote
        // adapter; Robolectric's reapply has no host view and would drop the adapter.
        setAlwaysRecreateViewsDuringUpdate(true);
        super.updateAppWidget(id, views);
    }

    @Implementation
    protected void notifyAppWidgetViewDataChanged(int[] ids, int viewId) {
        for (int id : ids) dataChanged.add(id + ":" + viewId);
    }

    /** Whether the rows of that list of that widget were told to reload since the last look. */
    public boolean takeDataChanged(int id, int viewId) {
        return dataChanged.remove(id + ":" + viewId);
    }
}
