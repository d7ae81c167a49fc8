/*
 * Draws a pie chart with a hole entirely in onDraw, from the PieData, Legend and text settings
 * passed through the setters; between frames only the reused Paint, TextPaint and RectF persist.
 * Each frame is drawn in this order: the description reserves a line at the bottom, the legend
 * takes a column on the left, then come the slices, the white borders, the white hole, the value
 * labels and the centre text, so each layer covers the earlier ones. The setters do not call
 * invalidate, so a change shows only at the next redraw.
 */
package belvarel.vitaly.securitytestsmobilenoads.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import belvarel.vitaly.securitytestsmobilenoads.charting.components.Legend;
import belvarel.vitaly.securitytestsmobilenoads.charting.data.PieData;
import belvarel.vitaly.securitytestsmobilenoads.charting.data.PieDataSet;
import belvarel.vitaly.securitytestsmobilenoads.charting.data.PieEntry;

/**
 * A pie chart with a hole: the slices in their colours from the top clockwise, each value through
 * the data set's formatter, the centre text in the hole, the legend left of the chart and the
 * description at the bottom right. Slices share the sum of the values; when it is zero no slice
 * and no value is drawn. Without data only the no-data text is drawn. Text sizes are in dp.
 */
public class PieChart extends View {
    /**
     * When this is null, only the no-data text is drawn.
     */
    private PieData mData;
    private boolean mDrawEntryLabels = true;
    private String mNoDataText = "";
    private String mCenterText;
    private String mDescription;
    /**
     * Stored in dp and multiplied by the display density when drawn.
     */
    private float mDescriptionTextSize = 8f;
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused bounds of the pie, set on each draw to the square around the centre.
     */
    private final RectF mOval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        mData = data;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setCenterText(String text) {
        mCenterText = text;
    }

    public void setDescription(String text) {
        mDescription = text;
    }

    public void setDescriptionTextSize(float size) {
        mDescriptionTextSize = size;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * The chart takes no gestures, so there is nothing to turn on or off.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawing area is inset 4 dp on each side; every later size is dp times density.
        float dp = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + 4 * dp;
        float top = getPaddingTop() + 4 * dp;
        float right = getWidth() - getPaddingRight() - 4 * dp;
        float bottom = getHeight() - getPaddingBottom() - 4 * dp;
        mTextPaint.setColor(Color.DKGRAY);
        // An empty entry list is treated the same as missing data.
        if (mData == null || mData.getDataSet().getEntries().isEmpty()) {
            mTextPaint.setTextSize(12 * dp);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, (left + right) / 2, (top + bottom) / 2, mTextPaint);
            return;
        }
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getEntries();
        List<Integer> colors = set.getColors();

        if (mDescription != null) {
            mTextPaint.setTextSize(mDescriptionTextSize * dp);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            // The baseline is raised by the descent so the text ends on the inset edge; one font
            // line is then cut from the bottom of the area.
            canvas.drawText(mDescription, right, bottom - mTextPaint.descent(), mTextPaint);
            bottom -= mTextPaint.getFontSpacing();
        }

        // Only LEFT_OF_CHART draws a legend; a null position draws none.
        if (mLegend.getPosition() == Legend.LegendPosition.LEFT_OF_CHART) {
            mTextPaint.setTextSize(11 * dp);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            float form = 8 * dp;
            float line = 2 * form;
            float width = 0;
            for (PieEntry e : entries) {
                width = Math.max(width, mTextPaint.measureText(e.getLabel()));
            }
            // Rows are 2 form high and centred vertically. For example, at density 2 form is 16 px
            // and a row 32 px, so 3 entries take 96 px.
            float y = (top + bottom - line * entries.size()) / 2;
            for (int i = 0; i < entries.size(); i++, y += line) {
                // Entry i uses colours[i % size], so the colour list must not be empty.
                mPaint.setColor(colors.get(i % colors.size()));
                canvas.drawRect(left, y + form / 2, left + form, y + form * 3 / 2, mPaint);
                // Shifting the baseline by half of ascent plus descent centres the label on the
                // middle of the square.
                canvas.drawText(entries.get(i).getLabel(), left + form * 3 / 2, y + form - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
            }
            // The pie starts after the widest label plus 3 form: the square, a half-form gap
            // before the text and 1.5 form after it.
            left += width + form * 3;
        }

        // The radius fits the smaller side, so a wide view leaves space on both sides of the pie.
        float radius = Math.min(right - left, bottom - top) / 2;
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        float total = 0;
        for (PieEntry e : entries) {
            total += e.getValue();
        }
        // With a total of zero or less, no slice and no value is drawn, and nothing is divided by
        // zero.
        if (total > 0) {
            mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // Android measures angles clockwise from three o'clock, so 270 is the top. For values
            // 25 and 75, the first slice sweeps 90° from 270 and the second 270° from 360.
            float angle = 270;
            for (int i = 0; i < entries.size(); i++) {
                float sweep = entries.get(i).getValue() / total * 360;
                mPaint.setColor(colors.get(i % colors.size()));
                canvas.drawArc(mOval, angle, sweep, true, mPaint);
                angle += sweep;
            }
            // the slice space: a white line at each border between two slices
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(set.getSliceSpace() * dp);
            angle = 270;
            for (PieEntry e : entries) {
                // A zero slice draws no border of its own, and a slice that is the whole pie has
                // no border at all.
                if (e.getValue() > 0 && e.getValue() < total) {
                    double rad = Math.toRadians(angle);
                    canvas.drawLine(cx, cy, cx + radius * (float) Math.cos(rad), cy + radius * (float) Math.sin(rad), mPaint);
                }
                angle += e.getValue() / total * 360;
            }
        }

        mPaint.setColor(Color.WHITE);
        // The hole's radius is half the pie's, and it is drawn after the borders so they stop at
        // its edge.
        canvas.drawCircle(cx, cy, radius / 2, mPaint);

        if (total > 0) {
            mTextPaint.setTextSize(set.getValueTextSize() * dp);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(set.getValueTextColor());
            float angle = 270;
            for (PieEntry e : entries) {
                float sweep = e.getValue() / total * 360;
                if (e.getValue() > 0) {
                    double rad = Math.toRadians(angle + sweep / 2);
                    // Labels sit at 0.75 of the radius, midway across the ring between the hole
                    // (0.5) and the edge.
                    float x = cx + radius * 0.75f * (float) Math.cos(rad);
                    float y = cy + radius * 0.75f * (float) Math.sin(rad);
                    // The data set's formatter must be set. It only appends " %", so the values
                    // should already be percentages.
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getValue()), x, y, mTextPaint);
                    if (mDrawEntryLabels) {
                        canvas.drawText(e.getLabel(), x, y + mTextPaint.getFontSpacing(), mTextPaint);
                    }
                }
                angle += sweep;
            }
        }

        if (mCenterText != null) {
            mTextPaint.setTextSize(12 * dp);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            mTextPaint.setColor(Color.BLACK);
            // A width of 0.9 radius fits across the hole, whose diameter equals the radius;
            // Math.max keeps a tiny view from giving a negative width.
            int width = Math.max(0, (int) (radius * 0.9f));
            StaticLayout layout = new StaticLayout(mCenterText, mTextPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            // save and restore keep the translation from affecting anything drawn after the
            // layout.
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
