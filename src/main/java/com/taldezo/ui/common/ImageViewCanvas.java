/*
 * A finger-drawing surface: an ImageView that shows an off-screen bitmap and paints onto it
 * through a Canvas as touch events arrive. onTouch keeps one growing point list per active pointer
 * id in pointersCurves and draws each accepted move straight away, first with a blurred shadow
 * paint and then with a solid paint. When a pointer lifts, its finished curve moves into points.
 * setImage replaces points and redraws everything from scratch. clear empties both collections and
 * then either refills the background or rebuilds the bitmap. Subclasses see every touch through
 * handleTouch.
 */
package com.taldezo.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welridor.api.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@SuppressLint("UseSparseArrays")
public class ImageViewCanvas extends  ImageView implements View.OnTouchListener {
	
	private int bgColor;
	private int widthPx;
	private int heightPx;
	
	private Canvas canvas;
	private Bitmap bitmap;
	private Paint paintSimple;
	private Paint paintBlur; 
	/**
	 * Minimum movement in pixels on either axis before a move point is stored, so small jitter
	 * adds no points or segments.
	 */
	private static final float TOUCH_TOLERANCE = 3;
	
	/**
	 * Finished curves, each holding its points in touch order. getImage returns this list itself,
	 * and setImage replaces it with the caller's list.
	 */
	private List<List<PointF>> points = new ArrayList<List<PointF>>();
	/**
	 * Curves still being drawn, keyed by pointer id; an entry lives from that pointer's down event
	 * until its up event.
	 */
	private Map<Integer, List<PointF>> pointersCurves = new HashMap<Integer, List<PointF>>();
	
	// hint data
	private String hintText = "";
	private int hintPosition = 0;
	private int hintColor = Color.BLACK;
	private float hintPaintTextSize = 1;
	
	private Context context;
	/**
	 * Padding around each dirty rectangle so the stroke width and blur halo are repainted too; it
	 * is three times the stroke width.
	 */
	private int invalidateOffset;

	public ImageViewCanvas(Context context, int w, int h, int bgcolor, int penColor, int penShadowColor) {
		super(context);
		this.context = context;
		this.widthPx = w;
		this.heightPx = h;
		// The stroke width follows the physical display size, not the w and h given for this view.
		int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
		int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
		
		bgColor = bgcolor;
		initBitmap(w, h);
		
		// Example: on a 1080x1920 display the stroke is 1080 * 0.012 = 12.96 px and the blur
		// radius is 12.96 * 1.3 = 16.848 px.
		float strokeWidth = (float) (Math.min(displayWidth, displayHeight) * 0.012);
		float strokeBlur = (float)(strokeWidth * 1.3);
		
		paintSimple = new Paint();
		paintSimple.setAntiAlias(true);
		paintSimple.setDither(true);
		paintSimple.setColor(penColor);
		paintSimple.setStrokeWidth(strokeWidth);
		paintSimple.setStyle(Paint.Style.STROKE);
		paintSimple.setStrokeJoin(Paint.Join.ROUND);
		paintSimple.setStrokeCap(Paint.Cap.ROUND);
		
		paintBlur = new Paint(); 
		paintBlur.setColor(penShadowColor); 
		paintBlur.setAntiAlias(true); 
		paintBlur.setDither(true); 
		paintBlur.setStrokeWidth(strokeWidth);
		// The OUTER blur paints only outside the shape, so paintBlur adds a halo around the line
		// that paintSimple draws.
		paintBlur.setMaskFilter(new BlurMaskFilter(strokeBlur, BlurMaskFilter.Blur.OUTER));
		
		// With a 12.96 px stroke this gives (int) 38.88 = 38 px.
		invalidateOffset = (int)(paintBlur.getStrokeWidth() * 3);
		this.setOnTouchListener(this);
	}
	
	/**
	 * Releases any earlier bitmap, detaching it from the view before recycling it. It then
	 * allocates a width x height ARGB bitmap, wraps it in the canvas, fills it with bgColor and
	 * shows it. An OutOfMemoryError ends the process instead of leaving canvas null.
	 */
	private void initBitmap(int width, int height) {
		if (bitmap != null){
			setImageBitmap(null);
			canvas = null;
			bitmap.recycle();
			bitmap = null;
			System.gc();
			try{
				Thread.sleep(50);
			}catch(InterruptedException e){}
		}
		
		try {
			this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			
			canvas = new Canvas(bitmap);
			canvas.drawColor(bgColor);
			setImageBitmap(bitmap);
		} catch(OutOfMemoryError e){
			System.exit(0);
		}
	}
	
	/**
	 * The list is stored, not copied, so later touches append to the caller's list. One Path is
	 * built: a single-point curve becomes a circle whose diameter is the stroke width, a longer
	 * curve becomes a polyline, and an empty curve adds nothing. The hint is painted over by the
	 * background fill and is not drawn again here.
	 */
	public void setImage(List<List<PointF>> image) {
		this.points = image;	
		Path path = new Path();
		for (int i=0; i<points.size(); i++) {
			List<PointF> curve = points.get(i);
			if (curve.size() == 1) {
				PointF point = curve.get(0);
				path.addCircle(point.getX(), point.getY(), paintSimple.getStrokeWidth()/2, Path.Direction.CW);
			} else if (curve.size() > 1) {

				path.moveTo(curve.get(0).getX(), curve.get(0).getY());
				for (int j=0; j<curve.size(); j++) {
					path.lineTo(curve.get(j).getX(), curve.get(j).getY());
				}
			}
		}
		
		// Lines, whatever style a tap left the paints in
		paintSimple.setStyle(Paint.Style.STROKE);
		paintBlur.setStyle(Paint.Style.STROKE);
		canvas.drawColor(bgColor);
		// The blur goes down first so the solid stroke lies on top of its halo.
		canvas.drawPath(path, paintBlur);
		canvas.drawPath(path, paintSimple);
		this.postInvalidate();
	}
	
	public List<List<PointF>> getImage() {
		return points;
	}
	
	/**
	 * Since drawColor blends with SRC_OVER, a fully transparent bgColor of 0 would leave old
	 * strokes in place, so in that case the bitmap is recreated instead. In either branch the hint
	 * is not redrawn.
	 */
	public void clear() {
		points = new ArrayList<List<PointF>>();
		pointersCurves = new HashMap<Integer, List<PointF>>();
		if (bgColor == 0) {

			initBitmap(widthPx, heightPx);
		}
		else {
			
			canvas.drawColor(bgColor);
		}
		postInvalidate();
	}
	
	public void setHint(String txt, int color, int position) {
		// Null or empty text keeps the previous hint and draws nothing.
		if ((txt != null) && (!"".equals(txt))) {
			
			this.hintText = txt;
			this.hintColor = color;
			this.hintPosition = position;
			measureHintSize();
			drawHint();
		}
	}
	
	/**
	 * Picks the text size for the hint. The preferred height is the larger of 6% of the view
	 * height and 20 dp. hintPosition is the baseline as a percent of the height, and it is lowered
	 * until at least that height fits below it. Example: with heightPx 1000, a preferred height of
	 * 60 and position 98, there is 20 px below the baseline, so the position drops to 94.
	 */
	private void measureHintSize() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.rgb(214, 227, 236));
		Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
		p.setTypeface(tf);
		
		float size = 1;
		float prefferedTxtH = Math.max(heightPx * 0.06f, 20 * context.getResources().getDisplayMetrics().density);
		float txtPosMin = heightPx * (100 - hintPosition) / 100f;
		
		while (prefferedTxtH > txtPosMin) {
			hintPosition --;
			txtPosMin = heightPx * (100 - hintPosition) / 100f;
		}
		
		p.setTextSize(size);
		float frameSize = widthPx * 0.65f;
		
		// Grows the size 1 px at a time until the text reaches 65% of the view width or the
		// preferred height. Example: a 1000 px wide view stops at 650 px of text width.
		while (p.measureText(hintText) < frameSize && (p.descent() - p.ascent() < prefferedTxtH)) {
			size = size + 1;
			p.setTextSize(size);
		}
		hintPaintTextSize = size;
	}

	public void drawHint() {
		if ((hintText != null) && (!"".equals(hintText))) {
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(hintColor);
			p.setTextSize(hintPaintTextSize);
			
			// Centred horizontally, with the baseline at hintPosition percent of the view height.
			int xPos = (int)((widthPx - p.measureText(hintText)) / 2f);
			int yPos = (int)(heightPx * (hintPosition / (float)100));
			canvas.drawText(hintText, xPos, yPos, p);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// getActionIndex identifies the finger that changed. ACTION_MASK removes the pointer-index
		// bits so that down and up events for any finger match the cases below.
		int pointerIndex = event.getActionIndex();
		int pointerId = event.getPointerId(pointerIndex);
		int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
		
		switch(maskedAction) {
		
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				
				// Each curve begins with its down point; a repeated down for the same id replaces
				// the unfinished curve.
				List<PointF> pointerCurve = new Vector<PointF>();
				PointF point = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
				pointerCurve.add(point);
				pointersCurves.put(pointerId, pointerCurve);
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				List<PointF> pointerCurveUp = pointersCurves.get(pointerId);
				// An up event for a pointer with no curve is ignored, for example after clear has
				// replaced the map during a stroke.
				if (pointerCurveUp != null) {
					PointF pointUp = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
					// A curve holding only its down point is a tap. A filled dot is drawn at the
					// lift position, and the lift point itself is not added to the curve. Both
					// paints stay in FILL style afterwards, which is why setImage and the move
					// branch set STROKE again.
					if (pointerCurveUp.size() == 1) {
						paintSimple.setStyle(Paint.Style.FILL);
						paintBlur.setStyle(Paint.Style.FILL);
						// Both paints share one stroke width, so both circles have the same
						// radius; with a 12.96 px stroke that is 11.96 px, and the blur paints
						// only outside it.
						canvas.drawCircle(pointUp.getX(), pointUp.getY(), paintBlur.getStrokeWidth() - 1, paintBlur);
						canvas.drawCircle(pointUp.getX(), pointUp.getY(), paintSimple.getStrokeWidth() - 1, paintSimple);
						postInvalidate(
								(int)(pointUp.getX() - invalidateOffset), 
								(int)(pointUp.getY() - invalidateOffset), 
								(int)(pointUp.getX() + invalidateOffset), 
								(int)(pointUp.getY() + invalidateOffset));
					}
					
					// Single-point curves are kept too, and setImage draws them as dots.
					points.add(pointerCurveUp);
					pointersCurves.remove(pointerId);
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				// One MOVE event carries every active pointer, so each is looked up by its index.
				for (int i=0; i<event.getPointerCount(); i++) {
					PointF pointMove = new PointF(event.getX(i), event.getY(i));						
					pointerId = event.getPointerId(i);
					pointerCurve = pointersCurves.get(pointerId);
					if ((pointerCurve != null) && (pointerCurve.size() != 0)) {
						
						PointF prevPoint = pointerCurve.get(pointerCurve.size() - 1);
						float dx = Math.abs(pointMove.getX() - prevPoint.getX());
						float dy = Math.abs(pointMove.getY() - prevPoint.getY());
						// Example: from (100,100) a move to (102,101) gives dx 2 and dy 1, both
						// below 3, so the point is dropped.
						if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
							pointerCurve.add(pointMove);							
							
							// Segments are drawn from the last three points, or the first two. The
							// blur covers only the newest segment, while the solid stroke covers the
							// last two, so joints overlap smoothly.
							if (pointerCurve.size() >= 2) {
								paintSimple.setStyle(Paint.Style.STROKE);
								paintBlur.setStyle(Paint.Style.STROKE);
								
								// With only two points, start and middle are the same point, so
								// only one segment is drawn.
								PointF startPoint = pointerCurve.get(Math.max(pointerCurve.size() - 3, 0));
								PointF middlePoint = pointerCurve.get(pointerCurve.size() - 2);
								PointF endPoint = pointerCurve.get(pointerCurve.size() - 1);
								
								canvas.drawLine(middlePoint.getX(), middlePoint.getY(), endPoint.getX(), endPoint.getY(), paintBlur);
								
								Path path = new Path();
								path.moveTo(startPoint.getX(), startPoint.getY());
								// The control point equals the current point, so each quadTo
								// renders as a straight segment.
								path.quadTo(startPoint.getX(), startPoint.getY(), middlePoint.getX(), middlePoint.getY());
								path.quadTo(middlePoint.getX(), middlePoint.getY(), endPoint.getX(), endPoint.getY());
								canvas.drawPath(path, paintSimple);								

								// Repaints the bounding box of the start and end points, widened
								// by invalidateOffset on every side.
								postInvalidate(
										(int)(Math.min(startPoint.getX(), endPoint.getX())- invalidateOffset),
										(int)(Math.min(startPoint.getY(), endPoint.getY()) - invalidateOffset),
										(int)(Math.max(startPoint.getX(), endPoint.getX()) + invalidateOffset),
										(int)(Math.max(startPoint.getY(), endPoint.getY()) + invalidateOffset));
							}
						}
					}
				}
				break;
		}
		
		// Runs for every action, including ones the switch ignores. Returning true keeps this view
		// receiving the rest of the gesture.
		handleTouch(maskedAction);
		return true;	
	}
	
	// called after every touch event; subclasses may override
	protected void handleTouch(int actionType) {
	}

}
