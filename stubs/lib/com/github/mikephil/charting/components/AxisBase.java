// Stand-in for MPAndroidChart's AxisBase (the library is not served): keeps the axis settings set on it.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private int labelCount = 6;
    private int gridColor = 0xFF808080;
    private int axisLineColor = 0xFF808080;
    private IAxisValueFormatter valueFormatter;
    private float granularity = 1f;
    private float spaceMin = 0f;
    private float spaceMax = 0f;

    public void setDrawGridLines(boolean enabled) { this.drawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawAxisLine(boolean enabled) { this.drawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawLabels(boolean enabled) { this.drawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public int getLabelCount() { return labelCount; }
    /**
     * Any count is kept as given; MPAndroidChart clamps it to between 2 and 25.
     */
    public void setLabelCount(int count) { this.labelCount = count; }
    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { this.gridColor = color; }
    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { this.axisLineColor = color; }
    /** The formatter last set, or null when none is set. */
    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(IAxisValueFormatter formatter) { this.valueFormatter = formatter; }
    public float getGranularity() { return granularity; }
    /**
     * Unlike MPAndroidChart, setting a granularity here does not also enable it.
     */
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public float getSpaceMin() { return spaceMin; }
    public void setSpaceMin(float space) { this.spaceMin = space; }
    public float getSpaceMax() { return spaceMax; }
    public void setSpaceMax(float space) { this.spaceMax = space; }
}
