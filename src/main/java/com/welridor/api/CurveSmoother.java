/*
 * Smooths a polyline of PointF values by replacing each point with a weighted average of its
 * neighbours, using the same weights for X and Y. Smooth uses SmoothingType to choose a 3-point or
 * 5-point pass. Each pass takes plain means in the interior and one-sided weights at the two ends,
 * so the curve keeps its point count and straight, evenly spaced runs stay in place. A curve too
 * short for the chosen window is returned as the same list.
 */
package com.welridor.api;

import java.util.ArrayList;
import java.util.List;

public final class CurveSmoother {
	
	
	/**
	 * None has no case in Smooth, so the caller gets back the input list itself.
	 */
	public static enum SmoothingType { Linear3Points, Linear5Points, None };


	/**
	 * A null curve or null type throws IllegalArgumentException before any work. The input list is
	 * never changed; at most the returned reference differs from it.
	 */
	static List<PointF> Smooth(List<PointF> curve, SmoothingType type) {

		if(curve == null || type == null)
			throw new IllegalArgumentException();
		
		switch (type) {
		
		case Linear3Points:
			curve = Linear3PSmoothing(curve);
			break;
			
		case Linear5Points:
			curve = Linear5PSmoothing(curve);
			break;
		}

		return curve;
	}

	

	/**
	 * Example with Y values 0, 3 and 6: the first point is (0*5+3*2-6)/6 = 0, the middle is
	 * (0+3+6)/3 = 3 and the last is (6*5+3*2-0)/6 = 6, so evenly spaced points stay where they
	 * were.
	 */
	private static List<PointF> Linear3PSmoothing(List<PointF> curve) {

		// The end formulas read two points ahead or behind, so a curve with fewer than 3 points is
		// returned as given.
		if(curve.size() >= 3) {

			final List<PointF> smoothedcurve = new ArrayList<PointF>();
			float newX = 0, newY = 0;

			for (int i = 0; i < curve.size(); i++) {

				if (i == 0) {
					// 3 or more points, first point
					newY = (curve.get(i).getY() * 5 + curve.get(i + 1).getY() * 2 - curve.get(i + 2).getY()) / 6;
					newX = (curve.get(i).getX() * 5 + curve.get(i + 1).getX() * 2 - curve.get(i + 2).getX()) / 6;
				}

				if (i != 0 && i != curve.size()-1) {
					// other points
					newY = (curve.get(i - 1).getY() + curve.get(i).getY() + curve.get(i + 1).getY()) / 3.0f;
					newX = (curve.get(i - 1).getX() + curve.get(i).getX() + curve.get(i + 1).getX()) / 3.0f;
				}

				if (i == curve.size()-1 ) {
					// 3 or more points, last point
					newY = (curve.get(i).getY() * 5 + curve.get(i - 1).getY() * 2 - curve.get(i - 2).getY()) / 6;
					newX = (curve.get(i).getX() * 5 + curve.get(i - 1).getX() * 2 - curve.get(i - 2).getX()) / 6;
				}

				smoothedcurve.add(new PointF(newX, newY));
			}
			
			curve = smoothedcurve;
		}

		return curve;
	}
	

	/**
	 * Needs at least 5 points so the end formulas can reach index i+4 and i-4 without going out of
	 * range.
	 */
	private static List<PointF> Linear5PSmoothing(List<PointF> curve) {

		if (curve.size() >= 5) {

			final List<PointF> smoothedcurve = new ArrayList<PointF>();
			float newX = 0, newY = 0;

			for (int i = 0; i < curve.size(); i++) {

				// 5 or more points, first point 
				if (i == 0) {
					// The weights 3, 2, 1, 0 and -1 sum to 5. For Y values 0 to 4 this gives
					// (0+2+2-4)/5 = 0, so a straight line is unchanged.
					newY = (curve.get(i).getY() * 3 + curve.get(i + 1).getY() * 2 + curve.get(i + 2).getY() - curve.get(i + 4).getY()) / 5;
					newX = (curve.get(i).getX() * 3 + curve.get(i + 1).getX() * 2 + curve.get(i + 2).getX() - curve.get(i + 4).getX()) / 5;
				}
				
				// 5 or more points, second point 
				if (i == 1) {
					// The second point leans on the first, with weights 4, 3, 2 and 1 summing to
					// 10. For Y values 0 to 3 this gives (0+3+4+3)/10 = 1.
					newY = (curve.get(i - 1).getY() * 4 + curve.get(i).getY() * 3 + curve.get(i + 1).getY() * 2 + curve.get(i + 2).getY()) / 10;
					newX = (curve.get(i - 1).getX() * 4 + curve.get(i).getX() * 3 + curve.get(i + 1).getX() * 2 + curve.get(i + 2).getX()) / 10;
				}
				
				// other points 
				if (i > 1 && i < curve.size() - 2) {
					newY = (curve.get(i - 2).getY() + curve.get(i - 1).getY() + curve.get(i).getY() + curve.get(i + 1).getY() + curve.get(i + 2).getY()) / 5;
					newX = (curve.get(i - 2).getX() + curve.get(i - 1).getX() + curve.get(i).getX() + curve.get(i + 1).getX() + curve.get(i + 2).getX()) / 5;
				}
				
				// other points, second last point 
				if (i == curve.size() - 2) {
					// Mirrors the second-point weights, so the heaviest weight falls on the last
					// point.
					newY = (curve.get(i - 2).getY() + curve.get(i - 1).getY() * 2 + curve.get(i).getY() * 3 + curve.get(i + 1).getY() * 4) / 10;
					newX = (curve.get(i - 2).getX() + curve.get(i - 1).getX() * 2 + curve.get(i).getX() * 3 + curve.get(i + 1).getX() * 4) / 10;
				}

				// other points, last point
				if (i == curve.size() - 1) {
					newY = (curve.get(i).getY() * 3 + curve.get(i - 1).getY() * 2 + curve.get(i - 2).getY() - curve.get(i - 4).getY()) / 5;
					newX = (curve.get(i).getX() * 3 + curve.get(i - 1).getX() * 2 + curve.get(i - 2).getX() - curve.get(i - 4).getX()) / 5;
				}

				smoothedcurve.add(new PointF(newX, newY));
			}
			
			curve = smoothedcurve;
		}

		return curve;
	}
}
