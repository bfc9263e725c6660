/*
 * Holds the tuning values used to turn strokes into a GesturePattern and match it against stored
 * patterns, plus the action type ids a search may return. Three static factory methods build
 * presets, and Recognizer reads the values through the getters. The action type list is handed out
 * as the stored list itself.
 */
package com.welridor.api;

import java.util.ArrayList;

public class RecognitionSettings
{
	private CurveSmoother.SmoothingType smoothingType;
	private int smoothingIterations;
	private int minRotationAngle;
	private int noiseLevel;
	private int minMatchPercent;
	private int minTeachPercent;
	private boolean autoTraining;
	/**
	 * Only stored patterns whose action type id is in this list are candidates in
	 * Recognizer.recognize; recognizeUnlock does not consult it.
	 */
	private ArrayList<Integer> actionTypes;
	
	/**
	 * Builds the general preset: noise level 2, one smoothing pass, rotation angle 22, and a match
	 * needs 55 percent. Auto-training is on and stores inputs that match at 80 percent or more.
	 */
	public static RecognitionSettings getDefaultSettings()
	{
		ArrayList<Integer> actionTypeIds = new ArrayList<Integer>();
		actionTypeIds.add(403);
		actionTypeIds.add(300);
		actionTypeIds.add(400);
		actionTypeIds.add(220);
		actionTypeIds.add(120);
		actionTypeIds.add(10);
		actionTypeIds.add(40);
		actionTypeIds.add(20);
		actionTypeIds.add(30);
		actionTypeIds.add(401);
		actionTypeIds.add(140);
		actionTypeIds.add(410);
		
		return new RecognitionSettings(CurveSmoother.SmoothingType.Linear5Points, 2, 1, 22, 55, 80, true, actionTypeIds);
	}
	
	/**
	 * Builds a stricter preset for a single action type: a match needs 70 percent, and
	 * auto-training is off.
	 */
	public static RecognitionSettings getLockAppSettings()
	{
		ArrayList<Integer> actionTypeIds = new ArrayList<Integer>();
		actionTypeIds.add(12); // action unlock
		
		return new RecognitionSettings(CurveSmoother.SmoothingType.Linear5Points, 2, 1, 22, 70, 100, false, actionTypeIds);
	}
	
	public static RecognitionSettings getLockScreenSettings()
	{
		ArrayList<Integer> actionTypeIds = new ArrayList<Integer>();
		actionTypeIds.add(50);
		
		return new RecognitionSettings(CurveSmoother.SmoothingType.Linear5Points, 2, 1, 22, 70, 100, false, actionTypeIds);
	}
	
	/**
	 * Ctor
	 * @param smoothingType Smoothing algorithm.
	 * @param noiseLevel Noise level.
	 * @param smoothingIterations Smoothing iterations count.
	 * @param rotationAngle Angle between two points to detect vector rotation.
	 * @param minMatchPercent Minimum matching percent.
	 * @param minTeachPercent Minimum teaching percent.
	 * @param autoTraining Allow auto training.
	 * @param actionTypes Action type identifiers to detect while gesture recognition.
	 */
	public RecognitionSettings(
			CurveSmoother.SmoothingType smoothingType,
			int noiseLevel,
			int smoothingIterations,
			int rotationAngle,
			int minMatchPercent,
			int minTeachPercent,
			boolean autoTraining,
			ArrayList<Integer> actionTypes)
	{
		// The parameter order puts noiseLevel before smoothingIterations, unlike the field order,
		// and the presets depend on it: they pass 2 as the noise level and 1 as the iteration
		// count.
		this.smoothingType = smoothingType;
		this.smoothingIterations = smoothingIterations;
		this.minRotationAngle = rotationAngle;
		this.noiseLevel = noiseLevel;
		this.minMatchPercent = minMatchPercent;
		this.minTeachPercent = minTeachPercent;
		this.autoTraining = autoTraining;
		// The list is kept by reference, so later changes to the caller's list change which
		// actions are searched.
		this.actionTypes = actionTypes;
	}
	
	public CurveSmoother.SmoothingType getSmoothingType()
	{
		return smoothingType;
	}

	public void setSmoothingType(CurveSmoother.SmoothingType value)
	{
		smoothingType = value;
	}

	public int getSmoothingIterations()
	{
		return smoothingIterations;
	}

	public void setSmoothingIterations(int value)
	{
		smoothingIterations = value;
	}

	/**
	 * Stored as minRotationAngle, this is the snapping threshold in degrees that getPattern passes
	 * to MotionVector.getDirection(int).
	 */
	public int getRotationAngle()
	{
		return minRotationAngle;
	}

	public void setRotationAngle(int value)
	{
		minRotationAngle = value;
	}

	public int getNoiseLevel()
	{
		return noiseLevel;
	}

	public void setNoiseLevel(int value)
	{
		noiseLevel = value;
	}

	public int getMinMatchPercent()
	{
		return minMatchPercent;
	}

	public void setMinMatchPercent(int value)
	{
		minMatchPercent = value;
	}

	public int getMinTeachPercent()
	{
		return minTeachPercent;
	}

	public void setMinTeachPercent(int value)
	{
		minTeachPercent = value;
	}

	public boolean getAutoTraining()
	{
		return autoTraining;
	}

	public void setAutoTraining(boolean value)
	{
		autoTraining = value;
	}

	public ArrayList<Integer> getActionTypes()
	{
		return actionTypes;
	}
}
