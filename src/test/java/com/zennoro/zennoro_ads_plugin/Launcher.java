/*
 * Runs ContentActivity and then TubeActivity under Robolectric with native graphics. For each
 * window, show prints the visible views that have an app id or text, then renders the root into
 * target/<name>.png.
 */
package com.zennoro.zennoro_ads_plugin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennoro.zennoro_ads_plugin.content.ContentActivity;
import com.zennoro.zennoro_ads_plugin.tube.TubeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: plays the host's part (Robolectric creates the application from the manifest), opens
 * ContentActivity and then TubeActivity, and prints what each shows. Run by `mvn -B test -Pstart`;
 * not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Activity content = Robolectric.buildActivity(ContentActivity.class).setup().get();
        // the progress bar fills in about 17 s and opens the reward dialog by itself
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        show("content", content.getWindow().getDecorView());
        // Null when no dialog was ever shown, in which case nothing is captured.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            show("content-dialog", dialog.getWindow().getDecorView());
        }
        Activity tube = Robolectric.buildActivity(TubeActivity.class).setup().get();
        // Runs the main-looper tasks already due, so the tube page is set up before the capture.
        ShadowLooper.idleMainLooper();
        show("tube", tube.getWindow().getDecorView());
    }

    private static void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        print(root, "");
        // The view must already be laid out, which setup() does: Bitmap.createBitmap throws for a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids greater than 0 whose top byte is 0x7f, as in 0x7f080123, are looked up by name.
        // NO_ID (-1) and non-app ids print no name.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither an id nor text print nothing, but their children are still walked.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
