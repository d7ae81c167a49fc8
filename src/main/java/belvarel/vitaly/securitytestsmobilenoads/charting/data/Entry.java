package belvarel.vitaly.securitytestsmobilenoads.charting.data;

/**
 * Base type of a chart entry.
 */
public class Entry {
}
