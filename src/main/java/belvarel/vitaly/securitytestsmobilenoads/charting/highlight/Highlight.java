package belvarel.vitaly.securitytestsmobilenoads.charting.highlight;

/**
 * A selected value of a chart (named by OnChartValueSelectedListener).
 */
public class Highlight {
}
