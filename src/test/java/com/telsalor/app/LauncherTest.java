/*
 * Checks that the package's launch intent resolves to the recognition activity, and that the
 * set-up activity's layout holds the menu bar first and the recognition canvas second.
 */
package com.telsalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.telsalor.app.ui.recognitionactivity.GesturesRecognitionActivity;
import com.telsalor.app.ui.recognitionactivity.RecognitionCanvas;
import com.telsalor.app.ui.recognitionactivity.RecognitionMenuBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherIntentOpensRecognitionScreenWithMenuBarAndCanvas() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telsalor.app");
        assertEquals(GesturesRecognitionActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before they are looked up.
        GesturesRecognitionActivity activity =
                Robolectric.buildActivity(GesturesRecognitionActivity.class, launch).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of the activity's own layout, and
        // the checks depend on the order of its children.
        ViewGroup screen = (ViewGroup) content.getChildAt(0);
        assertTrue(screen.getChildAt(0) instanceof RecognitionMenuBar);
        assertTrue(screen.getChildAt(1) instanceof RecognitionCanvas);
    }
}
