/*
 * Holds one gesture-triggered action: a row ID, a type ID, a value string and a drawn image made
 * of curves of points. The image can be set as point lists or parsed from text in which ':' splits
 * X from Y, ';' splits points and '_' splits curves, and getGestureImageStr writes the same format
 * back. The static createPreviewImage fits any image into a square of a given size and thins its
 * points through removePoints when the drawing is larger than that square.
 */
package com.welridor.api;

import java.util.ArrayList;
import java.util.List;

public class GestureAction {

	private static final char IMAGE_LINE_SEPARATOR 		= '_';
	private static final char IMAGE_POINTS_SEPARATOR 	= ';';
	private static final char IMAGE_POINT_SEPARATOR 	= ':';
	
	private int _rowID;
	private int _typeID;
	private String _value;
	private List<List<PointF>> _gestureImage;


	public GestureAction(int rowID, int typeID, String value, List<List<PointF>> image) {

		_rowID = rowID;
		_typeID = typeID;
		// A null value or image is replaced here by an empty string or empty list. The no-argument
		// constructor leaves both null.
		_value = value == null ? "" : value;
		_gestureImage = image == null ? new ArrayList<List<PointF>>() : image;
	}
	
	public GestureAction(int rowID, int typeID, String value, String gestureImage) {

		_rowID = rowID;
		_typeID = typeID;
		_value = value == null ? "" : value;
		setGestureImage(gestureImage);
	}
	
	public GestureAction() {
		
	}
	
	public void setRowID(int value) {
		
		_rowID = value;
	}
	
	public int getRowID() {
		
		return _rowID;
	}
	
	public void setTypeID(int value){
		
		_typeID = value;
	}
	
	public int getTypeID(){
		
		return _typeID;
	}

	public void setValue(String value){
		
		_value = value;
	}
	
	public String getValue(){
		
		return _value;
	}
	
	public void setGestureImage(List<List<PointF>> value){
		
		_gestureImage = value;
	}
	
	public List<List<PointF>> getGestureImage(){
		
		return _gestureImage;
	}
	
	public void setGestureImage(String strImage){
		
		_gestureImage = new ArrayList<List<PointF>>();

		if(strImage != null && !"".equals(strImage)){

			final String[] curves;

			if(strImage.indexOf(IMAGE_LINE_SEPARATOR) != -1)
				curves = strImage.split(String.valueOf(IMAGE_LINE_SEPARATOR));
			else
				curves = new String[]{strImage};


			for(String strCurve: curves){
				
				List<PointF> curve = new ArrayList<PointF>();
				final String[] points;
				 
				if(strCurve.indexOf(IMAGE_POINTS_SEPARATOR) != -1)
					points = strCurve.split(String.valueOf(IMAGE_POINTS_SEPARATOR));
				else
					points = new String[]{strCurve};


				// A point with no ':' or with a non-numeric part throws inside the try and is
				// dropped. A curve whose points all fail is still added as an empty list.
				for(String strPoint: points){

					try{
						final float x = Float.valueOf(strPoint.split(String.valueOf(IMAGE_POINT_SEPARATOR))[0]);
						final float y = Float.valueOf(strPoint.split(String.valueOf(IMAGE_POINT_SEPARATOR))[1]);

						PointF point = new PointF(x, y);
						
						curve.add(point);
					}
					catch (Exception e) {
						// malformed points are skipped
					}
				}
				
				_gestureImage.add(curve);
			}
		}
	}


	/**
	 * Example: curves [(1,2),(3,4)] and [(5,6)] become "1.0:2.0;3.0:4.0_5.0:6.0", which
	 * setGestureImage(String) parses back. Null curves and null points are skipped.
	 */
	public String getGestureImageStr() {
		
		if (_gestureImage != null) {
			final StringBuilder strImage = new StringBuilder();
			
			for (int i = 0; i < _gestureImage.size(); i ++) {
				List<PointF> points = _gestureImage.get(i);
				
				if(points != null) {
					if(i > 0) {
						// Checking the last character keeps an empty curve from producing two '_'
						// in a row. The length check keeps a separator off the start of the text.
						if(strImage.length() != 0 && strImage.charAt(strImage.length()-1) != IMAGE_LINE_SEPARATOR)
							strImage.append(IMAGE_LINE_SEPARATOR);
					}
					
					for (int j = 0; j < points.size(); j ++) {
						final PointF p = points.get(j);
						
						if(p != null) {
							if(j > 0) {
								if(strImage.length() != 0 && strImage.charAt(strImage.length()-1) != IMAGE_POINTS_SEPARATOR){
									strImage.append(IMAGE_POINTS_SEPARATOR);
								}
							}
							
							strImage.append(p.getX());
							strImage.append(IMAGE_POINT_SEPARATOR);
							strImage.append(p.getY());
						}
					}
				}
			}
			
			return strImage.toString();
		}
		
		return "";
	}

	
	public static List<List<PointF>> createPreviewImage(List<List<PointF>> image, int targetSize) {

		final List<List<PointF>> previewImage;
		final int compressionRate;
		final int maxSize;
		final float padding;
		float min_x = Integer.MAX_VALUE, min_y = Integer.MAX_VALUE;
		float max_x = Integer.MIN_VALUE, max_y = Integer.MIN_VALUE;
		float img_width, img_height;
		float offset_x = 0, offset_y = 0;

		// The bounds come from the full image before thinning, so the points that are kept still
		// fall inside them.
		for (int i = 0; i < image.size(); i++) {
			List<PointF> curve = image.get(i);
			for (int j = 0; j < curve.size(); j++) {
				final PointF p = curve.get(j);
				min_x = Math.min(min_x, p.getX());
				min_y = Math.min(min_y, p.getY());
				max_x = Math.max(max_x, p.getX());
				max_y = Math.max(max_y, p.getY());
			}
		}
		
		img_width = (max_x - min_x);
		img_height = (max_y - min_y);
		
		if (img_width > targetSize || img_height > targetSize) {
			maxSize = (int)Math.max(img_width, img_height);
			// This is integer division with a floor of 2. A 500-unit drawing at target 100 gives
			// 5/2 = 2, which keeps every second point, and 1000 units gives 10/2 = 5. A targetSize
			// of 0 makes this division throw.
			compressionRate = (maxSize/targetSize)/2;
			image = removePoints(image, (compressionRate < 2 ? 2 : compressionRate));
		}
		
		previewImage = new ArrayList<List<PointF>>();
		padding = targetSize * 0.15f;
		

		// Widening the shorter side to match the longer one, then shifting by half the difference,
		// keeps the aspect ratio and centres the drawing in the square.
		if (img_height > img_width) {
			offset_x = img_height - img_width;
			img_width = img_height;
		}
		else {
			offset_y = img_width - img_height;
			img_height = img_width;
		}

		for (int i = 0; i < image.size(); i++) {
			List<PointF> curve = image.get(i);
			previewImage.add(new ArrayList<PointF>());
			
			for (int j = 0; j < curve.size(); j++) {
				PointF p = curve.get(j);
				float x = p.getX() - min_x;
				float y = p.getY() - min_y;
				
				x = x + offset_x/2;
				y = y + offset_y/2;
				
				// Maps points into [padding, targetSize - padding]. For example, with target 100,
				// padding 15 and a box 200 wide and 100 high, the top-left point gets x = 15 and y
				// = 70*50/200 + 15 = 32.5. A zero-size box puts its points at targetSize / 2.
				x = (img_width > 0 ? (((targetSize - 2 * padding) * x) / img_width)+ padding : targetSize / 2);
				y = (img_height > 0 ? (((targetSize - 2 * padding) * y) / img_height) + padding : targetSize / 2);
				
				PointF newPoint = new PointF(x, y);
				previewImage.get(i).add(newPoint);
			}
		}

		return previewImage;
	}

	
	/**
	 * Keeps each curve's first and last point plus every index divisible by level, copied into new
	 * PointF objects. With level 2 and six points, indices 0, 2, 4 and 5 are kept.
	 */
	private static List<List<PointF>> removePoints(List<List<PointF>> symbol, int level) {

		final List<List<PointF>> cleanedSymbol = new ArrayList<List<PointF>>();
		int currentCurve = 0; 

		for (List<PointF> curve : symbol) {
			cleanedSymbol.add(new ArrayList<PointF>());
			for(int i = 0; i < curve.size(); i ++) {
				if(i == 0 || i == curve.size() - 1  || (i % level) == 0)
					cleanedSymbol.get(currentCurve).add(new PointF(curve.get(i).getX(), curve.get(i).getY()));
			}
			currentCurve ++;
		}

		return cleanedSymbol;
	}
}
