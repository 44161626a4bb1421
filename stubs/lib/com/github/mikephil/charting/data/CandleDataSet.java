// Stand-in for MPAndroidChart's CandleDataSet (the library is not served): keeps candle entries and candle styling.
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {
    private int shadowColor = 0xFF000000;
    private float shadowWidth = 3f;
    private int decreasingColor = 0xFFFF0000;
    private Paint.Style decreasingPaintStyle = Paint.Style.FILL;
    private int increasingColor = 0xFF00FF00;
    private Paint.Style increasingPaintStyle = Paint.Style.STROKE;
    private int neutralColor = 0xFF000000;
    private boolean showCandleBar = true;

    public CandleDataSet(List<CandleEntry> values, String label) {
        super(values, label);
    }

    public int getShadowColor() { return shadowColor; }
    public void setShadowColor(int color) { this.shadowColor = color; }
    public float getShadowWidth() { return shadowWidth; }
    /**
     * The width is stored as given in this stub; MPAndroidChart converts it from dp to pixels when
     * it is set.
     */
    public void setShadowWidth(float width) { this.shadowWidth = width; }
    public int getDecreasingColor() { return decreasingColor; }
    public void setDecreasingColor(int color) { this.decreasingColor = color; }
    public Paint.Style getDecreasingPaintStyle() { return decreasingPaintStyle; }
    public void setDecreasingPaintStyle(Paint.Style style) { this.decreasingPaintStyle = style; }
    public int getIncreasingColor() { return increasingColor; }
    public void setIncreasingColor(int color) { this.increasingColor = color; }
    public Paint.Style getIncreasingPaintStyle() { return increasingPaintStyle; }
    public void setIncreasingPaintStyle(Paint.Style style) { this.increasingPaintStyle = style; }
    public int getNeutralColor() { return neutralColor; }
    public void setNeutralColor(int color) { this.neutralColor = color; }
    public boolean getShowCandleBar() { return showCandleBar; }
    public void setShowCandleBar(boolean show) { this.showCandleBar = show; }
}
