package com.soldevex.newdodol;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.support.design.widget.BaseTransientBottomBar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * The support library's SnackbarManager holds a snackbar that waits behind another only weakly,
 * so a garbage collection in that wait drops it and it never shows: the tests' pumping makes such
 * a collection likely. Here each shown snackbar is kept until the test ends.
 */
@Implements(BaseTransientBottomBar.class)
public class SnackbarQueueShadow {
    private static final List<Object> kept = new ArrayList<>();

    @RealObject
    private BaseTransientBottomBar<?> bar;

    @Implementation
    protected void show() {
        kept.add(bar);
        reflector(BarReflector.class, bar).show();
    }

    @Resetter
    public static void reset() {
        kept.clear();
    }

    @ForType(BaseTransientBottomBar.class)
    interface BarReflector {
        @Direct
        void show();
    }
}
