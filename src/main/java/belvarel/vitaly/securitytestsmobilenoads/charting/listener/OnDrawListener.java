/*
 * Callback contract for drawing on a chart: one hook receives a whole DataSet, and two receive a
 * single Entry.
 */
package belvarel.vitaly.securitytestsmobilenoads.charting.listener;

import belvarel.vitaly.securitytestsmobilenoads.charting.data.DataSet;
import belvarel.vitaly.securitytestsmobilenoads.charting.data.Entry;

public interface OnDrawListener {

    public void onDrawFinished(DataSet<?> dataSet);

    public void onEntryAdded(Entry entry);

    public void onEntryMoved(Entry entry);
}
