/*
 * Measures the status bar and action bar in pixels and makes an activity's status bar colored or
 * translucent depending on the platform version. Each height is cached in a public static field,
 * with zero meaning not yet measured, so a failed lookup leaves zero and is retried on the next
 * call. getBarHeight fills both caches and adds them up, and fullWindow uses those heights to push
 * a root view below a status bar filler it draws itself on API 19 and 20.
 */
package com.soldevex.newdodol.tool;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevex.newdodol.R;

import java.lang.reflect.Field;

public class TranslucentBarHelper {
    public static int STATUSBAR_HEIGHT;
    public static int ACTIONBAR_HEIGHT;
    public static int BAR_HEIGHT;

    public static int getBarHeight(Activity activity) {
        // Zero doubles as the not-computed marker, so a combined height of zero is recomputed on
        // every call.
        if (BAR_HEIGHT != 0) {
            return BAR_HEIGHT;
        } else {
            getStatusBarHeight(activity);
            getActionBarHeight(activity);
            // From API 19 the status bar is made translucent and content can sit under it, so both
            // bars are counted: for example 63 px plus 147 px gives 210, while older versions
            // return just 147.
            if (Build.VERSION.SDK_INT >= 19) {
                BAR_HEIGHT = ACTIONBAR_HEIGHT + STATUSBAR_HEIGHT;
            } else {
                BAR_HEIGHT = ACTIONBAR_HEIGHT;
            }
            return BAR_HEIGHT;
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        if (STATUSBAR_HEIGHT != 0) {
            return STATUSBAR_HEIGHT;
        } else {
            Class<?> c;
            Object obj;
            Field field;
            int x;
            try {
                // Reads the pixel size from the platform's internal dimen class by reflection; any
                // failure is printed and the cache stays zero.
                c = Class.forName("com.android.internal.R$dimen");
                obj = c.newInstance();
                field = c.getField("status_bar_height");
                x = Integer.parseInt(field.get(obj).toString());
                STATUSBAR_HEIGHT = activity.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return STATUSBAR_HEIGHT;
    }

    public static int getActionBarHeight(Activity activity) {
        if (ACTIONBAR_HEIGHT != 0) {
            return ACTIONBAR_HEIGHT;
        } else {
            TypedValue tv = new TypedValue();
            // Resolves the theme's actionBarSize attribute; if the theme does not define it, the
            // height stays zero.
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                ACTIONBAR_HEIGHT = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }
            return ACTIONBAR_HEIGHT;
        }
    }

    //Full-screen, the top bar is filled
    public static void fullWindow(Activity activity, View root) {
        Window window = activity.getWindow();
        // API 21 and up can color the status bar directly, so root is not touched and may be null.
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(activity.getResources().getColor(R.color.dRed));
        } else if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and 20 root is needed to move content below the bars; without it nothing
            // is changed, not even the translucent flag.
            if (null == root) {
                return;
            }
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A plain view, as tall as the status bar and filled with R.color.red, is added to the
            // decor view to cover the area the translucent flag exposes.
            TextView textView = new TextView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            textView.setBackgroundColor(activity.getResources().getColor(R.color.red));
            textView.setLayoutParams(layoutParams);
            ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
            vp.addView(textView);
            // Top padding becomes the whole bar height, replacing the layout's own top padding, so
            // content starts below both the status bar and the action bar.
            root.setPadding(root.getPaddingLeft(), getBarHeight(activity), root.getPaddingRight(), root.getPaddingBottom());
        }
    }

    /**
     * Sets only the translucent flag; unlike the two-argument form it adds no filler and no
     * padding.
     */
    public static void fullWindow(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 19) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Applies the same flag to any window, such as a dialog's.
     */
    public static void translucentStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= 19) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
