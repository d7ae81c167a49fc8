package belvarel.vitaly.securitytestsmobilenoads.charting.utils;

/**
 * Contains all position related information for the chart view.
 *
 *
 */
public class HorizontalViewPortHandler extends ViewPortHandler {

}
