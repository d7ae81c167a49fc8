package belvarel.vitaly.securitytestsmobilenoads.charting.formatter;

import java.text.DecimalFormat;

/**
 * Formats a value that already is a percentage: the value followed by " %", e.g. 75 -> "75 %".
 */
public class PercentFormatter {
    private final DecimalFormat mFormat = new DecimalFormat("0.#");

    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }
}
