// Stand-in for MPAndroidChart's pie data set: the slices with their colours and value text style.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private List<Integer> colors, valueTextColors;
    private float valueTextSize;

    /**
     * The label is ignored in this stub, while MPAndroidChart keeps it as the data set's label.
     */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public List<PieEntry> getEntries() { return entries; }

    public List<Integer> getColors() { return colors; }

    public void setColors(List<Integer> colors) { this.colors = colors; }

    public List<Integer> getValueTextColors() { return valueTextColors; }

    public void setValueTextColors(List<Integer> colors) { valueTextColors = colors; }

    public float getValueTextSize() { return valueTextSize; }

    public void setValueTextSize(float size) { valueTextSize = size; }
}
