package com.telsalor.app.ui;

import static com.telsalor.app.TestSupport.draw;
import static com.telsalor.app.TestSupport.find;
import static com.telsalor.app.TestSupport.findAll;
import static com.telsalor.app.TestSupport.settle;
import static com.telsalor.app.TestSupport.tap;
import static com.telsalor.app.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telsalor.app.R;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.ui.common.ImageViewCanvas;
import com.telsalor.app.ui.newgestureactivity.GestureTypeView;
import com.telsalor.app.ui.newgestureactivity.GestureValueView;
import com.telsalor.app.ui.newgestureactivity.NewGestureActivity;
import com.telsalor.app.ui.recognitionactivity.GesturesRecognitionActivity;
import com.telsalor.app.ui.recognitionactivity.RecognitionCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeachAndRecognizeTest {

    @Test
    public void taughtUrlGestureIsRecognizedAndOpensTheUrl() {
        Application app = RuntimeEnvironment.getApplication();
        NewGestureActivity activity = Robolectric.buildActivity(NewGestureActivity.class).setup().get();

        View typeArrow = find(activity.getWindow().getDecorView(), GestureTypeView.class).getChildAt(1);
        touch(typeArrow, MotionEvent.ACTION_DOWN, 1, 1);
        ListView types = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        int position = 0;
        while (types.getAdapter().getItem(position) != GestureActionType.OPEN_URL) {
            position++;
        }
        types.performItemClick(null, position, position);
        settle(200);

        EditText value = findAll(find(activity.getWindow().getDecorView(), GestureValueView.class), EditText.class).get(0);
        value.setText("example.org");

        View patterns = activity.findViewById(21);
        java.util.List<ImageView> images = findAll(patterns, ImageView.class);
        ImageViewCanvas canvas = (ImageViewCanvas) images.get(0);
        for (int i = 0; i < 5; i++) {
            draw(canvas, com.telsalor.app.TestSupport.SHAPE_L);
            tap(images.get(2));
        }
        tap(activity.findViewById(30).findViewById(1));
        settle(500);
        assertEquals("com.telsalor.app.ui.gesturemanager.GestureManagerActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        GesturesRecognitionActivity recognition =
                Robolectric.buildActivity(GesturesRecognitionActivity.class).setup().get();
        RecognitionCanvas recognitionCanvas = find(recognition.getWindow().getDecorView(), RecognitionCanvas.class);
        draw(recognitionCanvas, com.telsalor.app.TestSupport.SHAPE_L);
        settle(1000);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.org", opened.getDataString());
    }
}
