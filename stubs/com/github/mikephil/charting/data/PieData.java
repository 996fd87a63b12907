// Stand-in for MPAndroidChart's pie data.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {
    private final PieDataSet dataSet;
    private boolean drawValues = true;
    private PercentFormatter formatter;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() { return dataSet; }

    public boolean isDrawValues() { return drawValues; }

    /**
     * The flag is only kept here and never reaches the data set, unlike MPAndroidChart, which sets
     * it on each data set.
     */
    public void setDrawValues(boolean drawValues) { this.drawValues = drawValues; }

    public PercentFormatter getValueFormatter() { return formatter; }

    public void setValueFormatter(PercentFormatter formatter) { this.formatter = formatter; }
}
