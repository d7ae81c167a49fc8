package belvarel.vitaly.securitytestsmobilenoads.charting.renderer.scatter;

import android.graphics.Canvas;
import android.graphics.Paint;

import belvarel.vitaly.securitytestsmobilenoads.charting.buffer.ScatterBuffer;
import belvarel.vitaly.securitytestsmobilenoads.charting.interfaces.datasets.IScatterDataSet;
import belvarel.vitaly.securitytestsmobilenoads.charting.utils.ViewPortHandler;

/**
 * One implementation draws one scatter shape. The pts buffer already holds pixel coordinates, so
 * implementations draw from it without transforming again. The shape size is passed separately
 * from the data set, and drawing uses the given paint.
 */
public interface ShapeRenderer {

    /**
     * Renders the provided ScatterDataSet with a shape.
     *
     * @param c               Canvas object for drawing the shape
     * @param dataSet         The DataSet to be drawn
     * @param viewPortHandler Contains information about the current state of the view
     * @param pts             buffer containing all coordinates of the scatter entries
     *                        after transformation with
     *                        <code>Transformer.pointValuesToPixels(pts)</code>.
     * @param shapePaint      The Paint object used for drawing the shape.
     */
    void renderShape(
            Canvas c,
            IScatterDataSet dataSet,
            ViewPortHandler viewPortHandler,
            ScatterBuffer pts,
            Paint shapePaint,
            float shapeSize);
}
