/*
 * Helpers shared by the tests: they send touch events to views, turn polylines into strokes,
 * search view trees by class, save taught gestures to the database, and set package-manager and
 * app-ops state through Robolectric shadows. draw and strokes use the same ten-step interpolation,
 * so the points draw sends match the point list strokes builds. settle alternates main-looper
 * idling with real sleeps, so work that other threads post back to the main thread also runs.
 */
package com.telsalor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telsalor.app.core.GestureAction;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.core.PointF;
import com.telsalor.app.core.RecognitionSettings;
import com.telsalor.app.core.Recognizer;
import com.telsalor.app.data.DatabaseManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Touches, drawings and waiting for the program's background work, as a user and a device give
 * them.
 */
public final class TestSupport {

    /** An "L": down, then right. */
    public static final float[] SHAPE_L = {200, 100, 200, 300, 200, 500, 200, 700, 400, 700, 600, 700, 800, 700};
    /** A "Z": right, down to the left, right. */
    public static final float[] SHAPE_Z = {200, 100, 500, 100, 800, 100, 500, 400, 200, 700, 500, 700, 800, 700};

    private TestSupport() {
    }

    /** Runs the main looper's due work, and keeps doing so while the program's threads work. */
    public static void settle(long millis) {
        // The loop body runs at least once, so settle(0) still idles the looper and sleeps 20 ms.
        // The last idle runs work posted during the final sleep.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, so any later sleep throws at once and the loop
                // spins until the deadline.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds, for at most the given time. */
    public static boolean settleUntil(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each settle, so a condition that already holds returns
        // at once without idling. It is read once more after the deadline.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(20);
        }
        return condition.getAsBoolean();
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0. The event is recycled after
        // dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    /** One stroke through the given x, y pairs. */
    public static void draw(View canvas, float[] points) {
        touch(canvas, MotionEvent.ACTION_DOWN, points[0], points[1]);
        // Each segment is split into ten equal moves that end on the segment's end point. For
        // SHAPE_L's first segment, from (200, 100) to (200, 300), the moves fall at y = 120, 140,
        // …, 300. A shape of n points sends 1 down, 10·(n−1) moves and 1 up.
        for (int i = 2; i < points.length; i += 2) {
            float fromX = points[i - 2], fromY = points[i - 1];
            for (int step = 1; step <= 10; step++) {
                touch(canvas, MotionEvent.ACTION_MOVE, fromX + (points[i] - fromX) * step / 10,
                        fromY + (points[i + 1] - fromY) * step / 10);
            }
        }
        touch(canvas, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
    }

    /**
     * The search is depth-first and pre-order: the root comes before its children, and children go
     * in index order. find returns the first match in that order.
     */
    public static <T> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return found;
    }

    public static <T> T find(View root, Class<T> type) {
        List<T> found = findAll(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The points a canvas records for one stroke drawn with draw(). */
    public static List<List<PointF>> strokes(float[] points) {
        List<PointF> line = new ArrayList<PointF>();
        line.add(new PointF(points[0], points[1]));
        // Uses the same steps as draw, starting with the down point, so SHAPE_L's seven points
        // give 1 + 6·10 = 61 points in a single stroke.
        for (int i = 2; i < points.length; i += 2) {
            float fromX = points[i - 2], fromY = points[i - 1];
            for (int step = 1; step <= 10; step++) {
                line.add(new PointF(fromX + (points[i] - fromX) * step / 10, fromY + (points[i + 1] - fromY) * step / 10));
            }
        }
        List<List<PointF>> image = new ArrayList<List<PointF>>();
        image.add(line);
        return image;
    }

    /** Saves an action with the pattern of a shape, as the new-gesture screen's save does. */
    public static void teach(Context context, GestureActionType type, String value, float[] shape) {
        GestureAction action = new GestureAction();
        action.setTypeID(type.getTypeId());
        action.setValue(value);
        action.setGestureImage(strokes(shape));
        // The pattern comes from a second, separate strokes() list and the default recognition
        // settings. The action keeps the first list as its gesture image.
        Recognizer.teach(Recognizer.getPattern(RecognitionSettings.getDefaultSettings(), strokes(shape)), action,
                new DatabaseManager(context));
    }

    /** An installed app with a launcher activity. */
    public static void installApp(String packageName, String label) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The launcher component is the package name plus ".Main". The MAIN/LAUNCHER filter lets
        // launcher-intent queries find it.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
        // loadLabel returns nonLocalizedLabel when it is set, so the app reads the label that was
        // passed in.
        packages.getInternalMutablePackageInfo(packageName).applicationInfo.nonLocalizedLabel = label;
        packages.setApplicationIcon(packageName, new android.graphics.drawable.ColorDrawable(android.graphics.Color.GREEN));
    }

    /** Usage access granted to the app or not, as the usage-access settings screen sets it. */
    public static void setUsageAccess(boolean granted) {
        android.app.AppOpsManager appOps = (android.app.AppOpsManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        // The package is fixed to the app's own and the uid is the process's, which is what a
        // check with Process.myUid() reads. Any mode other than MODE_ALLOWED counts as not
        // granted.
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                "com.telsalor.app", granted ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_IGNORED);
    }

    /** A provider that only serves reads, as the platform's contacts and media providers do to this app. */
    public abstract static class ReadOnlyProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // With no type, MimeUtils.getFileName adds no "_mimetype:" suffix for this provider's
            // URIs.
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
