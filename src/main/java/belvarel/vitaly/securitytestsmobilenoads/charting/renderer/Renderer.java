package belvarel.vitaly.securitytestsmobilenoads.charting.renderer;

import belvarel.vitaly.securitytestsmobilenoads.charting.utils.ViewPortHandler;

/**
 * Baseclass of all Renderers.
 *
 */
public abstract class Renderer {

    /**
     * the component that handles the drawing area of the chart and it's offsets
     */
    protected ViewPortHandler mViewPortHandler;

    /**
     * Keeps a reference to the given handler, not a copy, so subclasses always read its current
     * drawing bounds.
     */
    public Renderer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }
}
