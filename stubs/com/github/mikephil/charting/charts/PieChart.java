// Stand-in for MPAndroidChart's pie chart (a renderer): it keeps the data it is given and draws plain slices,
// the hole and the value labels, or the no-data text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept only so the app can set them up; onDraw never draws the description or the legend,
     * which MPAndroidChart does.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    /**
     * Empty by default, so with no data nothing shows; MPAndroidChart shows "No chart data
     * available." instead.
     */
    private String noDataText = "";
    private int noDataTextColor = Color.BLACK;
    private boolean usePercentValues;
    /**
     * The transparent circle radius is stored but never drawn, unlike in MPAndroidChart; only the
     * hole is painted.
     */
    private float holeRadius = 50f, transparentCircleRadius = 55f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) { noDataText = text; }

    public void setNoDataTextColor(int color) { noDataTextColor = color; }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public float getHoleRadius() { return holeRadius; }

    public void setHoleRadius(float percent) { holeRadius = percent; }

    public float getTransparentCircleRadius() { return transparentCircleRadius; }

    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }

    public PieData getData() { return data; }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        if (data == null) {
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, cx, cy, paint);
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0, angle = -90;
        for (PieEntry e : entries) total += e.getValue();
        // A zero or negative total draws nothing, not even the no-data text.
        if (total <= 0) return;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / total * 360;
            paint.setColor(set.getColors() == null ? Color.GRAY : set.getColors().get(i % set.getColors().size()));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r * holeRadius / 100, paint);
        if (!data.isDrawValues()) return;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(set.getValueTextSize() * getResources().getDisplayMetrics().density);
        angle = -90;
        float labelR = r * (1 + holeRadius / 100) / 2;
        for (int i = 0; i < entries.size(); i++) {
            float v = entries.get(i).getValue(), mid = (float) Math.toRadians(angle + v / total * 180);
            float shown = usePercentValues ? v / total * 100 : v;
            paint.setColor(set.getValueTextColors() == null ? Color.WHITE : set.getValueTextColors().get(i % set.getValueTextColors().size()));
            canvas.drawText(data.getValueFormatter() == null ? String.valueOf(shown) : data.getValueFormatter().getFormattedValue(shown),
                    cx + labelR * (float) Math.cos(mid), cy + labelR * (float) Math.sin(mid), paint);
            angle += v / total * 360;
        }
    }
}
