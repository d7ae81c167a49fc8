package belvarel.vitaly.securitytestsmobilenoads.charting.listener;

import belvarel.vitaly.securitytestsmobilenoads.charting.data.Entry;
import belvarel.vitaly.securitytestsmobilenoads.charting.highlight.Highlight;

/**
 * Listener for callbacks when selecting values inside the chart by
 * touch-gesture.
 *
 */
public interface OnChartValueSelectedListener {

    /**
     * Callback that is invoked when a value of the chart has been selected.
     * Note that this callback gets called on EVERY selection.
     *
     * @param e
     * @param h
     */
    public void onValueSelected(Entry e, Highlight h);

    /**
     * Callback that is called when nothing is selected via touch-selection.
     */
    public void onNothingSelected();
}
