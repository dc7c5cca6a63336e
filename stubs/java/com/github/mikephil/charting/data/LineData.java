// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting.data), which no registry serves: the data
// sets of one chart and their value ranges.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> mDataSets;

    public LineData(LineDataSet... dataSets) {
        // Arrays.asList keeps the array's fixed size; the library copies the data sets into a
        // growable ArrayList.
        mDataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }

    public LineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : mDataSets) {
            count += set.getValues().size();
        }
        return count;
    }

    /** {xMin, xMax, yMin, yMax} over all entries; only meaningful when there are entries. */
    public float[] getRanges() {
        float[] r = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (LineDataSet set : mDataSets) {
            for (Entry e : set.getValues()) {
                r[0] = Math.min(r[0], e.getX());
                r[1] = Math.max(r[1], e.getX());
                r[2] = Math.min(r[2], e.getY());
                r[3] = Math.max(r[3], e.getY());
            }
        }
        return r;
    }
}
