/*
 * Supplies x-axis labels for a chart by rounding each axis value to an index into a data array and
 * formatting that entry's date. Market history entries win whenever they are present and are shown
 * as "MMM dd". Otherwise intraday chart points are labelled by day or by time, depending on
 * displayDate. Any index past the end of the array, or having no data at all, gives an empty
 * label.
 */
package com.tallevo.rho.Decoder;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.tallevo.rho.ui.Model.CompanyInfo.MarketHistory;
import com.tallevo.rho.ui.Model.CompanyInfo.SymbolChartData;
import com.tallevo.rho.utilities.Common;
import com.tallevo.rho.utilities.Constants;

import java.text.DecimalFormat;

public class QuartAxisValueFormatter implements IAxisValueFormatter {
    private DecimalFormat mFormat;
    private SymbolChartData[] symbolChartData = null;
    private MarketHistory[] marketHistories = null;
    Boolean displayDate = false;


    public QuartAxisValueFormatter(SymbolChartData[] symbolChartData, MarketHistory[] marketHistories, Boolean displayDate) {
        this.symbolChartData = symbolChartData;
        this.displayDate = displayDate;
        this.marketHistories = marketHistories;
    }

    /**
     * Only the chart data is replaced; if market histories were passed to the constructor they
     * still take precedence in getFormattedValue.
     */
    public void setSymbolData(SymbolChartData[] symbolChartData, Boolean displayDate) {
        this.symbolChartData = symbolChartData;
        this.displayDate = displayDate;
    }


    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (marketHistories != null) {
            // Rounding maps an axis value of 2.6 to entry 3; the length check keeps labels past
            // the last entry blank instead of throwing.
            if (marketHistories.length > Math.round(value)) {
                String date = marketHistories[Math.round(value)].getDate();
                return Common.sharedInsance.parseDateWithoutLocal(date, "yyyy-MM-dd", "MMM dd");
            } else {
                return "";
            }
        } else if (symbolChartData != null) {
            if (symbolChartData.length > Math.round(value)) {
                // True gives day labels such as "Jan 19", while false gives 12-hour "hh:mm" times
                // for intraday ranges.
                if (displayDate) {
                    String timestamp = symbolChartData[Math.round(value)].getTime();
                    return Common.sharedInsance.parseDateOption(timestamp, Constants.chartDateFormat, "MMM dd");
                } else {
                    String timestamp = symbolChartData[Math.round(value)].getTime();
                    return Common.sharedInsance.parseDateOption(timestamp, Constants.chartDateFormat, "hh:mm");
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }


}
