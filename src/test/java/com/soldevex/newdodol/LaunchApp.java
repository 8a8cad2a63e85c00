/*
 * Starts the app's launcher activity under Robolectric as a launcher would, by resolving the
 * package's MAIN/LAUNCHER intent. It then draws the window into a bitmap, saves it as a PNG and
 * prints every visible text that isn't empty. Native graphics mode and a fixed 360x640 dp xhdpi
 * screen give the picture real pixels and a known size. The output folder defaults to target and
 * can be changed with the app.out system property.
 */
package com.soldevex.newdodol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The start, not part of the test suite: `mvn -q test -Plaunch`. Robolectric creates MyApp from
 * the manifest; this starts the launcher activity as a launcher would, writes
 * target/launch-MainActivity.png and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp extends RoboTestBase {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(query, 0);
        // The first match is used; if the manifest has no launcher activity, get(0) throws
        // IndexOutOfBoundsException.
        String name = launchers.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        System.out.println("[launch] application=" + app.getClass().getName() + " activity=" + name);

        // setup() drives create, start, postCreate, resume and visible; the idle after it runs
        // anything posted during those steps before the picture is taken.
        Activity activity = Robolectric.buildActivity(cls, new Intent(query).setClassName(app, name)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // A decor view that was never laid out has width 0, and createBitmap rejects a zero size.
        // So the view is measured and laid out to the full screen, which at xhdpi turns 360x640 dp
        // into 720x1280 px.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("app.out", "target"), "launch-" + cls.getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launch] screenshot=" + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View v) {
        // A hidden view, or one with no visible area on screen, is skipped together with its whole
        // subtree, so text in collapsed or off-screen parts is not printed.
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[launch] text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            // Children are visited in index order, so texts print depth-first, parents before
            // their children.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
