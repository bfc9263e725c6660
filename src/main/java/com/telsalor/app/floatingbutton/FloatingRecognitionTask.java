/*
 * Runs on the canvas's scheduler thread once drawing has stopped. It reads the drawn strokes and
 * matches them with the default recognition settings against the gestures in the database. It then
 * runs the matched action, or reports that nothing matched. Every visible change is made through
 * FloatingButtonService methods that post to the main-thread handler. This lets the task touch the
 * canvas, the panel and toasts from a background thread.
 */
package com.telsalor.app.floatingbutton;

import com.telsalor.app.R;
import com.telsalor.app.core.CannotExecuteException;
import com.telsalor.app.core.GestureAction;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.core.PointF;
import com.telsalor.app.core.RecognitionSettings;
import com.telsalor.app.core.Recognizer;
import com.telsalor.app.data.DatabaseManager;
import com.telsalor.app.utils.Tracker;

import java.util.List;

public class FloatingRecognitionTask implements Runnable {

    private FloatingButtonService context;
    private FloatingRecognitionCanvas canvas;

    public FloatingRecognitionTask(FloatingButtonService context, FloatingRecognitionCanvas canvas) {
        this.canvas = canvas;
        this.context = context;
    }

    @Override
    public void run() {
        // Catches anything thrown outside the inner action handling, such as while reading the
        // image or recognizing. Without this catch, the canvas would stay disabled after a
        // failure.
        try {
            recognize();
        }
        catch (Exception e) {
            Tracker.trackRecognitionError(context, e);
            context.enableCanvas();
            context.toast(context.getResources().getString(R.string.msg_error));
        }
    }

    private void recognize() {
        // The canvas is disabled before its image is read. Both the normal end and the outer catch
        // re-enable it.
        context.disableCanvas();

        List<List<PointF>> image = canvas.getImage();

        RecognitionSettings settings = RecognitionSettings.getDefaultSettings();
        DatabaseManager manager = new DatabaseManager(context);

        // A null action means no stored gesture matched the drawing.
        GestureAction action = Recognizer.recognize(Recognizer.getPattern(settings, image),
                settings, manager);

        // This stays empty on success. Each failure branch appends exactly one message, so the
        // final toast appears only after a failure.
        StringBuilder errorMessage = new StringBuilder();

        if(action != null) {
            try {
                GestureActionType actionType = GestureActionType.getById(action.getTypeID());
                actionType.execute(context, action.getValue());
                Tracker.trackRecognized(context, String.valueOf(actionType));
                // Only action types whose closeAfterAction returns true hide the panel. Other
                // types leave it open for another gesture.
                if(actionType.closeAfterAction()) {
                    context.hideView();
                }
            }
            catch(CannotExecuteException e) {
                Tracker.trackRecognitionError(context, e);
                errorMessage.append(e.getMessage());
            }
            catch(Exception e) {
                Tracker.trackRecognitionError(context, e);
                errorMessage.append(context.getResources().getString(R.string.msg_error));
            }
        }
        else {
            Tracker.trackNotRecognized(context);
            errorMessage.append(context.getResources().getString(R.string.msg_not_recognized));
        }

        // Return the canvas to a usable state
        context.enableCanvas();

        // enableCanvas clears the drawing and redraws the hint. Both it and this toast are posts
        // to the same handler, so they run in this order.
        if(errorMessage.length() != 0) context.toast(errorMessage.toString());
    }

}
