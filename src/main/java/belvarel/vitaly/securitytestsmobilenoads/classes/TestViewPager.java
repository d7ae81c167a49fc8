/*
 * Lets swiping of a ViewPager be turned off. When pagingEnabled is false, both touch handlers
 * return false before ViewPager sees the event, while setCurrentItem still changes pages.
 */
package belvarel.vitaly.securitytestsmobilenoads.classes;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The test pager: swiping can be turned off, while setCurrentItem still moves pages.
 */
public class TestViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public TestViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Refusing interception as well lets the pager's children still receive their touches.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
