/*
 * Gesture listener that tells the view every touch went unhandled.
 */
package belvarel.vitaly.securitytestsmobilenoads.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touchlistener that does not consume any touch events.
 */
public class OnDrawLineChartTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves each event to the view's own handling, and no gesture detection
        // runs in this method.
        return false;
    }
}
