/*
 * Mutable holder for the options Recognizer reads: the noise thinning step, the smoothing type and
 * number of passes, the snapping angle for directions, the minimum match score, the minimum score
 * for automatic training, and whether automatic training is on. Two factory presets supply
 * ready-made values. Every setter stores its argument unchanged, with no range checks.
 */
package com.telsalor.app.core;

public class RecognitionSettings {
	private CurveSmoother.SmoothingType smoothingType;
	private int smoothingIterations;
	private int minRotationAngle;
	private int noiseLevel;
	private int minMatchPercent; // minimum match pattern percent
	private int minTeachPercent; // minimum match pattern percent to save pattern in teach
	private boolean autoTraining;
	
	/**
	 * General preset: noise level 2, one smoothing pass, 22 degree snapping, a match threshold of
	 * 55, and auto-training that stores inputs scoring from 80 up.
	 */
	public static RecognitionSettings getDefaultSettings() {
		return new RecognitionSettings(
				CurveSmoother.SmoothingType.Linear5Points,
				2, 1, 22, 55, 80, true);
	}

	/**
	 * Unlock preset: a stricter match threshold of 70, a teach threshold of 100 and auto-training
	 * turned off, so matches never add patterns.
	 */
	public static RecognitionSettings getLockAppSettings() {
		return new RecognitionSettings(
				CurveSmoother.SmoothingType.Linear5Points,
				2, 1, 22, 70, 100, false);
	}

	/**
	 * Argument order differs from field order: noiseLevel comes before smoothingIterations, and
	 * both presets rely on that order.
	 */
	public RecognitionSettings(CurveSmoother.SmoothingType smoothingType, int noiseLevel, int smoothingIterations, 
			int minRotationAngle, int minMatchPercent, int minTeachPercent, boolean autoTraining) {
		this.smoothingType = smoothingType;
		this.smoothingIterations = smoothingIterations;
		this.minRotationAngle = minRotationAngle;
		this.noiseLevel = noiseLevel;
		this.minMatchPercent = minMatchPercent;
		this.minTeachPercent = minTeachPercent;
		this.autoTraining = autoTraining;				
	}
	
	public CurveSmoother.SmoothingType getSmoothingType() {
		return smoothingType;
	}
	
	public void setSmoothingType(CurveSmoother.SmoothingType newSmoothingType) {
		smoothingType = newSmoothingType;
	}
	
	public int getSmoothingIterations() {
		return smoothingIterations;
	}
	
	public void setSmoothingIterations(int newSmoothingIterations) {
		smoothingIterations = newSmoothingIterations;
	}
	
	/**
	 * Returns minRotationAngle under a shorter name. Recognizer passes it as the snapping limit
	 * for directions.
	 */
	public int getRotationAngle() {
		return minRotationAngle;
	}
	
	public void setRotationAngle(int newRotationAngle) {
		minRotationAngle = newRotationAngle;
	}
	
	public int getNoiseLevel() {
		return noiseLevel;
	}
	
	/**
	 * This value is used as a modulus when thinning points, so zero makes any stroke of three or
	 * more points throw ArithmeticException.
	 */
	public void setNoiseLevel(int newNoiseLevel) {
		noiseLevel = newNoiseLevel;
	}
	
	public int getMinMatchPercent() {
		return minMatchPercent;
	}
	
	public void setMinMatchPercent(int newMinMatchPercent) {
		minMatchPercent = newMinMatchPercent;
	}
	
	public int getMinTeachPercent() {
		return minTeachPercent;
	}
	
	public void setMinTeachPercent(int newMinTeachPercent) {
		minTeachPercent = newMinTeachPercent;
	}
	
	public boolean getAutoTraining() {
		return autoTraining;
	}
	
	public void setAutoTraining(boolean newAutoTraining) {
		autoTraining = newAutoTraining;
	}
}
