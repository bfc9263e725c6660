/*
 * Turns a drawing of one or more strokes into a GesturePattern and matches it against patterns
 * stored through IDatabaseManager. getPattern thins the points, smooths them, keeps only the
 * points where direction changes, chains those into MotionVectors and merges neighbours that share
 * a direction. It then encodes the direction of each vector and every pair of vectors that cross.
 * recognize picks the best stored match among the allowed action types and may store the input as
 * extra training. teach stores a pattern under an action, creating the action first when it is
 * absent.
 */
package com.welridor.api;

import java.util.ArrayList;
import java.util.List;

public class Recognizer
{
	private Recognizer()
	{ }
	
	/**
	 * Returns null for null input, or when no allowed pattern reaches minMatchPercent.
	 */
	public static GestureAction recognize(GesturePattern gesturePattern, RecognitionSettings settings, IDatabaseManager dbAdapter)
	{
		if (gesturePattern == null || dbAdapter == null)
			return null;

		List<GesturePattern> patterns = dbAdapter.getAllPatterns();
		GesturePattern matchPattern = null;
		double maxMatch = 0;
		for (GesturePattern p : patterns)
		{
			GestureAction action = dbAdapter.getAction(p.getActionRowID());
			if (settings.getActionTypes().contains(action.getTypeID()))
			{
				double match = gesturePattern.match(p);
				// A pattern is taken only when it beats every earlier score, including scores
				// below the threshold. So the result is the first pattern holding the overall
				// highest score, provided that score reaches minMatchPercent, and ties keep the
				// earlier pattern.
				if (match >= settings.getMinMatchPercent() && match > maxMatch)
				{
					matchPattern = p;
				}

				if (match > maxMatch)
					maxMatch = match;
			}
		}
		
		if (matchPattern == null)
			return null;
		
		// Auto-training stores the input for the matched action. Matches above 95 are skipped.
		if (settings.getAutoTraining() && 
			maxMatch >= settings.getMinTeachPercent() && maxMatch <= 95) {
			gesturePattern.setActionRowID(matchPattern.getActionRowID());
			dbAdapter.insertPattern(gesturePattern);
		}
			
		return dbAdapter.getAction(matchPattern.getActionRowID());
	}
	
	/**
	 * Returns true only when a pattern at or above minMatchPercent maps to a LOCK_APP action whose
	 * value equals forPackage. The first such pattern ends the scan.
	 */
	public static boolean recognizeUnlock(GesturePattern gesturePattern, String forPackage, RecognitionSettings settings, IDatabaseManager dbAdapter)
	{
		if (gesturePattern == null || dbAdapter == null)
			return false;

		List<GesturePattern> patterns = dbAdapter.getAllPatterns();
		for (GesturePattern p : patterns)
		{
			double match = gesturePattern.match(p);
			if (match >= settings.getMinMatchPercent())
			{
				GestureAction action = dbAdapter.getAction(p.getActionRowID());
				if (action.getTypeID() == GestureActionTypes.LOCK_APP && action.getValue().equals(forPackage))
					return true;
			}
		}
		return false;
	}

	/**
	 * Reuses an existing action with the same type id and value, so all patterns taught for one
	 * action share its row id.
	 */
	public static void teach(GesturePattern pattern, GestureAction action, IDatabaseManager dbAdapter) {
		if (pattern == null || action == null || dbAdapter == null)
			return;

		//look for action with the same parameters
		GestureAction foundAction = dbAdapter.getAction(action.getTypeID(), action.getValue());
		
		if (foundAction != null) { //gesture action exists in db, so just set proper id and insert pattern
			pattern.setActionRowID(foundAction.getRowID());
			dbAdapter.insertPattern(pattern);
		} else {
			//insert action and then set proper id and insert pattern
			dbAdapter.insertAction(action);
			// Reads the action back to learn the row id it received; if the action still cannot be
			// found, the pattern is not stored.
			foundAction = dbAdapter.getAction(action.getTypeID(), action.getValue());
			if (foundAction != null) {
				pattern.setActionRowID(foundAction.getRowID());
				dbAdapter.insertPattern(pattern);
			}
		}
	}

	/**
	 * Returns null for a null or empty symbol or for null settings. Noise removal runs before
	 * smoothing, and the merge step works on vectors built from check points, not from raw points.
	 */
	public static GesturePattern getPattern(RecognitionSettings settings, List<List<PointF>> symbol)
	{				
		if(symbol==null || symbol.size()==0 || settings == null)
			return null;
		
		List<List<MotionVector>> motionVectors = 
				buildMotionVectors(getCheckPoints(smoothSymbol(removeNoise(symbol, settings.getNoiseLevel()), settings.getSmoothingType(), settings.getSmoothingIterations())));
		joinSameVectors(motionVectors, settings.getRotationAngle());
		List<MotionVector> vectorsList = vectorsToList(motionVectors);

		ArrayList<Integer> vectors = new ArrayList<Integer>();
		ArrayList<Integer> intersections = new ArrayList<Integer>();
		
		for(int i = 0; i<vectorsList.size(); i++)
		{
			MotionVector v1 = vectorsList.get(i);
			MotionVector.Direction direction1 = v1.getDirection(settings.getRotationAngle());
			
			vectors.add(direction1.getInt());
		}
		
		// Tests each pair with i below j once. A crossing is stored as direction1*100 +
		// intersection*10 + direction2, so DOWNRIGHT (5), MiddleMiddle (5) and UP (2) give 552.
		// Pairs that do not cross add nothing.
		for(int i = 0; i<vectorsList.size(); i++)
		{
			MotionVector v1 = vectorsList.get(i);
			for(int j = i; j<vectorsList.size(); j++)
			{
				if(i==j)
					continue;
				
				MotionVector v2 = vectorsList.get(j);
				
				MotionVector.Intersection intersection = v1.getIntersectionWith(v2);
				MotionVector.Direction direction1 = v1.getDirection(settings.getRotationAngle());
				MotionVector.Direction direction2 = v2.getDirection(settings.getRotationAngle());
				
				if(intersection.getInt() != 0)
				{
					Integer value = (direction1.getInt() * 100) + (intersection.getInt() * 10) + direction2.getInt();
					intersections.add(value);
				}
			}
		}
		
		GesturePattern gp = new GesturePattern();
		gp.setPattern(vectors, intersections);
		
		return gp;
	}
	
	/**
	 * Flattens the curves in order, so vector indices in getPattern run curve by curve.
	 */
	private static List<MotionVector> vectorsToList(List<List<MotionVector>> motionVectors)
	{
		List<MotionVector> vectorsList = new ArrayList<MotionVector>();
		
		for(List<MotionVector> list : motionVectors)
		{
			for(MotionVector vector : list)
			{
				vectorsList.add(vector);
			}
		}
		
		return vectorsList;
	}
	
	/**
	 * Applies CurveSmoother.Smooth iterations times to each curve in turn; with 0 iterations each
	 * curve list passes through unchanged.
	 */
	private static List<List<PointF>> smoothSymbol(List<List<PointF>> symbol, CurveSmoother.SmoothingType algorithm, int iterations)
	{
		List<List<PointF>> smoothedImage = new ArrayList<List<PointF>>();
		
		for(List<PointF> curve : symbol)
		{
			List<PointF> smoothedCurve = curve;
			
			for(int i = 0; i<iterations; i++)
			{
				smoothedCurve = CurveSmoother.Smooth(smoothedCurve, algorithm);
			}
			
			smoothedImage.add(smoothedCurve);
		}
		
		return smoothedImage;
	}
	
	/**
	 * Keeps each curve's first and last point, plus every interior point whose outgoing step has a
	 * different 8-way direction from the step before. The direction state lives outside the curve
	 * loop, so the first interior step of a curve is compared with the last step of the previous
	 * curve. A one-point curve yields one point.
	 */
	private static List<List<PointF>> getCheckPoints(List<List<PointF>> symbol)
	{
		List<List<PointF>> checkPoints = new ArrayList<List<PointF>>();
		
		int currentCurve = 0;
		
		MotionVector.Direction prevDirection = null;
		MotionVector.Direction currentDirection = null;
		
		for(List<PointF> curve : symbol)
		{
			checkPoints.add(new ArrayList<PointF>());
			
			for(int i = 0; i<curve.size(); i++)
			{
				if(i==0 || i==(curve.size()-1))
				{
					checkPoints.get(currentCurve).add(new PointF(curve.get(i).getX(), curve.get(i).getY()));
					continue;
				}
				
				PointF startPoint = new PointF(curve.get(i).getX(), curve.get(i).getY());
				PointF endPoint = new PointF(curve.get(i+1).getX(), curve.get(i+1).getY());
				
				MotionVector vector = new MotionVector(startPoint, endPoint);
				
				if(prevDirection==null && currentDirection==null)
				{
					currentDirection = vector.getDirection();
					prevDirection = currentDirection;
				}
				else
				{
					prevDirection = currentDirection;
					currentDirection = vector.getDirection();
				}
				
				if(prevDirection != currentDirection)
				{
					checkPoints.get(currentCurve).add(new PointF(curve.get(i).getX(), curve.get(i).getY()));
				}
			}
			
			currentCurve++;
		}
		
		return checkPoints;
	}
	
	/**
	 * Chains consecutive check points into vectors, and each vector's end PointF is the same
	 * object as the next vector's start. A one-point curve becomes a single zero-length vector
	 * with direction POINT.
	 */
	private static List<List<MotionVector>> buildMotionVectors(List<List<PointF>> symbol)
	{
		List<List<MotionVector>> motionVectors = new ArrayList<List<MotionVector>>();
		
		int curveIndex = 0;
		
		for(List<PointF> curve : symbol)
		{
			motionVectors.add(new ArrayList<MotionVector>());
			
			if(curve.size()==1)
			{
				MotionVector vector = new MotionVector(curve.get(0), curve.get(0));
				
				motionVectors.get(curveIndex).add(vector);
			}
			else
			{
				PointF startPoint = curve.get(0);
				
				for(int i = 0; i<curve.size()-1; i++)
				{
					PointF endPoint = curve.get(i+1);
					
					MotionVector vector = new MotionVector(startPoint, endPoint);
					
					motionVectors.get(curveIndex).add(vector);
					
					startPoint = vector.getEndPoint();
				}
			}
			
			curveIndex++;
		}
		
		return motionVectors;
	}
	
	/**
	 * Merges neighbours with equal rotation-tolerant directions by stretching the first to the
	 * second's end and removing the second. The index does not advance after a merge, so the
	 * stretched vector's recomputed direction is compared with the next vector. Example: RIGHT,
	 * RIGHT, DOWN becomes RIGHT, DOWN.
	 */
	private static void joinSameVectors(List<List<MotionVector>> motionVectors, int minRotationAngle)
	{
		for(List<MotionVector> motionVector : motionVectors)
		{
			if(motionVector.size()==1)
				continue;
			
			int i = 0;
			
			while(i != (motionVector.size()-1))
			{
				if(motionVector.get(i).getDirection(minRotationAngle) == motionVector.get(i+1).getDirection(minRotationAngle))
				{
					float newX = motionVector.get(i+1).getEndPoint().getX();
					float newy = motionVector.get(i+1).getEndPoint().getY();
					
					motionVector.get(i).setEndPoint(newX, newy);
					motionVector.remove(i+1);
				}
				else
				{
					i++;
				}
			}
		}
	}
	
	/**
	 * Keeps the first and last point and every point whose index is a multiple of level, so with
	 * level 2 a seven-point curve keeps indices 0, 2, 4 and 6. Level 1 keeps all points. Level 0
	 * throws ArithmeticException as soon as a curve has an interior point.
	 */
	private static List<List<PointF>> removeNoise(List<List<PointF>> symbol, int level)
	{
		List<List<PointF>> cleanedSymbol = new ArrayList<List<PointF>>();
		
		int currentCurve = 0;
		
		for(List<PointF> curve : symbol)
		{
			cleanedSymbol.add(new ArrayList<PointF>());
			
			for(int i = 0; i<curve.size(); i++)
			{
				if(i==0 || i==(curve.size()-1) || i%level==0)
					cleanedSymbol.get(currentCurve).add(new PointF(curve.get(i).getX(), curve.get(i).getY()));
			}
			
			currentCurve++;
		}
		
		return cleanedSymbol;
	}
}
