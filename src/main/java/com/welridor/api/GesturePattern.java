/*
 * Describes a gesture as two bags of integer codes, vectors and intersections, linked to an action
 * row ID. setStrPattern and getStrPattern convert to and from the text form "v_v:i_i". match
 * scores how much two patterns share, as a value from 0 to 100. Lists passed in are copied, so
 * later changes to the caller's lists don't reach the pattern.
 */
package com.welridor.api;

import java.util.ArrayList;

public class GesturePattern {

	//private params
	private int actionRowID = -1;
	private ArrayList<Integer> vectors = new ArrayList<Integer>();
	private ArrayList<Integer> intersections = new ArrayList<Integer>();
	
	public GesturePattern() { 
		
	}
	
	public GesturePattern(int actionRowID, ArrayList<Integer> vectors, ArrayList<Integer> intersections) {
		this.actionRowID = actionRowID;
		this.vectors = new ArrayList<Integer>(vectors);
		this.intersections = new ArrayList<Integer>(intersections);
	}
	
	public void setActionRowID(int value) {
		actionRowID = value;
	}
	
	public int getActionRowID() {
		return actionRowID;
	}
	
	public void setPattern(ArrayList<Integer> vectors, ArrayList<Integer> intersections) {
		this.vectors = new ArrayList<Integer>(vectors);
		this.intersections = new ArrayList<Integer>(intersections);
	}
	
	public void setStrPattern(String strPattern) {
		
		vectors			= new ArrayList<Integer>();
		intersections 	= new ArrayList<Integer>();
		
		// Text without ':' leaves both lists empty. The -1 limit keeps a trailing empty part, so
		// "3_4:" still has a second element. Empty tokens are skipped, and a non-numeric token
		// throws NumberFormatException, leaving the lists partly filled.
		if (strPattern == null || !strPattern.contains(":"))
			return;
			
		
		final String[] parts = strPattern.split(":", -1);
		final String[] strVectors = parts[0].split("_");
		
		for (int i = 0; i < strVectors.length; i ++)
			if (!strVectors[i].isEmpty())
				vectors.add(Integer.valueOf(strVectors[i]));

		if (parts.length >= 2) {
			String[] strIntersections = parts[1].split("_");
			
			for (int i = 0; i < strIntersections.length; i ++)
				if (!strIntersections[i].isEmpty())
					intersections.add(Integer.valueOf(strIntersections[i]));
		}
		
	}
	
	public String getStrPattern() {
		
		StringBuilder strPattern = new StringBuilder();
	
		for(int i = 0; i < vectors.size(); i ++) {
			if(i != 0) strPattern.append('_');
			strPattern.append(vectors.get(i));
		}
		// The ':' is written even when both lists are empty, so an empty pattern becomes ":",
		// which parses back to empty lists.
		strPattern.append(':');
		for(int i = 0; i < intersections.size(); i ++) {
			if(i != 0) strPattern.append('_');
			strPattern.append(intersections.get(i));
		}
		
		return strPattern.toString();
	}
	
	//public methods
	public double match(GesturePattern pattern) {
		
		double match;
		
		if(pattern == null)
			return 0.0d;
		
		final ArrayList<Integer> patternOneVectors, patternTwoVectors;
		final ArrayList<Integer> patternOneIntersections, patternTwoIntersections;
		final int patternOneCount, patternTwoCount;
		final int allScoreCount;
		
		
		patternOneVectors 			= this.vectors;
		patternTwoVectors 			= pattern.vectors;
		patternOneIntersections 	= this.intersections;
		patternTwoIntersections 	= pattern.intersections;
		
		patternOneCount = patternOneVectors.size() + patternOneIntersections.size();
		patternTwoCount = patternTwoVectors.size() + patternTwoIntersections.size();
		allScoreCount = Math.max(patternOneCount, patternTwoCount);
	
		
		//vectors
		final int[] patternOneVectorsScores = new int[10];
		// Counts how often each code occurs. Vector codes must lie between 0 and 9 and
		// intersection codes between 0 and 999, or the array index throws.
		for(int i = 0; i < patternOneVectors.size(); i ++) {
			int vector = patternOneVectors.get(i);
			patternOneVectorsScores[vector]++;
		}
		
		final int[] patternTwoVectorsScores = new int[10];
		for(int i = 0; i < patternTwoVectors.size(); i ++) {
			int vector = patternTwoVectors.get(i);
			patternTwoVectorsScores[vector]++;
		}
		
	
		//intersections
		final int[] patternOneIntersectionsScores = new int[1000];
		for(int i = 0; i < patternOneIntersections.size(); i ++) {
			int intersection = patternOneIntersections.get(i);
			patternOneIntersectionsScores[intersection]++;
		}
		
		final int[] patternTwoIntersectionsScores = new int[1000];
		for(int i = 0; i < patternTwoIntersections.size(); i ++) {
			int intersection = patternTwoIntersections.get(i);
			patternTwoIntersectionsScores[intersection]++;
		}
		
		
		//final score
		int one;
		int two;
		match = 0;
		double matchStep;
		
		// Each shared occurrence is worth 100 divided by the larger total count. When both
		// patterns are empty this divides by zero and gives Infinity, but no count is non-zero, so
		// the result stays 0.
		matchStep = 100.0 / allScoreCount;
		
		// Across the three branches, each code adds min(one, two) steps. Example: vectors [1,1,2]
		// with intersections [5], against vectors [1,2,2] with intersections [5,7]. The totals are
		// 4 and 5, so the step is 20; the shared counts are 1+1+1 = 3, giving a score of 60.
		for(int i = 0; i < 10; i ++) {
			one = patternOneVectorsScores[i];
			two = patternTwoVectorsScores[i];
	
			if( ! (one == 0 && two == 0) ) {
				if(one == two) match += (one * matchStep);
				
				if(one > two) match += (two * matchStep);
				if(two > one) match += (one * matchStep);
			}
		}
	
		for(int i = 0; i < 1000; i ++) {
			one = patternOneIntersectionsScores[i];
			two = patternTwoIntersectionsScores[i];
			
			if( ! (one == 0 && two == 0) ) {
				if(one == two) match += (one * matchStep);
				
				if(one > two) match += (two * matchStep);
				if(two > one) match += (one * matchStep);
			}
		}
		

		return match;
	}
	
}
