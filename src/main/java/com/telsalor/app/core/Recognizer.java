/*
 * Turns raw strokes into a GesturePattern and matches patterns against the stored set. getPattern
 * thins and smooths each stroke and keeps only the points where the direction changes. It links
 * those points into motion vectors, merges neighbours with the same snapped direction, and encodes
 * each vector's direction plus every crossing between vector pairs as integers. recognize picks
 * the best qualifying stored pattern, recognizeUnlock looks for any qualifying LOCK_APP match, and
 * teach links a pattern to an action, creating the action row first if needed; all persistent
 * state goes through the passed database manager.
 */
package com.telsalor.app.core;

import java.util.ArrayList;
import java.util.List;

public class Recognizer {
	
	private Recognizer() {
		
	}
	
	/**
	 * Returns the action of the first stored pattern with the highest score, provided that score
	 * reaches minMatchPercent; otherwise returns null. settings is read on every iteration, so it
	 * must be non-null whenever patterns are stored.
	 */
	public static GestureAction recognize(GesturePattern pattern, RecognitionSettings settings, IDatabaseManager dbManager) {
		GestureAction action = null;
		GesturePattern recognizedPattern = null;
		double maxRecognizePercent = 0;
		
		if (pattern == null || dbManager == null)
			return action;
		
		List<GesturePattern> storedPatterns = dbManager.getAllPatterns();
		
		for (GesturePattern storedPattern : storedPatterns) {
			double recognizedPercent = pattern.match(storedPattern);
			// The candidate changes only on a strictly higher score, so ties keep the earlier
			// pattern. maxRecognizePercent is raised even below the threshold, yet the overall
			// best still wins whenever it qualifies. With threshold 55, scores 50, 60 and 58
			// select the second pattern.
			if (recognizedPercent >= settings.getMinMatchPercent())
				if (recognizedPercent > maxRecognizePercent) {
					recognizedPattern = storedPattern;
				}
			if (recognizedPercent > maxRecognizePercent) 
				maxRecognizePercent = recognizedPercent;
		}
		
		if (recognizedPattern == null)
			return action;
		
		// A match in the teach..95 range stores the input pattern for the matched action. Scores
		// above 95 are not stored.
		if (settings.getAutoTraining()) {
			if (maxRecognizePercent >= settings.getMinTeachPercent() 
					&& maxRecognizePercent <= 95) {
				// The caller's pattern object receives the matched action's row id before it is
				// inserted.
				pattern.setActionRowID(recognizedPattern.getActionRowID());
				dbManager.insertPattern(pattern);
			}
		}
		
		action = dbManager.getAction(recognizedPattern.getActionRowID());
		
		return action;
	}
	
	/**
	 * Unlocks only when some pattern above the threshold maps to a LOCK_APP action whose value
	 * equals unlockCode.
	 */
	public static boolean recognizeUnlock(GesturePattern pattern, String unlockCode, RecognitionSettings settings, IDatabaseManager dbManager) {
		boolean isUnlock = false;
		
		if (pattern == null || dbManager == null)
			return isUnlock;

		List<GesturePattern> storedPatterns = dbManager.getAllPatterns();
		
		// Stops at the first stored pattern that both reaches the threshold and maps to the
		// matching action. Unlike recognize, it does not look for the best score.
		for (GesturePattern storedPattern : storedPatterns) {
			double recognizedPercent = pattern.match(storedPattern);
			if (recognizedPercent >= settings.getMinMatchPercent()) {
				GestureAction action = dbManager.getAction(storedPattern.getActionRowID());
				// equals is called on the stored value, so a null unlockCode never unlocks.
				if (action.getTypeID() == GestureActionTypes.LOCK_APP && action.getValue().equals(unlockCode)) {
					isUnlock = true;
					break;
				}
			}
		}
		
		return isUnlock;
	}

	// Обучение
	public static void teach(GesturePattern pattern,
								GestureAction actionToStore,
								IDatabaseManager dbManager) {
		
		if (pattern == null || actionToStore == null || dbManager == null)
			return;
		
		// Actions are looked up by type and value, so teaching the same action twice reuses its
		// row and only adds the pattern.
		GestureAction actionFromDB = dbManager.getAction(actionToStore.getTypeID(), actionToStore.getValue());
		if (actionFromDB != null) {
			pattern.setActionRowID(actionFromDB.getRowID());
			dbManager.insertPattern(pattern);
		} else {
			// The row id is obtained by reading the action back after inserting it. If that lookup
			// returns null, the pattern is not stored.
			dbManager.insertAction(actionToStore);
			actionFromDB = dbManager.getAction(actionToStore.getTypeID(), actionToStore.getValue());
			if (actionFromDB != null) {
				pattern.setActionRowID(actionFromDB.getRowID());
				dbManager.insertPattern(pattern);
			}
		}
		
		return;
	}
	
	/**
	 * Returns null for null settings or for a null or empty stroke list. Each inner list is one
	 * stroke, in drawing order.
	 */
	public static GesturePattern getPattern(RecognitionSettings settings, List<List<PointF>> symbolPoints) {
		if (symbolPoints == null || symbolPoints.size() == 0 || settings == null)
			return null;
		
		// Order matters: thinning runs before smoothing, and only the smoothed points are reduced
		// to direction-change points.
		List<List<PointF>> symbol = smoothSymbol(removeNoise(symbolPoints, settings.getNoiseLevel()), 
				settings.getSmoothingType(), settings.getSmoothingIterations());
		
		symbol = getCheckPoints(symbol);
		
		List<List<MotionVector>> symbolVectors = buildMotionVectors(symbol);
		
		joinSameVectors(symbolVectors, settings.getRotationAngle());
		
		List<MotionVector> symbolVectorsList = vectorsToList(symbolVectors);
		
		ArrayList<Integer> directionSteps = new ArrayList<Integer>();
		ArrayList<Integer> intersections = new ArrayList<Integer>();
		
		// Stores one code from 1 to 9 per vector, in stroke order after merging.
		for (int i = 0; i < symbolVectorsList.size(); i++) 
			directionSteps.add(symbolVectorsList.get(i).getDirection(settings.getRotationAngle()).getInt());
			
		// Each unordered pair is visited once, earlier vector first; starting j at i together with
		// the i != j test skips self-pairs. A crossing is packed as three digits: first direction,
		// band pair, second direction, so RIGHT (4), MiddleMiddle (5) and DOWN (6) give 456.
		// Consecutive vectors of one stroke share a point, which in exact arithmetic reads as ta 1
		// and tb 0, giving TopBottom, unless the two vectors are parallel.
		for (int i = 0; i < symbolVectorsList.size(); i++) {
			MotionVector vector1 = symbolVectorsList.get(i);
			for (int j = i; j < symbolVectorsList.size(); j++) 
				if (i != j) { 
					MotionVector vector2 = symbolVectorsList.get(j);
				
					MotionVector.Intersection intersection = vector1.getIntersectionWith(vector2);
					MotionVector.Direction vector1Direction = vector1.getDirection(settings.getRotationAngle());
					MotionVector.Direction vector2Direction = vector2.getDirection(settings.getRotationAngle());
				
					if (intersection.getInt() != 0)
							intersections.add(vector1Direction.getInt()*100 + intersection.getInt()*10 + vector2Direction.getInt());
				}
		}
		
		GesturePattern pattern = new GesturePattern();
		pattern.setPattern(directionSteps, intersections);
		
		return pattern;
	}
	
	/**
	 * Flattens the per-stroke lists into one, keeping stroke order and the vector order within
	 * each stroke.
	 */
	private static List<MotionVector> vectorsToList(List<List<MotionVector>> vectorLists) {
		List<MotionVector> result = new ArrayList<MotionVector>();
		
		for (List<MotionVector> vectorList : vectorLists)
			for (MotionVector vector : vectorList)
				result.add(vector);
			
		
		return result;
	}
	
	// Сглаживание значков
	private static List<List<PointF>> smoothSymbol(List<List<PointF>> symbol, 
			CurveSmoother.SmoothingType smoothingType, int iterations) {
		List<List<PointF>>smoothResult = new ArrayList<List<PointF>>();
		
		// Each stroke passes through CurveSmoother.Smooth once per iteration, each pass taking the
		// previous output. With zero or fewer iterations, the input stroke list itself goes into
		// the result.
		for (List<PointF> lineList : symbol) {
			// Сглаживаем необходимое кол-во раз
			for (int i = 0; i < iterations; i++) {
				lineList = CurveSmoother.Smooth(lineList, smoothingType);
			}
			smoothResult.add(lineList);
		}
		
		return smoothResult;
	}
	
	/**
	 * Keeps each stroke's first and last point plus every interior point whose outgoing segment
	 * has a different exact direction from the previous segment. For example,
	 * (0,0),(1,0),(2,0),(2,1) yields (0,0),(2,0),(2,1). The segment from point 0 is never
	 * examined. The direction state lives outside the stroke loop, so a later stroke's first
	 * examined segment is compared with the previous stroke's last one.
	 */
	private static List<List<PointF>> getCheckPoints(List<List<PointF>> symbol) {
		List<List<PointF>>result = new ArrayList<List<PointF>>();
				
		MotionVector.Direction prevDirection = null;
		MotionVector.Direction currentDirection = null;
		MotionVector.Direction newDirection = null;
				
		int listNum = 0;
		
		
		for (List<PointF> lineList : symbol) {
			result.add(new ArrayList<PointF>());
			
			for (int i = 0; i < lineList.size(); i++) {
				if (i != 0 && i != lineList.size() - 1) {
	    			PointF startVectorPoint = new PointF(lineList.get(i).getX(), lineList.get(i).getY());
	    			PointF endVectorPoint = new PointF(lineList.get(i + 1).getX(), lineList.get(i + 1).getY());
	    			MotionVector vector = new MotionVector(startVectorPoint, endVectorPoint);
	    			if (prevDirection == null && currentDirection == null)
	    				prevDirection = currentDirection = vector.getDirection();
	    			else {
	    				newDirection = vector.getDirection();
	    				prevDirection = currentDirection;
	    				currentDirection = newDirection;
	    			}
				
	    			if (prevDirection != currentDirection)
	    				result.get(listNum).add(new PointF(lineList.get(i).getX(), lineList.get(i).getY()));
				}
				else 
	    			result.get(listNum).add(new PointF(lineList.get(i).getX(), lineList.get(i).getY()));
	    	}
			listNum++;
		}
		
		return result;
	}
	
	/**
	 * A one-point stroke becomes a single zero-length vector with direction POINT. Otherwise n
	 * points give n-1 chained vectors, each starting at the same PointF object as the previous
	 * vector's end.
	 */
	private static List<List<MotionVector>> buildMotionVectors( List<List<PointF>> symbol) {
		List<List<MotionVector>> vectorLists = new ArrayList<List<MotionVector>>();
		
		PointF startPoint;
		PointF endPoint;
		
		int listNum = 0;
		for (List<PointF> lineList : symbol) {
			vectorLists.add(new ArrayList<MotionVector>());
			MotionVector vector;
			
			if (lineList.size() == 1) {
				vector = new MotionVector(lineList.get(0), lineList.get(0));
				vectorLists.get(listNum).add(vector);
			} else {
				startPoint = lineList.get(0);
		    	for (int i = 0; i < lineList.size() - 1; i++) {
		    		endPoint = lineList.get(i + 1);
		    		vector = new MotionVector(startPoint, endPoint);
		    		vectorLists.get(listNum).add(vector);
		    		startPoint = vector.getEndPoint();
		    	}
			}
			listNum++;
		}
		
		return vectorLists;
		
	}
	
	/**
	 * Merges a vector into its predecessor when their snapped directions match, by moving the
	 * predecessor's end point and removing the successor. i is not advanced after a merge because
	 * the longer vector's direction may change. With angle 22, (0,0)->(5,1) and (5,1)->(10,0) both
	 * snap to RIGHT and become (0,0)->(10,0).
	 */
	private static void joinSameVectors(List<List<MotionVector>> vectorLists, int rotationAngle) {
		for (List<MotionVector> lineList : vectorLists) {
			if (lineList.size() == 1)
				continue;
			int i = 0;
			while (i != lineList.size() - 1) {
				MotionVector.Direction currentDirection = lineList.get(i).getDirection(rotationAngle);
				if (currentDirection == lineList.get(i + 1).getDirection(rotationAngle)) {
					float newEndX = lineList.get(i + 1).getEndPoint().getX();
					float newEndY = lineList.get(i + 1).getEndPoint().getY();
					lineList.get(i).setEndPoint(newEndX, newEndY);
					lineList.remove(i + 1);
				}
				else 
					i++;
			}
		}
	}
	
	/**
	 * Keeps the first and last point of each stroke plus every point whose index is a multiple of
	 * noiseLevel.
	 */
	private static List<List<PointF>>removeNoise(List<List<PointF>> symbol, int noiseLevel) {
		// With noiseLevel 2, a six-point stroke keeps indices 0, 2, 4 and 5, while noiseLevel 1
		// keeps every point. Kept points are copied into new PointF objects, so later stages never
		// share them with the caller's lists.
		List<List<PointF>>result = new ArrayList<List<PointF>>();
		
		int listNum = 0;
		for (List<PointF> lineList : symbol) {
			result.add(new ArrayList<PointF>());
			for (int i = 0; i < lineList.size(); i++) {
				if (i == 0 || i == lineList.size() - 1 || 
						i % noiseLevel == 0) {
					result.get(listNum).add(new PointF(lineList.get(i).getX(), lineList.get(i).getY()));
				}
			}
			listNum++;
		}
		
		return result;
	}
}
