package belvarel.vitaly.securitytestsmobilenoads.charting.listener;

/**
 * Holds the gesture type that OnChartGestureListener names; the charts here take no gestures.
 */
public abstract class ChartTouchListener {

    public enum ChartGesture {
    }
}
