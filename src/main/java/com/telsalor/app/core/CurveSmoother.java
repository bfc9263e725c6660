package com.telsalor.app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to smooth a series of touch points.
 * Smoothed points are built as new coordinates, rather than modifying the original ones.
 */
public final class CurveSmoother {

    /**
     * None, and any other unhandled value, makes Smooth return the input list itself.
     */
    public static enum SmoothingType {
        Linear3Points,
        Linear5Points,
        None,
    }


    /**
     * Smooth a list of points, passed directly as PointF objects.
     * @param points points to smooth
     * @param type smoothing method
     * @return List of new points, or the original list if there are too few points or no smoothing is chosen.
     */
    static List<PointF> Smooth(List<PointF> points, SmoothingType type)
    {
        if(points==null || type==null)
            throw new IllegalArgumentException();

        // The switch has no default, so None falls through and returns the same list object, not a
        // copy.
        switch(type) {
            case Linear3Points:
                return Linear3PSmoothing(points);
            case Linear5Points:
                return Linear5PSmoothing(points);
        }

        return points;
    }




    private static List<PointF> Linear3PSmoothing(List<PointF> points)
    {
        // Fewer than 3 points are returned as the same list. Otherwise every output point is a new
        // PointF and the input is left untouched.
        if(points.size()<3)// if there aren't any interpolant points
            return points;

        List<PointF> newcoords = new ArrayList<PointF>();

        for (int i=0;i<points.size();i++) {

            float tempY=0.0f, tempX=0.0f;

            //First point
            if (i==0) {
                //weight leading point
                tempY= (5*points.get(i).getY()+2*points.get(i+1).getY()-points.get(i+2).getY())/6;
                // Weights 5, 2 and -1 sum to 6, so a straight run keeps its endpoint. For example,
                // y values 0, 3, 6 give (0+6-6)/6 = 0.
                tempX= (5*points.get(i).getX()+2*points.get(i+1).getX()-points.get(i+2).getX())/6;
            }

            //Interpolate middle points
            if ((i!=0) && (i!=points.size()-1)) {
                // Plain mean of the point and its two neighbours.
                tempY=(points.get(i-1).getY()+points.get(i).getY()+points.get(i+1).getY())/3;
                tempX=(points.get(i-1).getX()+points.get(i).getX()+points.get(i+1).getX())/3;
            }

            //Last point
            if (i==points.size()-1) {
                // Mirror of the first-point formula, reading backwards from the end.
                tempY=(5*points.get(i).getY()+2*points.get(i-1).getY()-points.get(i-2).getY())/6;
                tempX=(5*points.get(i).getX()+2*points.get(i-1).getX()-points.get(i-2).getX())/6;
            }

            newcoords.add(new PointF(tempX, tempY));
        }

        return newcoords;
    }


    private static List<PointF> Linear5PSmoothing(List<PointF> points)
    {

        // Fewer than 5 points are returned as the same list. With exactly 5, index 2 is the only
        // middle point, and the end formulas reach index 0 and index 4.
        if(points.size()<5)// if there aren't any interpolant points
            return points;

        List<PointF> newcoords = new ArrayList<PointF>();

        for (int i=0;i<points.size();i++) {

            float tempY=0.0f, tempX=0.0f;

            //first point
            if (i==0) {
                //weight leading point heavily
                tempY= (3*points.get(i).getY()+2*points.get(i+1).getY()+points.get(i+2).getY()-points.get(i+4).getY())/5;
                // Weights 3, 2, 1 and -1 sum to 5 and preserve a straight run. For example, y
                // values 0..4 give (0+2+2-4)/5 = 0.
                tempX= (3*points.get(i).getX()+2*points.get(i+1).getX()+points.get(i+2).getX()-points.get(i+4).getX())/5;
            }

            //Second point
            if (i==1) {
                //weight first point
                tempY= (4*points.get(i-1).getY()+3*points.get(i).getY()+2*points.get(i+1).getY()+points.get(i+2).getY())/10;
                // Weights 4, 3, 2 and 1 sum to 10. The middle branch needs i>1, so it never
                // overwrites this result.
                tempX= (4*points.get(i-1).getX()+3*points.get(i).getX()+2*points.get(i+1).getX()+points.get(i+2).getX())/10;
            }

            //Interpolate middle points
            if ((i>1) && (i<points.size()-2)) {
                // Mean of a five-point window centred on i.
                tempY=(points.get(i-2).getY()+points.get(i-1).getY()+points.get(i).getY()+points.get(i+1).getY()+points.get(i+2).getY())/5;
                tempX=(points.get(i-2).getX()+points.get(i-1).getX()+points.get(i).getX()+points.get(i+1).getX()+points.get(i+2).getX())/5;
            }

            //Second to last point
            if (i==points.size()-2) {
                //weight last point
                tempY= (points.get(i-2).getY()+2*points.get(i-1).getY()+3*points.get(i).getY()+4*points.get(i+1).getY())/10;
                tempX= (points.get(i-2).getX()+2*points.get(i-1).getX()+3*points.get(i).getX()+4*points.get(i+1).getX())/10;
            }

            //Last point
            if (i==points.size()-1) {
                //weight last point
                tempY=(3*points.get(i).getY()+2*points.get(i-1).getY()+points.get(i-2).getY()-points.get(i-4).getY())/5;
                tempX=(3*points.get(i).getX()+2*points.get(i-1).getX()+points.get(i-2).getX()-points.get(i-4).getX())/5;
            }

            newcoords.add(new PointF(tempX, tempY));
        }

        return newcoords;
    }




}
