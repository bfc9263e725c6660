/*
 * Holds a gesture as two lists of integer codes, vectors and intersections, together with the row
 * ID of its action. The lists are either copied in or parsed from the "vectors:intersections"
 * string of setStrPattern, which getStrPattern writes back. match scores how many codes two
 * patterns share, regardless of order, from 0 to 100.
 */
package com.telsalor.app.core;

import java.util.ArrayList;

/**
 * This class implements a basic gesture pattern described by a list of
 * direction codes (vectors) and a list of intersection codes.
 */
public class GesturePattern {

    /**
     * Stays -1 until a constructor or setActionRowID assigns a row ID.
     */
    private int actionRowID = -1;
    private ArrayList<Integer> vectors = new ArrayList<Integer>();
    private ArrayList<Integer> intersections =  new ArrayList<Integer>();

    public GesturePattern()
    {}

    public GesturePattern(int actID, ArrayList<Integer> vec, ArrayList<Integer> inter) {
        actionRowID = actID;
        // Copies the lists, so later edits by the caller do not change this pattern.
        vectors = new ArrayList<Integer>(vec);
        intersections = new ArrayList<Integer>(inter);
    }

    public void setActionRowID(int _actionRowID) {
        actionRowID = _actionRowID;
    }

    public int getActionRowID() {
        return actionRowID;
    }

    public void setPattern(ArrayList<Integer> vec, ArrayList<Integer> inter) {
        vectors = new ArrayList<Integer>(vec);
        intersections = new ArrayList<Integer>(inter);
    }

    /**
     * Gets the pattern encoded by a String
     * @param _pattern vectors:intersections, each list separated by '_'
     */
    public void setStrPattern(String _pattern) {

        // Both lists are reset first, so a null or colon-free string leaves them empty.
        vectors = new ArrayList<Integer>();
        intersections = new ArrayList<Integer>();

        if((_pattern==null) || !_pattern.contains(":"))
            return;

        //get vectors
        String[] vecP = _pattern.split(":", -1);

        String[] vecP2 = vecP[0].split("_");

        // Empty tokens are skipped; a non-numeric token throws NumberFormatException and keeps the
        // codes parsed before it.
        for(int v=0;v<vecP2.length;v++)
            if(!vecP2[v].isEmpty())
                vectors.add(Integer.valueOf(vecP2[v]));

        //get intersections
        if(vecP.length < 2)
            return;

        vecP2 = vecP[1].split("_");
        for(int v=0;v<vecP2.length;v++)
            if(!vecP2[v].isEmpty())
                intersections.add(Integer.valueOf(vecP2[v]));

    }

    /**
     * Returns a pattern string from a set of vectors/intersections
     * @return
     */
    public String getStrPattern() {

        StringBuilder result = new StringBuilder();

        for (int v=0;v<vectors.size();v++)  {

            if(v!=0)
                result.append('_');

            result.append(vectors.get(v));
        }

        // The colon is always written, so empty lists give ":", which is read back as empty;
        // vectors 1,2 and intersection 3 give "1_2:3".
        result.append(':');

        for (int i=0;i<intersections.size();i++) {

            if(i!=0)
                result.append('_');

            result.append(intersections.get(i));
        }

        return result.toString();

    }

    /**
     * Compares the current pattern to another one, and returns a measure of the similarity
     * @param pattern
     */
    public double match(GesturePattern pattern) {

        if (pattern == null)
            return 0;

        ArrayList<Integer> vec1 = this.vectors;
        ArrayList<Integer> vec2 = pattern.vectors;

        ArrayList<Integer> inter1 = this.intersections;
        ArrayList<Integer> inter2 = pattern.intersections;

        //set base unit length
        int baseUnit = Math.max( vec1.size() + inter1.size(), vec2.size() + inter2.size() );

        double score = 0;

        //for each vector
        int[] vecCount1 = new int[10];
        // Vector codes must lie in 0..9 and intersection codes in 0..999, or these loops throw
        // ArrayIndexOutOfBoundsException.
        for (int v=0;v<vec1.size();v++)
            vecCount1[vec1.get(v)]++;

        int[] vecCount2 = new int[10];
        for (int v=0;v<vec2.size();v++)
            vecCount2[vec2.get(v)]++;

        int[] interCount1 = new int[1000];
        for (int v=0;v<inter1.size();v++)
            interCount1[inter1.get(v)]++;

        int[] interCount2 = new int[1000];
        for (int v=0;v<inter2.size();v++)
            interCount2[inter2.get(v)]++;


        //each shared occurrence adds the same share of 100
        double baseScore = 100.0 / baseUnit;

        // Each code adds min(count1, count2) shares. For example, vectors 1,1,2 with intersection
        // 5 against vectors 1,2,2 give baseUnit 4 and a share of 25; one shared 1 and one shared 2
        // make 50, and identical patterns give 100.
        for (int i=0;i<10;i++) {
            int pat1usage = vecCount1[i];
            int pat2usage = vecCount2[i];
            if (pat1usage == 0 && pat2usage == 0)
                continue;
            if (pat1usage == pat2usage)
                score += pat1usage * baseScore;
            if (pat1usage > pat2usage)
                score += pat2usage * baseScore;
            if (pat2usage > pat1usage)
                score += pat1usage * baseScore;
        }


        for (int i=0;i<1000;i++) {
            int pat1usage = interCount1[i];
            int pat2usage = interCount2[i];
            if (pat1usage == 0 && pat2usage == 0)
                continue;
            if (pat1usage == pat2usage)
                score += pat1usage * baseScore;
            if (pat1usage > pat2usage)
                score += pat2usage * baseScore;
            if (pat2usage > pat1usage)
                score += pat1usage * baseScore;
        }


        return score;
    }





}
