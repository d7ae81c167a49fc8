package belvarel.vitaly.securitytestsmobilenoads.charting.interfaces.datasets;

/**
 * A scatter data set (named by ShapeRenderer).
 */
public interface IScatterDataSet {
}
