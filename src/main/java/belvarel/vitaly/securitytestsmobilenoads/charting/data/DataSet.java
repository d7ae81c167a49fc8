package belvarel.vitaly.securitytestsmobilenoads.charting.data;

/**
 * Base type of a set of entries of one type.
 */
public abstract class DataSet<T extends Entry> {
}
