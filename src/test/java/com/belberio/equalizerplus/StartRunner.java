package com.belberio.equalizerplus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.library.TestMusicLibrary;
import com.belberio.stubs.server.PromotionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part: puts a music library in MediaStore, starts the promotion server's stand-in,
 * then starts the app in Robolectric from its launcher, prints what the main screen
 * shows and writes target/screen.png. Left out of the test run; `mvn test -Dtest=StartRunner` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h731dp")
public class StartRunner {

    @Test
    public void start() throws Exception {
        // The phone's music library, and the promotion server's stand-in on this machine.
        TestMusicLibrary.install();
        PromotionServer promotion = PromotionServer.start(null);
        ApplicationConfig.promotionServerUrl = promotion.getBaseUrl();

        AppStart app = new AppStart();
        android.app.Activity screen = TestMusicLibrary.start(app);
        View decor = screen.getWindow().getDecorView();
        System.out.println("== Screen: " + screen.getClass().getName());
        print(decor);
        screenshot(decor, "target/screen.png");
        app.stop();
        promotion.stop();
    }

    /** Draws the screen into a PNG under target/. */
    static void screenshot(View decor, String path) throws java.io.IOException {
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(path);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== Screenshot: " + out.getAbsolutePath());
    }

    static void print(View view) {
        // Views off the screen (the pager's neighbour pages) are left out.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
