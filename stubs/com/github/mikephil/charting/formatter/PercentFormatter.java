// Stand-in for MPAndroidChart's percent label format.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.util.Locale;

public class PercentFormatter {
    /**
     * The chart is ignored here; MPAndroidChart uses it to choose the pie label format.
     */
    public PercentFormatter(PieChart chart) {}

    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
