/*
 * Starts the app, shows the Visualizer page and drives the surface's renderer through the calls a
 * GL thread would make, with null GL objects and a 320x240 surface. It checks that these calls and
 * an effect change complete without the native renderer. The texture file in internal storage must
 * match the asset of the same path byte for byte. One more frame is drawn after the surface stops.
 */
package com.belberio.equalizerplus.visualizer.opengl;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.effects.EffectsTestSupport;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.main.ui.MainViewAdapter;
import com.belberio.equalizerplus.visualizer.VisualizerTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Visualizer page's renderer without the native renderer (libsoundvisualizer is not built):
 * the GL callbacks run, the texture the renderer reads is copied to the internal storage, and
 * nothing fails.
 */
@RunWith(RobolectricTestRunner.class)
public class OGLRendererTest {

    private final AppStart app = new AppStart();

    @After
    public void tearDown() {
        VisualizerTestSupport.stop(app);
    }

    @Test
    public void theSurfaceRunsWithoutTheNativeRendererAndCopiesItsTexture() throws Exception {
        MainActivity main = app.start();
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_VISUALIZER);
        OGLDrawingSurface surface = (OGLDrawingSurface) main.findViewById(R.id.visualizerDrawingSurface);
        // The renderer's GL thread calls, as GLSurfaceView makes them once the surface exists.
        OGLRenderer renderer = ReflectionHelpers.getField(surface, "renderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 240);
        renderer.onDrawFrame(null);
        main.findViewById(R.id.visualizerNextEffectButton).performClick();

        // The copy keeps the asset's relative path under the app's files directory.
        File texture = new File(main.getFilesDir(), "textures/VisualizerTexture.png");
        assertTrue(texture.isFile());
        try (InputStream asset = main.getAssets().open("textures/VisualizerTexture.png")) {
            assertArrayEquals(readAll(asset), Files.readAllBytes(texture.toPath()));
        }
        // A frame drawn after onStop must still return without throwing.
        surface.onStop();
        renderer.onDrawFrame(null);
    }

    /**
     * Reads the stream to its end in 4096-byte chunks; read returns -1 only at the end, and each
     * pass writes just the bytes it read.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
