/*
 * Two stateless static helpers that make drawables for the gesture list. getGestureImage draws the
 * stroke points of a gesture into a square bitmap, as a translucent white line over a blurred blue
 * glow. getGestureIcon chooses an icon from the action type: the installed app's icon for
 * OPEN_APP, an icon chosen by MIME type or file extension for OPEN_FILE, and the type's default
 * resource otherwise. Each path falls back to the type's default icon.
 */
package com.telsalor.app.ui.gesturemanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.MimeTypeMap;

import com.telsalor.app.R;
import com.telsalor.app.core.GestureAction;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.core.PointF;
import com.telsalor.app.utils.MimeUtils;

import java.util.List;

/**
 * Creates different icons for each gesture/image
 */
public class GestureIconsLoader {
	/**
	 * Stroke sizes scale with gestureSize: 200 gives a path width of 10, a glow width of 15 and a
	 * blur radius of 22.5. Points are drawn without scaling, so their coordinates act as pixels in
	 * the square.
	 */
	public static Drawable getGestureImage(GestureAction gesture, int gestureSize, Context context) {
		float pathWidth = gestureSize * 0.05f;
		float glowRadius = pathWidth * 1.5f;
		float blurRadius = 1.5f * glowRadius;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		// White with alpha 220 of 255, so the stroke is slightly see-through.
		paint.setColor(Color.argb(220, 255, 255, 255));
		paint.setStrokeWidth(pathWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

		Paint glow = new Paint();
		// Copies the stroke settings first, then overrides only the color, the width and the blur.
		glow.set(paint);
		glow.setColor(Color.rgb(15, 95, 175));
		glow.setStrokeWidth(glowRadius);
		glow.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

		Path path = new Path();
		List<List<PointF>> gestureImage = gesture.getGestureImage();

		// Each inner list is one stroke, and all strokes go into a single path.
		for (int strokeIndex = 0; strokeIndex < gestureImage.size(); strokeIndex++) {
			List<PointF> gesturePath = gestureImage.get(strokeIndex);

			// A one-point stroke becomes a dot with a radius of half the stroke width (5 px for a
			// width of 10); an empty stroke adds nothing.
			if (gesturePath.size() == 1) {
				PointF p = gesturePath.get(0);
				path.addCircle(p.getX(), p.getY(), paint.getStrokeWidth() / 2f, Path.Direction.CW);
			} else if (gesturePath.size() > 1) {
				// Add the stroke as a polyline to the path
				path.moveTo(gesturePath.get(0).getX(), gesturePath.get(0).getY());

				for (int i = 0; i < gesturePath.size(); i++) {
					path.lineTo(gesturePath.get(i).getX(), gesturePath.get(i).getY());
				}
			}
		}

		// An ARGB_8888 bitmap starts fully transparent, so only the drawn path is visible.
		Bitmap bmp = Bitmap.createBitmap(gestureSize, gestureSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(bmp, 0f, 0f, null);

		// The glow is drawn first so that the white stroke sits on top of it.
		canvas.drawPath(path, glow);
		canvas.drawPath(path, paint);

		return new BitmapDrawable(context.getResources(), bmp);
	}

	public static Drawable getGestureIcon(GestureAction action, Context context) {
		Resources res = context.getResources();
		GestureActionType actionType = GestureActionType.getById(action.getTypeID());
		Drawable icon;

		if (actionType == GestureActionType.OPEN_APP) {
			icon = null;
			// Any exception, such as the package not being installed, leaves icon null and falls
			// back to the type's icon.
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(action.getValue(), 0);
				icon = ai.loadIcon(pm);
			} catch (Exception e) {
			}

			if (icon == null) {
				icon = res.getDrawable(actionType.getIconResourceId());
			}
		} else if (actionType == GestureActionType.OPEN_FILE) {
			// The value is a path, optionally followed by the "_mimetype:" marker and a MIME type;
			// "a/song.mp3_mimetype:audio/mpeg" gives path "a/song.mp3" and MIME "audio/mpeg".
			String path = action.getValue();
			String mime = null;
			String extension = "";
			
			if (path.contains("_mimetype:"))
				path = path.substring(0, path.indexOf("_mimetype:"));
			
			if (action.getValue().contains("_mimetype:")) {
				mime = action.getValue().substring(action.getValue().indexOf("_mimetype:") + "_mimetype:".length());
			}

			// The extension is the lowercased text after the last dot; it stays empty when the
			// path has no dot.
			if (path.indexOf('.') != -1)
				extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();

			// try to get mime type
			if (mime == null && path.indexOf('.') != -1) {
				// Only used when no MIME type was embedded; the platform map is tried first, then
				// MimeUtils.
				mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				if (mime == null) {
					mime = MimeUtils.guessMimeTypeFromExtension(extension);
				}
			}

			if (mime == null)
				mime = "";

			// MIME categories are checked before extension groups, and both use contains, so
			// "docx" already matches "doc".
			if (mime.contains("audio")) {
				icon = res.getDrawable(R.mipmap.audio);
			} else if (mime.contains("video")) {
				icon = res.getDrawable(R.mipmap.video);
			} else if (mime.contains("image")) {
				icon = res.getDrawable(R.mipmap.image);
			} else if (extension.contains("pdf") || extension.contains("djvu") || extension.contains("fb2") || extension.contains("epub")) {
				icon = res.getDrawable(R.mipmap.ebook);
			} else if (extension.contains("doc") || extension.contains("docx") || extension.contains("rtf") || extension.contains("txt") ||
					extension.contains("ppt") || extension.contains("pptx") || extension.contains("xls") || extension.contains("xlsx")) {
				icon = res.getDrawable(R.mipmap.doc);
			} else {
				icon = res.getDrawable(actionType.getIconResourceId());
			}
		} else {
			icon = res.getDrawable(actionType.getIconResourceId());
		}

		return icon;
	}
}
