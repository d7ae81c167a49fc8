package belvarel.vitaly.securitytestsmobilenoads.charting.utils;

/**
 * The drawing area of a chart (named by the renderers).
 */
public class ViewPortHandler {
}
