/*
 * Provides a drawing surface that records finger strokes as lists of points and paints them onto
 * an off-screen bitmap shown by the ImageView. onTouch opens one curve per pointer on down and
 * extends it on move, drawing each new segment with a blurred shadow paint under a plain paint. On
 * up it moves the curve into the finished list, drawing a dot for a tap. setImage repaints a saved
 * list of curves, clear wipes the bitmap and both lists, and setHint sizes and draws a line of
 * text onto the same bitmap, all through the shared canvas and paints.
 */
package com.telsalor.app.ui.common;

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

import com.telsalor.app.core.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * class that can show image
 * 
 */
@SuppressLint("UseSparseArrays")
public class ImageViewCanvas extends ImageView implements View.OnTouchListener {
	private Context context;
		
	private Bitmap bitmap;
	private Canvas canvas;
	
	private Paint paintSimple;
	private Paint paintBlur;
	/**
	 * This is the minimum move in pixels on either axis before a point is recorded; smaller moves
	 * are dropped, so jitter adds no points.
	 */
	private static final float TOUCH_TOLERANCE = 3;
	
	// list of all curves
	private List<List<PointF>> points = new ArrayList<List<PointF>>();
	// list of only one-point curves and cureves that is on progress
	private Map<Integer, List<PointF>> pointersCurves = new HashMap<Integer, List<PointF>>();
	
	private String hintText = "";
	/**
	 * Holds the hint's baseline as a percentage of the view height, measured from the top.
	 */
	private int hintPosition = 0;
	private int hintColor = Color.BLACK;
	/**
	 * Holds the text size that measureHintSize chooses and drawHint uses.
	 */
	private float hintPaintTextSize = 1f;

	private int widthPx;
	private int heightPx;	
	/**
	 * Holds the half-size in pixels of the area redrawn around a changed spot; it is three times
	 * the stroke width, so the blurred edge is included.
	 */
	private int invalidateOffset;
	private int bgColor;
	
	public ImageViewCanvas(Context context, int width, int height, int bgColor, int paintColor, int blurColor) {
		super(context);
		this.context = context;
		this.widthPx = width;
		this.heightPx = height;
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// bgColor must be set before initBitmap, because initBitmap fills the new bitmap with it.
		this.bgColor = bgColor;
		
		initBitmap(width, height);
		
		// The stroke is 1.2% of the shorter screen side and the blur radius is 1.3 times that. On
		// a 1080 by 1920 screen this gives about 12.96 px and 16.85 px, and an invalidate offset
		// of 38 px.
		float strokeWidth = (float) (Math.min(screenWidth, screenHeight) * 0.012);
		float blurRadius = (float) (strokeWidth * 1.3);
		//just a paint
		paintSimple = new Paint();
		paintSimple.setAntiAlias(true);
		paintSimple.setDither(true);
		paintSimple.setColor(paintColor);
		paintSimple.setStrokeWidth(strokeWidth);
		paintSimple.setStyle(Paint.Style.STROKE);
		paintSimple.setStrokeJoin(Paint.Join.ROUND);
		paintSimple.setStrokeCap(Paint.Cap.ROUND);
		
		//paint with blur (shadow)
		paintBlur = new Paint();
		paintBlur.setColor(blurColor);
		paintBlur.setAntiAlias(true);
		paintBlur.setDither(true);
		paintBlur.setStrokeWidth(strokeWidth);
		// OUTER blur draws only the halo outside the shape, so it shows as a glow around the plain
		// stroke drawn over it.
		paintBlur.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER));
		
		invalidateOffset = (int) (paintBlur.getStrokeWidth() * 3);
	
		setOnTouchListener(this);		
	}
	
	private void initBitmap(int width, int height){
		// Detaches the old bitmap from the view before recycling it, because the ImageView must
		// not draw a recycled bitmap. The gc hint and the short sleep give the runtime a chance to
		// free the old memory before the new allocation.
		if(bitmap != null){
			setImageBitmap(null);
			canvas = null;
			bitmap.recycle();			
			bitmap = null;
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) { }			
		}
		try{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			canvas.drawColor(bgColor);
			setImageBitmap(bitmap);				
		}catch (OutOfMemoryError e) {
			// If the ARGB_8888 bitmap, at 4 bytes per pixel, can't be allocated, the whole process
			// exits instead of running without a canvas.
			System.exit(0);
		}
	}
		
	//Can be used during activity configuration change
	public void setImage(List <List<PointF>> points){
		// Keeps the caller's list itself, so curves drawn later are appended to that same list.
		this.points = points;
		Path path = new Path();
		for(int i = 0; i < this.points.size(); ++i){
			List<PointF> curve = this.points.get(i);
			if(curve.size() == 1){ // if we have one point in a curve we should draw a little circle
				PointF point = curve.get(0);
				path.addCircle(point.getX(), point.getY(), paintSimple.getStrokeWidth() / 2.0f, Path.Direction.CW);
			} else if(curve.size() > 1){
				path.moveTo(curve.get(0).getX(), curve.get(0).getY());
				// The loop starts at index 0, so the first lineTo is a zero-length segment back to
				// the move point; the visible line then runs through the points in order.
				for(int j = 0; j < curve.size(); ++j){
					path.lineTo(curve.get(j).getX(), curve.get(j).getY());
				}				
			}
		}
		//draw all points, as lines whatever style a tap left the paints in
		paintSimple.setStyle(Paint.Style.STROKE);
		paintBlur.setStyle(Paint.Style.STROKE);
		// Wipes the bitmap with the background first, so any strokes or hint already on it are
		// lost. The blur is drawn before the plain path so the stroke sits on top.
		canvas.drawColor(bgColor);
		canvas.drawPath(path, paintBlur);
		canvas.drawPath(path, paintSimple);
		// postInvalidate may be called from any thread; it schedules a redraw of the whole view.
		postInvalidate();		
	}
	
	public List<List<PointF>> getImage(){
		// Returns the live list, not a copy, so later touches and setImage act on whatever the
		// caller holds.
		return points;
	}
	
	public void clear(){
		points = new ArrayList<List<PointF>>();
		pointersCurves = new HashMap<Integer, List<PointF>>();
		// Canvas.drawColor blends with SRC_OVER, so a transparent fill would leave the old strokes
		// showing; for a transparent background a fresh bitmap is made instead. The hint is not
		// redrawn in either case.
		if(bgColor == Color.TRANSPARENT)
			initBitmap(widthPx, heightPx);
		else
			canvas.drawColor(bgColor);
		
		postInvalidate();
	}
	
	
	// Draw big text on the background
	public void setHint(String text, int color, int position){
		// A null or empty text is ignored, and any previous hint stays.
		if(text == null || "".equals(text)) return;
		this.hintText = text;
		this.hintColor = color;
		this.hintPosition = position;
		
		measureHintSize();		
		drawHint();
	}
	
	private void measureHintSize(){
		Paint paintHint = new Paint();
		paintHint.setAntiAlias(true);
		paintHint.setColor(Color.rgb(214,227,236));
		paintHint.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
	
		float maxHintHeight = heightPx * 0.06f;		
				
		// Gives the space between the baseline and the bottom edge. The hint height is 6% of the
		// view height but never less than 20 dp.
		float minYpos = heightPx * (100 - (hintPosition)) / 100f;
		final float minHintHeight = context.getResources().getDisplayMetrics().density * 20;
		maxHintHeight = Math.max(maxHintHeight, minHintHeight);
		// Raises the baseline one percent at a time until the space below it is at least the hint
		// height. With heightPx 1000, density 2 and position 96, the height is 60 and the space
		// grows 40, 50, 60, so the position ends at 94.
		while(maxHintHeight > minYpos){
			hintPosition--;
			minYpos = heightPx * (100 - (hintPosition)) / 100f;
		}		
		paintHint.setTextSize(1);		
		float maxHintWidth = widthPx * 0.65f;		
		float size = 1;
						
		float curHintHeight = 0.0f;
		float curHintWidth = 0.0f;
		// Grows the size one unit at a time from 1 until the text is at least 65% of the view
		// width or reaches the height limit, and keeps the first size that hits either limit.
		while(true){
			curHintWidth = paintHint.measureText(hintText);						
			curHintHeight = paintHint.descent() - paintHint.ascent();
			if(curHintWidth >= maxHintWidth || curHintHeight >= maxHintHeight)
				break;
			size += 1f;
			paintHint.setTextSize(size);
		}
		hintPaintTextSize = size;
		
	}
	
	public void drawHint(){
		if(hintText == null || "".equals(hintText)) return;
		Paint paintHint = new Paint();
		paintHint.setAntiAlias(true);
		paintHint.setColor(hintColor);
		paintHint.setTextSize(hintPaintTextSize);
		// Centers the text horizontally; y is the baseline, placed hintPosition percent down the
		// view.
		int x = (int) ((widthPx - paintHint.measureText(hintText)) / 2);
		int y = (int) (heightPx * ((float)hintPosition / 100));
		canvas.drawText(hintText, x, y, paintHint);
	}
	
	@Override 
	public boolean onTouch(View v, MotionEvent event) {
		//getting information about events and points
		int pointerIndex = event.getActionIndex();
		int pointerID = event.getPointerId(pointerIndex);
		// Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP for any finger
		// match the cases below.
		int eventType = event.getAction() & MotionEvent.ACTION_MASK;
		switch (eventType) {
		// Start a curve if we touch the screen
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			List<PointF> newCurve = new Vector<PointF>();
			newCurve.add(new PointF(event.getX(pointerIndex), event.getY(pointerIndex)));
			// Curves are keyed by pointer id rather than index, because a pointer's index can
			// shift as other fingers go down or up while its id stays fixed.
			pointersCurves.put(pointerID, newCurve);
			break;
		// If touch is broke, we should stop our curve and add it to the list 
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			List <PointF> curve = pointersCurves.get(pointerID);
			// An up event with no open curve for that id is ignored.
			if(curve == null)
				break;
			PointF curPoint = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
			// draw a dot if the curve has only one point
			if(curve.size() == 1)
			{
				// A curve that never received a move point is treated as a tap: a filled dot is
				// drawn at the lift position, shadow first, and only the square around it is
				// redrawn. The paints are left in FILL style, which is why the move code and
				// setImage reset them to STROKE.
				paintSimple.setStyle(Paint.Style.FILL);
				paintBlur.setStyle(Paint.Style.FILL);
				canvas.drawCircle(curPoint.getX(), curPoint.getY(), paintBlur.getStrokeWidth() - 1 , paintBlur);
				canvas.drawCircle(curPoint.getX(), curPoint.getY(), paintSimple.getStrokeWidth() - 1, paintSimple);
				postInvalidate(
						(int)(curPoint.getX() - invalidateOffset),
						(int)(curPoint.getY() - invalidateOffset),
						(int)(curPoint.getX() + invalidateOffset),
						(int)(curPoint.getY() + invalidateOffset)
						);
			}			
			// now the whole curve is added to the curves list
			points.add(curve);			
			pointersCurves.remove(pointerID);
			break;
		// draw all curves
		case MotionEvent.ACTION_MOVE:
			// A MOVE event carries every active pointer, so each one is walked by index and
			// matched to its curve by id; the action index has no meaning for moves.
			for(int i = 0; i < event.getPointerCount(); ++i){
				PointF currentPos = new PointF(event.getX(i), event.getY(i));
				int curvePointerID = event.getPointerId(i);
				curve = pointersCurves.get(curvePointerID);
				if(curve == null || curve.size() == 0){
					continue;
				}
				 // if the new point is too close to the last one just ignore it
				PointF lastPos = curve.get(curve.size() - 1);
				float dx = Math.abs(currentPos.getX() - lastPos.getX());
				float dy = Math.abs(currentPos.getY() - lastPos.getY());

				// A point is kept if it moved at least 3 px along either axis.
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					curve.add(currentPos);
					// we have to add point to the current curve and then redraw it; a second point
					// draws the first segment
					if(curve.size() >= 2) {
						paintSimple.setStyle(Paint.Style.STROKE);
						paintBlur.setStyle(Paint.Style.STROKE);
						// Takes up to the last three points. With 5 points, start is index 2,
						// middle 3 and end 4; with only 2 points, start and middle are both index
						// 0. The shadow gets only the newest segment, while the plain path redraws
						// the last two.
						PointF start = curve.get(Math.max(curve.size() - 3, 0));
						PointF middle = curve.get(curve.size() - 2);
						PointF end = curve.get(curve.size() - 1);
						canvas.drawLine(middle.getX(), middle.getY(), end.getX(), end.getY(), paintBlur);
						Path curPath = new Path();
						curPath.moveTo(start.getX(), start.getY());
						// Each quadTo uses its own starting point as the control point, so both
						// pieces come out as straight segments.
						curPath.quadTo(start.getX(), start.getY(), middle.getX(), middle.getY());
						curPath.quadTo(middle.getX(), middle.getY(), end.getX(), end.getY());
						canvas.drawPath(curPath, paintSimple);
						// Redraws only the box spanned by start and end, widened by
						// invalidateOffset on every side.
						postInvalidate(
								(int)(Math.min(start.getX(), end.getX()) - invalidateOffset),
								(int)(Math.min(start.getY(), end.getY()) - invalidateOffset),
								(int)(Math.max(start.getX(), end.getX()) + invalidateOffset),
								(int)(Math.max(start.getY(), end.getY()) + invalidateOffset)
								);
					} 
				}
			}
			break;
		}
		
		// Subclasses hook in here; it runs after the curves are updated, for every event type
		// including ones not handled above.
		handleTouch(eventType);
				
		// Returning true consumes the down event, which keeps the MOVE and UP events coming to
		// this listener.
		return true;
	}
	protected void handleTouch(int actionType){
		
	}		
}
