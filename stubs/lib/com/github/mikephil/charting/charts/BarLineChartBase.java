// Stand-in for MPAndroidChart's BarLineChartBase (the library is not served): axes and viewport settings; draws each data set as a plain polyline.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean drawBorders;
    /**
     * These flags, like the border, grid and auto-scale ones, are only stored; nothing in this
     * stub reads them, whereas in MPAndroidChart they govern gestures and drawing.
     */
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean dragEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private boolean autoScaleMinMax;
    private final float[] viewPortOffsets = new float[4];

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setDrawBorders(boolean enabled) { this.drawBorders = enabled; }

    public void setScaleEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
        this.scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) { this.scaleXEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { this.scaleYEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { this.dragEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { this.pinchZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { this.drawGridBackground = enabled; }
    public void setAutoScaleMinMaxEnabled(boolean enabled) { this.autoScaleMinMax = enabled; }

    /** There is no zoom in this stand-in, so this only redraws. */
    public void fitScreen() {
        invalidate();
    }

    /**
     * The offsets only inset the placeholder polyline here; MPAndroidChart also fixes its content
     * area to them and stops computing offsets itself.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets[0] = left;
        viewPortOffsets[1] = top;
        viewPortOffsets[2] = right;
        viewPortOffsets[3] = bottom;
        invalidate();
    }

    @Override
    protected void drawPlaceholderData(Canvas canvas, T data) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) return;
        float left = viewPortOffsets[0], top = viewPortOffsets[1];
        float w = getWidth() - left - viewPortOffsets[2];
        float h = getHeight() - top - viewPortOffsets[3];
        float spanX = maxX > minX ? maxX - minX : 1f;
        float spanY = maxY > minY ? maxY - minY : 1f;
        placeholderPaint.setStyle(Paint.Style.STROKE);
        placeholderPaint.setStrokeWidth(2f);
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            placeholderPaint.setColor(set.getColor());
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry a = set.getEntryForIndex(i - 1);
                Entry b = set.getEntryForIndex(i);
                canvas.drawLine(
                        left + (a.getX() - minX) / spanX * w, top + h - (a.getY() - minY) / spanY * h,
                        left + (b.getX() - minX) / spanX * w, top + h - (b.getY() - minY) / spanY * h,
                        placeholderPaint);
            }
        }
    }
}
