// Stand-in for MPAndroidChart's Chart base view (the library is not served): keeps data and settings; draws a placeholder, not a chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    private T data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = 0xFFF7BD33;
    private boolean touchEnabled = true;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    private Highlight[] highlighted;
    private IMarker marker;
    protected final Paint placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() { return data; }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public void setNoDataText(String text) { this.noDataText = text; }
    public void setNoDataTextColor(int color) { this.noDataTextColor = color; }
    /**
     * Only stored: this stub has no touch handling, unlike MPAndroidChart, whose charts respond to
     * touches while this is on.
     */
    public void setTouchEnabled(boolean enabled) { this.touchEnabled = enabled; }
    public Description getDescription() { return description; }
    public void setDescription(Description description) { this.description = description; }
    public Legend getLegend() { return legend; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    /** Marks the value as highlighted (null clears it) without calling the selection listener. */
    public void highlightValue(Highlight highlight) {
        highlighted = highlight == null ? null : new Highlight[] {highlight};
        invalidate();
    }

    /**
     * What a touch does: highlights the value, hands the touched entry to the marker, and to the
     * selection listener when callListener is true.
     */
    public void highlightValue(Highlight highlight, boolean callListener) {
        highlightValue(highlight);
        Entry e = null;
        if (highlight != null && data != null && highlight.getDataSetIndex() < data.getDataSetCount()) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(highlight.getDataSetIndex());
            for (int i = 0; i < set.getEntryCount() && e == null; i++) {
                if (set.getEntryForIndex(i).getX() == highlight.getX()) e = set.getEntryForIndex(i);
            }
        }
        // An unmatched or null highlight just returns here, leaving any highlight set;
        // MPAndroidChart clears an unmatched one and, with callListener true, calls
        // onNothingSelected.
        if (e == null) return;
        if (marker != null) marker.refreshContent(e, highlight);
        if (callListener && selectionListener != null) selectionListener.onValueSelected(e, highlight);
    }

    public Highlight[] getHighlighted() { return highlighted; }

    public void setMarkerView(IMarker marker) { this.marker = marker; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        placeholderPaint.setStyle(Paint.Style.FILL);
        placeholderPaint.setColor(0xFFEEEEEE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), placeholderPaint);
        if (data == null) {
            if (noDataText != null && !noDataText.isEmpty()) {
                placeholderPaint.setColor(noDataTextColor);
                placeholderPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, placeholderPaint);
            }
            return;
        }
        drawPlaceholderData(canvas, data);
    }

    /** Subclasses may sketch the data over the placeholder; the base draws nothing more. */
    protected void drawPlaceholderData(Canvas canvas, T data) {
    }
}
