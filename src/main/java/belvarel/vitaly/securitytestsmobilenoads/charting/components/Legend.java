package belvarel.vitaly.securitytestsmobilenoads.charting.components;

/**
 * The legend of a chart: a coloured square and the name of each entry. It is drawn once it has a
 * position.
 */
public class Legend {

    public enum LegendPosition {
        LEFT_OF_CHART
    }

    private LegendPosition mPosition;

    public LegendPosition getPosition() {
        return mPosition;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }
}
