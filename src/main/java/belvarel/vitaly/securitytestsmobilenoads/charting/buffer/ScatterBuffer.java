package belvarel.vitaly.securitytestsmobilenoads.charting.buffer;

/**
 * Pixel coordinates of scatter entries (named by ShapeRenderer).
 */
public class ScatterBuffer {
}
