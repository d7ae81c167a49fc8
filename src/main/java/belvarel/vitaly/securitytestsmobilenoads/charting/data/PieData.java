package belvarel.vitaly.securitytestsmobilenoads.charting.data;

/**
 * The data of a pie chart: one data set.
 */
public class PieData {
    private final PieDataSet mDataSet;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }
}
