/*
 * Renders the popup shown over a highlighted point in an MPAndroidChart chart, filling in a time
 * or date plus open, high, low, close and volume from the data object attached to the entry. The
 * constructor looks up the views in the given layout and colors them from the current theme. After
 * that, refreshContent fills them on each highlight, before the library lays out and draws the
 * marker. Entries carrying SymbolChartData show a time of day unless shouldDisplayDate is set,
 * while MarketHistory entries always show a date.
 */
package com.tallevo.rho;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.CompanyInfo.MarketHistory;
import com.tallevo.rho.ui.Model.CompanyInfo.SymbolChartData;
import com.tallevo.rho.utilities.Common;
import com.tallevo.rho.utilities.Constants;

/**
 * Custom implementation of the MarkerView.
 */
public class CustomMarkerView extends MarkerView implements IMarker {
    Context context;
    LinearLayout chartDetailsBox;
    private TextView tvContent;
    private TextView txtTimeLabel;
    private TextView txtTime;
    private TextView txtOpenLabel;
    private TextView txtOpen;
    private TextView txtHighLabel;
    private TextView txtHigh;
    private TextView txtLowLabel;
    private TextView txtLow;
    private TextView txtCloseLabel;
    private TextView txtClose;
    private TextView txtVolumeLabel;
    private TextView txtVolume;
    /**
     * Set once by getOffset on first use, from the size the view has at that moment; later size
     * changes do not update it.
     */
    private MPPointF mOffset;
    /**
     * Chooses, for SymbolChartData entries only, between showing the time of day (false) and the
     * calendar date (true); MarketHistory entries ignore it.
     */
    public Boolean shouldDisplayDate = false;

    /**
     * The layout must contain every id looked up below, since each found view is later used with
     * no null check.
     */
    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        this.context = context;
        Log.d("XYMarkerView", "Constructor called");
        tvContent = findViewById(R.id.tvContent);
        chartDetailsBox = findViewById(R.id.chartDetailsBox);
        txtTimeLabel = findViewById(R.id.txtTimeLabel);
        txtTime = findViewById(R.id.txtTime);
        // Ids here mix com.tallevo.tradehawk.R and this package's R; each must resolve to a view
        // in the given layout.
        txtOpenLabel = findViewById(com.tallevo.tradehawk.R.id.txtOpenLabel);
        txtOpen = findViewById(com.tallevo.tradehawk.R.id.txtOpen);
        txtHighLabel = findViewById(com.tallevo.tradehawk.R.id.txtHighLabel);
        txtHigh = findViewById(com.tallevo.tradehawk.R.id.txtHigh);
        txtLowLabel = findViewById(com.tallevo.tradehawk.R.id.txtLowLabel);
        txtLow = findViewById(com.tallevo.tradehawk.R.id.txtLow);
        txtCloseLabel = findViewById(com.tallevo.tradehawk.R.id.txtCloseLabel);
        txtClose = findViewById(com.tallevo.tradehawk.R.id.txtClose);
        txtVolumeLabel = findViewById(R.id.txtVolumeLabel);
        txtVolume = findViewById(com.tallevo.tradehawk.R.id.txtVolume);

        // Must run after every lookup above, since it sets a color on each of these views.
        applyThemes();
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Entries whose data is of any other type, or null, leave the views showing what they held
        // before; only the layout step at the end runs.
        if (e.getData() instanceof SymbolChartData) {
            SymbolChartData data = (SymbolChartData) e.getData();
            if(!shouldDisplayDate) {
                // The raw time is parsed with Constants.chartTimeFormat and printed on a 12-hour
                // clock, so a time of 14:05 shows as 02:05 PM.
                txtTime.setText(Common.sharedInsance.parseDateWithoutLocal(data.getTime(), Constants.chartTimeFormat, "hh:mm a"));
                txtTimeLabel.setText("Time");
            } else {
                // The date path parses with chartDateFormat through parseDate rather than
                // parseDateWithoutLocal, and prints month/day/year.
                txtTime.setText(Common.sharedInsance.parseDate(data.getTime(), Constants.chartDateFormat, "MM/dd/yyyy"));
                txtTimeLabel.setText("Date");
            }
            // Each price goes through Double.valueOf and formatNumber, and the appended empty
            // string makes the result text; volume is shown as it arrives, unformatted.
            txtOpen.setText(Common.sharedInsance.formatNumber(Double.valueOf(data.getOpen())) + "");
            txtClose.setText(Common.sharedInsance.formatNumber(Double.valueOf(data.getClose())) + "");
            txtHigh.setText(Common.sharedInsance.formatNumber(Double.valueOf(data.getHigh())) + "");
            txtLow.setText(Common.sharedInsance.formatNumber(Double.valueOf(data.getLow())) + "");
            txtVolume.setText(data.getVolume() + "");
        }


        else if (e.getData() instanceof MarketHistory) {
            MarketHistory data = (MarketHistory) e.getData();
            // History dates are read as year-month-day and reprinted as month/day/year, whatever
            // shouldDisplayDate holds.
            String strDate = Common.sharedInsance.parseDateWithoutLocal(data.getDate(), "yyyy-MM-dd", "MM/dd/yyyy");
            txtTimeLabel.setText("Date");
            txtTime.setText(strDate);
            txtOpen.setText(Common.sharedInsance.formatNumber(Double.valueOf(data.getOpen())) + "");
            txtClose.setText(Common.sharedInsance.formatNumber(Double.valueOf(data.getClose())) + "");
            txtHigh.setText(Common.sharedInsance.formatNumber(Double.valueOf(data.getHigh())) + "");
            txtLow.setText(Common.sharedInsance.formatNumber(Double.valueOf(data.getLow())) + "");
            txtVolume.setText(data.getVolume() + "");
        }


        // this will perform necessary layouting
        super.refreshContent(e, highlight);
    }


    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        getOffsetForDrawingAtPoint(posX, posY);
        super.draw(canvas, posX, posY);
    }

    @Override
    public MPPointF getOffset() {
        // Integer division sets the offset, so a marker 201 px wide and 120 px tall gets (-100,
        // -120), placing the point at the bottom center of the box.
        if (mOffset == null) {
            // center the marker horizontally, above the point
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }

        return mOffset;
    }

    /**
     * Reads the theme once, at construction, so a theme change later does not reach a marker that
     * already exists. With the darkTheme preference on, the whole details box, its text included,
     * is drawn at half opacity.
     */
    void applyThemes() {
        txtTimeLabel.setTextColor(ThemeManager.sharedInsance.theme.getDetailsBoxLabelColor());
        txtTime.setTextColor(ThemeManager.sharedInsance.theme.getDetailsBoxLabelColor());

        txtOpenLabel.setTextColor(ThemeManager.sharedInsance.theme.getDetailsBoxLabelColor());
        txtOpen.setTextColor(ThemeManager.sharedInsance.theme.getDetailsBoxLabelColor());

        txtHighLabel.setTextColor(ThemeManager.sharedInsance.theme.getDetailsBoxLabelColor());
        txtHigh.setTextColor(ThemeManager.sharedInsance.theme.getDetailsBoxLabelColor());

        txtLowLabel.setTextColor(ThemeManager.sharedInsance.theme.getDetailsBoxLabelColor());
        txtLow.setTextColor(ThemeManager.sharedInsance.theme.getDetailsBoxLabelColor());

        txtCloseLabel.setTextColor(ThemeManager.sharedInsance.theme.getDetailsBoxLabelColor());
        txtClose.setTextColor(ThemeManager.sharedInsance.theme.getDetailsBoxLabelColor());

        txtVolumeLabel.setTextColor(ThemeManager.sharedInsance.theme.getDetailsBoxLabelColor());
        txtVolume.setTextColor(ThemeManager.sharedInsance.theme.getDetailsBoxLabelColor());

        chartDetailsBox.setBackgroundColor(ThemeManager.sharedInsance.theme.getDetailsBoxColor());

        if (Common.sharedInsance.getBooleanPreference(context, "darkTheme")) {
            chartDetailsBox.setAlpha(0.5f);
        }

    }

    /**
     * Has the same effect as assigning the public field; the change shows on the next
     * refreshContent.
     */
    public void setShouldDisplayDate(Boolean shouldDisplayDate) {
        this.shouldDisplayDate = shouldDisplayDate;
    }
}
