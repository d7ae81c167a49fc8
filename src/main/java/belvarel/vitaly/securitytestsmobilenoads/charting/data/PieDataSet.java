package belvarel.vitaly.securitytestsmobilenoads.charting.data;

import java.util.List;

import belvarel.vitaly.securitytestsmobilenoads.charting.formatter.PercentFormatter;

/**
 * The slices of a pie chart and how they are drawn: slice i takes colour i (the colours repeat
 * when there are fewer), the sizes are in dp, the values are shown through the formatter.
 */
public class PieDataSet extends DataSet<PieEntry> {
    private final List<PieEntry> mEntries;
    private List<Integer> mColors;
    private float mValueTextSize;
    private int mValueTextColor;
    private float mSliceSpace;
    private PercentFormatter mValueFormatter;

    /**
     * @param label the name of the whole set; the legend names the entries, so it is not shown
     */
    public PieDataSet(List<PieEntry> entries, String label) {
        mEntries = entries;
    }

    public List<PieEntry> getEntries() {
        return mEntries;
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    public void setSliceSpace(float space) {
        mSliceSpace = space;
    }

    public PercentFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        mValueFormatter = formatter;
    }
}
