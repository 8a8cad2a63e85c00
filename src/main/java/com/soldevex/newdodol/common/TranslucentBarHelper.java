/*
 * Computes status-bar and action-bar heights in pixels and applies translucent status-bar styling
 * to activity windows. The heights are cached in static fields, where 0 means not yet known, and
 * getBarHeight fills them through the other two getters. fullWindow and translucentStatusBar
 * change the window only on KitKat and above, and translucentStatusBar also yields to a user
 * setting.
 */
package com.soldevex.newdodol.common;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevex.newdodol.R;

import java.lang.reflect.Field;

/**
 * 此类用于为Activity的Title栏渲染沉浸化效果
 */
public class TranslucentBarHelper {

    public static int BAR_HEIGHT;
    public static int STATUSBAR_HEIGHT;
    public static int ACTIONBAR_HEIGHT;

    /**
     * 获取带有通知栏和ToolBar的标题高度
     * @return 高度
     */
    public static int getBarHeight(Activity activity) {
        // The total is cached after the first call; if the status-bar lookup failed, the cached
        // total still leaves that height out. Example: a 63 px status bar and a 168 px action bar
        // give 231 px on KitKat and later, and 168 px before KitKat.
        if (BAR_HEIGHT != 0) {
            return BAR_HEIGHT;
        } else {
            getStatusBarHeight(activity);
            getActionBarHeight(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                BAR_HEIGHT = ACTIONBAR_HEIGHT + STATUSBAR_HEIGHT;
            } else {
                BAR_HEIGHT = ACTIONBAR_HEIGHT;
            }
            return BAR_HEIGHT;
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        if (STATUSBAR_HEIGHT != 0) {
            return STATUSBAR_HEIGHT;
        } else {
            try {
                // Reads the platform's internal dimension id by reflection; on any exception the
                // height stays 0 and the next call tries again.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resourceId = Integer.parseInt(field.get(o).toString());
                STATUSBAR_HEIGHT = activity.getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return STATUSBAR_HEIGHT;
        }
    }

    /**
     * 获取ActionBar高度
     */
    public static int getActionBarHeight(Activity activity) {
        // Not cached: converted from 56 dp to pixels through Tool.Dp2Px on every call.
        ACTIONBAR_HEIGHT = Tool.Dp2Px(activity, 56f);
        return ACTIONBAR_HEIGHT;
    }

    /**
     * 为全屏Activity制造的，添加StatusBar的占位实体，Window的Padding以及变色
     */
    public static void fullWindow(Activity activity, View root) {
        Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ContextCompat.getColor(activity, R.color.dRed);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Reached only from KitKat up to, but not including, Lollipop; a null root leaves the
            // window unchanged.
            if (root != null) {
                //全透明状态栏
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                //状态栏占位实体
                TextView mStatusView = new TextView(activity);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                getStatusBarHeight(activity));

                mStatusView.setBackgroundColor(ContextCompat.getColor(activity,R.color.dRed));
                mStatusView.setLayoutParams(params);

                ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
                // A placeholder view one status bar high is added to the decor view to fill the
                // translucent area, and root's top padding then becomes the full bar height so
                // content starts below both bars.
                viewGroup.addView(mStatusView);

                //Window的整体top偏移
                root.setPadding(
                        root.getPaddingLeft(),
                        getBarHeight(activity),
                        root.getPaddingRight(),
                        root.getPaddingBottom());
            }
        }
    }

    /**
     * 为普通Activity制造的透明StatusBar
     * @param window contentView的getWindow
     */
    public static void translucentStatusBar(Window window) {

        // When the user chose a non-translucent sheet, the window is left unchanged whatever the
        // SDK level.
        if (new SharedPreferencesHelper(window.getContext()).willBottomSheetNotTranslucent()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
