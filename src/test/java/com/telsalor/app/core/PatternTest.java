/*
 * Unit tests of gesture pattern strings that round-trip when a list is empty, and of five-point
 * smoothing at the ends of a line.
 */
package com.telsalor.app.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatternTest {

    @Test
    public void patternStringRoundTripsWhenAListIsEmpty() {
        // The first list is empty and the second holds one value, so the string has nothing before
        // the colon.
        GesturePattern onlyIntersections = new GesturePattern(1, new ArrayList<Integer>(), new ArrayList<Integer>(Arrays.asList(452)));
        GesturePattern parsed = new GesturePattern();
        parsed.setStrPattern(onlyIntersections.getStrPattern());
        assertEquals(":452", parsed.getStrPattern());

        // A default pattern serializes as a lone colon and parses back to the same string.
        parsed.setStrPattern(new GesturePattern().getStrPattern());
        assertEquals(":", parsed.getStrPattern());
    }

    @Test
    public void fivePointSmoothingKeepsTheEndsOfAStraightLine() {
        List<PointF> line = new ArrayList<PointF>();
        // Six points on one straight line, from (0, 0) to (50, 25); smoothing must leave both end
        // points in place.
        for (int i = 0; i < 6; i++) {
            line.add(new PointF(10 * i, 5 * i));
        }
        List<PointF> smoothed = CurveSmoother.Smooth(line, CurveSmoother.SmoothingType.Linear5Points);
        assertEquals(0, smoothed.get(0).getX(), 0.001);
        assertEquals(50, smoothed.get(5).getX(), 0.001);
        assertEquals(25, smoothed.get(5).getY(), 0.001);
    }
}
