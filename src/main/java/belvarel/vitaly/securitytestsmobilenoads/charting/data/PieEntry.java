package belvarel.vitaly.securitytestsmobilenoads.charting.data;

/**
 * One slice: its value and its name (shown in the legend).
 */
public class PieEntry extends Entry {
    private final float mValue;
    private final String mLabel;

    public PieEntry(float value, String label) {
        mValue = value;
        mLabel = label;
    }

    public float getValue() {
        return mValue;
    }

    public String getLabel() {
        return mLabel;
    }
}
