package com.telsalor.app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * This class describes a gesture action
 * A gesture action consists of a row ID, a type ID, a string value, and an image
 */
public class GestureAction {

    /* Used internally for char concatenation and parsing (from/to string) */
    private static final char IMAGE_POINTS_SEPARATOR = ';';
    /**
     * These characters define the stored string format. Changing one means strings written with
     * the old character no longer parse into the same lines.
     */
    private static final char IMAGE_POINT_SEPARATOR = ':';
    private static final char IMAGE_LINE_SEPARATOR = '_';

    private int rowID;
    private int typeID;
    private String value;
    private List<List<PointF> > gestureImage;

    /**
     * Creates a gesture action object
     * @param _rowID        ID of the gesture action object (in the db)
     * @param _typeID       Type ID
     * @param _value        Value of the operation
     * @param _gestureImage Gesture image in format: List(line) (lines are not joined points in the gesture)
     *                                                 List(points) (points inside aline, which are joined, to be smooth)
     */
    public GestureAction(int _rowID, int _typeID, String _value, List<List<PointF> > _gestureImage) {
        rowID = _rowID;
        typeID = _typeID;
        // A null value becomes an empty string here, but setValue(null) stores null.
        value = _value!=null ? _value : "";
        // A null image becomes an empty list here, while setGestureImage(List) stores null as
        // given.
        gestureImage = _gestureImage!=null ? _gestureImage : new ArrayList<List<PointF> >();
    }

    /**
     * Creates a gesture action object
     * Sets the gesture image from a String formatted gesture image.
     * @param _rowID
     * @param _typeID
     * @param _value
     * @param _gestureImageStr
     */
    public GestureAction(int _rowID, int _typeID, String _value, String _gestureImageStr) {
        rowID = _rowID;
        typeID = _typeID;
        value = _value!=null ? _value : "";
        setGestureImage(_gestureImageStr);
    }

    /**
     * Leaves value and gestureImage null. getGestureImageStr returns "" for a null image.
     */
    public GestureAction() {

    }

    public void setRowID(int _rowID)    {
        rowID = _rowID;
    }

    public int getRowID()   {
        return rowID;
    }

    public void setTypeID(int _typeID) {
        typeID = _typeID;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setValue(String _value) {
        value = _value;
    }

    public String getValue()    {
        return value;
    }

    public void setGestureImage(List<List<PointF> > _gestureImage)  {
        gestureImage = _gestureImage;
    }

    public List<List<PointF> > getGestureImage()  {
        return gestureImage;
    }

    /**
     * Format:
     * x1:y1;x2:y2_x3:y3;x4:y4 => multiple lines with different separators for lines and points
     * Points that cannot be parsed are skipped.
     */
    public void setGestureImage(String gestureImageStr)
    {
        // A fresh list is started first, so null, empty or unparsable input leaves an empty image,
        // never the previous one.
        gestureImage = new ArrayList<List<PointF> >();
        if((gestureImageStr==null) || ("".equals(gestureImageStr)))
            return;

        //single line
        String[] lines = new String[]{gestureImageStr};
        // Split removes trailing empty pieces but keeps leading ones. For example, "_1:2" yields
        // an empty first line followed by a line with one point.
        if(gestureImageStr.indexOf(IMAGE_LINE_SEPARATOR)!=-1)
            lines = gestureImageStr.split(String.valueOf(IMAGE_LINE_SEPARATOR));

        for(String line : lines) {

            List<PointF> newLine = new ArrayList<PointF>();

            //single point
            String[] points = new String[]{line};
            if(line.indexOf(IMAGE_POINTS_SEPARATOR)!=-1)
                points = line.split(String.valueOf(IMAGE_POINTS_SEPARATOR));

            for(String point : points) {
                try {
                    //x:y
                    final float x = Float.valueOf(point.split(String.valueOf(IMAGE_POINT_SEPARATOR))[0]);
                    final float y = Float.valueOf(point.split(String.valueOf(IMAGE_POINT_SEPARATOR))[1]);
                    newLine.add(new PointF(x, y));
                }
                catch(Exception e) {}
            }

            // A line is added even when none of its points parsed.
            gestureImage.add(newLine);

        }
    }

    /**
     * Returns a string formatted gesture image from a list<list<point> > image,
     * in the format read by setGestureImage(String)
     */
    public String getGestureImageStr()
    {
        if(gestureImage==null)
            return "";

        StringBuilder gestureImageStr = new StringBuilder();

        for(int l=0;l<gestureImage.size();l++) {

            List<PointF> line = gestureImage.get(l);

            if(line==null)
                continue;

            //separator
            if(l>0 && gestureImageStr.length()!=0 && gestureImageStr.charAt(gestureImageStr.length()-1)!=IMAGE_LINE_SEPARATOR)
                gestureImageStr.append(IMAGE_LINE_SEPARATOR);

            for(int p=0;p<line.size();p++) {

                PointF point = line.get(p);

                if(point!=null) {

                    //separator
                    if(p>0 && gestureImageStr.length()!=0 && gestureImageStr.charAt(gestureImageStr.length()-1)!=IMAGE_POINTS_SEPARATOR)
                        gestureImageStr.append(IMAGE_POINTS_SEPARATOR);

                    // Written with Float.toString, which Float.valueOf reads back, including
                    // exponent forms such as 1.0E-5.
                    gestureImageStr.append(point.getX());
                    gestureImageStr.append(IMAGE_POINT_SEPARATOR);
                    gestureImageStr.append(point.getY());

                }

            }
        }

        return gestureImageStr.toString();
    }


    /**
     * Simplifies a gesture image and scales it to fit a square area
     * @param gestureImage gesture image to simplify
     * @param simplifiedDim target size of the allocated area to fit the gesture (both width and height)
     * @return the scaled gesture image
     */
    public static List<List<PointF> > createPreviewImage(List<List<PointF> > gestureImage, int simplifiedDim) {

        //search for maximum boundaries
        float minX=Integer.MAX_VALUE, maxX=-Integer.MAX_VALUE, minY=Integer.MAX_VALUE, maxY=-Integer.MAX_VALUE;
        // Lines and points must be non-null here, unlike in getGestureImageStr. An empty image
        // returns an empty list.
        for(int l=0;l<gestureImage.size();l++) {

            List<PointF> line = gestureImage.get(l);

            for(int p=0;p<line.size();p++) {

                PointF point = line.get(p);
                minX=Math.min(minX, point.getX());
                minY=Math.min(minY, point.getY());
                maxX=Math.max(maxX, point.getX());
                maxY=Math.max(maxY, point.getY());

            }
        }

        float vectorX = maxX - minX;
        float vectorY = maxY - minY;

        //remove points when the gesture is bigger than the target area
        if (vectorX > simplifiedDim || vectorY > simplifiedDim)  {
            //reduce size
            gestureImage = removePoints( gestureImage, Math.max( (int) Math.max(vectorX, vectorY) / simplifiedDim / 2 , 2 ) );
        }

        //create new image
        List<List<PointF> > simpleGestureImage = new ArrayList<List<PointF> >();

        //add margin of 0.15 simplifiedDim
        float margin = 0.15f * simplifiedDim;

        //center the shorter side and scale both sides by the longer one
        float offsetX=0, offsetY=0;
        // Both spans become the longer one, and the shorter axis is shifted by half the
        // difference. For example, a 200x100 gesture has each y shifted by 50, then both axes are
        // scaled by 200, so the aspect ratio is kept.
        if (vectorX > vectorY)  {
            offsetY = vectorX - vectorY;
            vectorY = vectorX;
        }
        else if (vectorY > vectorX) {
            offsetX = vectorY - vectorX;
            vectorX = vectorY;
        }

        for (int l=0;l<gestureImage.size();l++) {

            List<PointF> line = gestureImage.get(l);
            simpleGestureImage.add(new ArrayList<PointF>());

            for(int p=0;p<line.size();p++) {

                PointF point = line.get(p);
                float x = point.getX() - minX + offsetX / 2;
                float y = point.getY() - minY + offsetY / 2;

                // Maps 0..vectorX onto margin..dim-margin. After squaring, both spans are zero
                // only when every point is identical.
                if (vectorX > 0)
                    x = margin +  x * (simplifiedDim-2f*margin) / vectorX;
                else
                    //if there's just a point
                    x = simplifiedDim/2;

                if (vectorY > 0)
                    y = margin +  y * (simplifiedDim-2f*margin) / vectorY;
                else
                    y = simplifiedDim/2;

                PointF newPoint = new PointF(x, y);
                simpleGestureImage.get(l).add(newPoint);

            }
        }

        return simpleGestureImage;
    }

    /**
     * Keeps the first point, the last point, and every index that is a multiple of frequency, as
     * copies in new lists. frequency must be nonzero.
     */
    private static List<List<PointF> > removePoints(List<List<PointF> > gestureImage, int frequency) {

        List<List<PointF> > removeVersion = new ArrayList<List<PointF> >();
        int l=0;

        for(List<PointF> line : gestureImage)  {

            removeVersion.add(new ArrayList<PointF>());

            for(int p=0;p<line.size();p++) {

                //always add the first or last points
                if (p == 0 || p == line.size() - 1)
                    removeVersion.get(l).add(new PointF(line.get(p).getX(), line.get(p).getY()));
                else {
                    if (p % frequency == 0)
                        removeVersion.get(l).add(new PointF(line.get(p).getX(), line.get(p).getY()));
                }
            }

            l++;

        }

        return removeVersion;

    }

}
