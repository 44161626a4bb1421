// Stand-in for MPAndroidChart's PieChart (the library is not served): keeps data and hole/center-text settings; draws a placeholder.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int holeColor = 0xFFFFFFFF;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private int centerTextColor = 0xFF000000;
    private float centerTextSize = 12f;
    private boolean drawSliceText = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * MPAndroidChart draws slices, hole and center text from these; this stub draws only its
     * background.
     */
    public float getHoleRadius() { return holeRadius; }
    public void setHoleRadius(float percent) { this.holeRadius = percent; }
    public void setTransparentCircleRadius(float percent) { this.transparentCircleRadius = percent; }
    public void setHoleColor(int color) { this.holeColor = color; }
    public void setDrawCenterText(boolean enabled) { this.drawCenterText = enabled; }
    public CharSequence getCenterText() { return centerText; }
    public void setCenterText(CharSequence text) { this.centerText = text == null ? "" : text; }
    public void setCenterTextColor(int color) { this.centerTextColor = color; }
    public void setCenterTextSize(float size) { this.centerTextSize = size; }
    public void setDrawSliceText(boolean enabled) { this.drawSliceText = enabled; }
}
