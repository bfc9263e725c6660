/*
 * Produces Drawables for gesture actions in two ways. getGestureImage renders the action's stroke
 * shapes into a square bitmap, with a blurred blue glow under a white line. getGestureIcon chooses
 * an icon by action type: the target app's own icon for OPEN_APP, a file-kind drawable chosen from
 * the file extension for OPEN_FILE, and the type's default resource otherwise. Both methods are
 * static and keep no state.
 */
package com.taldezo.ui.gesturemanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.MimeTypeMap;

import com.welridor.api.GestureAction;
import com.welridor.api.PointF;
import com.beldario.api.GestureActionType;
import com.telsalor.app.R;

import java.util.List;

public class GestureIconsLoader {

	public static Drawable getGestureImage(GestureAction gestureAction,
			int imageSize, Context context) {
		// line widths scale with the image size
		float line_width_simple = imageSize * 0.05f;
		float line_width_blured = line_width_simple * 1.5f;
		float line_bluring = line_width_blured * 1.5f;
		// initializes simple paint
		Paint simplePaint = new Paint();
		simplePaint.setAntiAlias(true);
		simplePaint.setDither(true);
		simplePaint.setColor(Color.argb(220, 255, 255, 255));
		simplePaint.setStrokeWidth(line_width_simple);
		simplePaint.setStyle(Paint.Style.STROKE);
		simplePaint.setStrokeJoin(Paint.Join.ROUND);
		simplePaint.setStrokeCap(Paint.Cap.ROUND);

		// initializes blured paint
		Paint blurPaint = new Paint();
		// Copying simplePaint keeps anti-alias, stroke style and round joins and caps; only the
		// colour, width and blur are changed after it.
		blurPaint.set(simplePaint);
		blurPaint.setColor(Color.rgb(15, 95, 175));
		blurPaint.setStrokeWidth(line_width_blured);
		blurPaint.setMaskFilter(new BlurMaskFilter(line_bluring,
				BlurMaskFilter.Blur.NORMAL));

		Path path = new Path();
		// Point coordinates go into the path unchanged, so they must already be in the bitmap's
		// pixel space of imageSize by imageSize.
		List<List<PointF>> shapes = gestureAction.getGestureImage();

		for (int i = 0; i < shapes.size(); i++) {
			List<PointF> shape = shapes.get(i);
			// A single point becomes a circle whose radius is half the line width; shapes with no
			// points add nothing.
			if (shape.size() == 1) {
				// mark point as small circle
				path.addCircle(shape.get(0).getX(), shape.get(0).getY(),
						simplePaint.getStrokeWidth() / 2, Path.Direction.CW);
			} else if (shape.size() > 1) {
				path.moveTo(shape.get(0).getX(), shape.get(0).getY());
				// j starts at 0, so the first lineTo repeats the moveTo point as a zero-length
				// segment before the real strokes.
				for (int j = 0; j < shape.size(); j++) {
					path.lineTo(shape.get(j).getX(), shape.get(j).getY());
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize,
				Bitmap.Config.ARGB_8888);

		Canvas iconCanvas = new Canvas(bitmap);
		iconCanvas.drawBitmap(bitmap, 0, 0, null);
		// The glow is drawn first so the white line lies on top of it.
		iconCanvas.drawPath(path, blurPaint);
		iconCanvas.drawPath(path, simplePaint);

		Drawable icon = new BitmapDrawable(context.getResources(), bitmap);
		return icon;
	}

	public static Drawable getGestureIcon(GestureAction gestureAction,
			Context context) {
		Drawable icon = null;
		GestureActionType type = GestureActionType.getById(gestureAction
				.getTypeID());
		if (type == GestureActionType.OPEN_APP) {
			try {
				PackageManager packageManager = context.getPackageManager();
				// For OPEN_APP the value is used as a package name; any failure is swallowed and
				// the type's default icon is used instead.
				ApplicationInfo applicationInformation = packageManager
						.getApplicationInfo(gestureAction.getValue(), 0);
				icon = applicationInformation.loadIcon(packageManager);
			} catch (Exception e) {
			}
			if (icon == null) {
				// load default icon
				icon = context.getResources().getDrawable(
						type.getIconResourceId());
			}
		} else if (type == GestureActionType.OPEN_FILE) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			// The extension is the text after the last dot, lower-cased: "/sdcard/Song.MP3" gives
			// "mp3"; with no dot, lastIndexOf returns -1 and the whole value is used.
			String extension = gestureAction.getValue().substring(
					gestureAction.getValue().lastIndexOf(".") + 1)
					.toLowerCase();
			String mimeType = mime.getMimeTypeFromExtension(extension);
			// An unknown extension yields a null MIME type, which is replaced with an empty string
			// so the contains checks fall through to the extension checks.
			mimeType = mimeType == null ? "" : mimeType;
			if (mimeType.contains("audio")) {
				icon = context.getResources().getDrawable(R.drawable.audio);
			} else if (mimeType.contains("video")) {
				icon = context.getResources().getDrawable(R.drawable.video);
			} else if (mimeType.contains("image")) {
				icon = context.getResources().getDrawable(R.drawable.image);
			} else if (extension.contains("pdf") || extension.contains("djvu")
					|| extension.contains("fb2") || extension.contains("epub")) {
				icon = context.getResources().getDrawable(R.drawable.ebook);
			} else if (extension.contains("doc") || extension.contains("docx")
					|| extension.contains("rtf") || extension.contains("txt")
					|| extension.contains("ppt") || extension.contains("pptx")
					|| extension.contains("xls") || extension.contains("xlsx")) {
				icon = context.getResources().getDrawable(R.drawable.doc);
			} else {
				// load default icon
				icon = context.getResources().getDrawable(
						type.getIconResourceId());
			}
		} else {
			icon = context.getResources().getDrawable(type.getIconResourceId());
		}
		return icon;
	}
}
