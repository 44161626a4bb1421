/*
 * Backs a two-row list for one option. Row 0 shows price, change, a candle chart with a bar chart
 * whose range can be switched, and a table of quote values; row 1 shows greeks and
 * implied-volatility values. All data arrives as RxJava observables that getView subscribes to,
 * and each emission is written straight into that row's views or cached in fields for the chart
 * ranges. The range buttons change the shared selected range and swap the cached bar data, candle
 * data and axis formatter into the charts. Rebuilding a row first clears that row's earlier
 * subscriptions, so repeated getView calls for the same position keep at most one set live.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.tallevo.rho.CustomMarkerView;
import com.tallevo.rho.Decoder.OptionDecoder;
import com.tallevo.rho.Decoder.OtherParsers;
import com.tallevo.rho.Decoder.QuartAxisValueFormatter;
import com.tallevo.rho.Decoder.StringParser;
import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.ChangeDirection;
import com.tallevo.rho.ui.Model.CompanyInfo.SymbolChartData;
import com.tallevo.rho.ui.Model.Quote;
import com.tallevo.rho.ui.activities.ChartSettingsActivity;
import com.tallevo.rho.utilities.Common;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * Reports a fixed count of two rows: position 0 is the symbol and chart row and position 1 is the
 * greeks row, and both positions map to the same quote. Chart state lives in fields rather than in
 * the row, so a row built later reuses and overwrites what an earlier build cached.
 */
public class OptionDetailsAdapter extends BaseAdapter {
    Context context;
    /**
     * Supplies the symbol that titles row 0 and that picks this option out of each list emitted by
     * symbols; it is read again inside those subscriptions every time a list arrives.
     */
    Quote quote;
    /**
     * Bar sources for the three ranges (1 day, 5 days, 1 month). Only the 1-day source draws into
     * the chart as it emits; the other two are cached for the range buttons.
     */
    Observable<BarData> barData;
    Observable<BarData> fiveDayBarData;
    Observable<BarData> oneMonthBarData;
    /**
     * Candle sources for the three ranges; every emission is cached in the matching field below
     * before the selection check.
     */
    Observable<CombinedData> candleData;
    Observable<CombinedData> fiveDayCandleData;
    Observable<CombinedData> oneMonthCandleData;
    /**
     * Emits full quotes whose bid, ask, open, close, high, low, open interest, volume and previous
     * close fill the quote table of row 0.
     */
    Observable<Quote> quoteObservable;
    /**
     * Per-range arrays handed to QuartAxisValueFormatter to label the combined chart's x-axis.
     */
    Observable<SymbolChartData[]> symbolData;
    Observable<SymbolChartData[]> FiveDaySymbolData;
    Observable<SymbolChartData[]> OneMonthSymbolData;
    /**
     * Emits lists of quotes; both rows filter each list by this option's symbol and use the first
     * match for price, change and greeks.
     */
    Observable<List<Quote>> symbols;
    /**
     * Active chart range: one of "1day", "5day" or "1month", always compared ignoring case. Only
     * the click handlers change it, and it outlives any single row, so a rebuilt row can restore
     * it.
     */
    String selected = "1day";
    /**
     * Latest emission of each observable, null until the first one arrives. Subscriptions write
     * these fields and the range handlers read them, so switching range shows what was last
     * received without resubscribing; a click before the matching source has emitted passes null
     * to the chart or formatter.
     */
    BarData barDataDaily;
    CombinedData candleDataDaily;
    BarData fiveDayBarDataDaily;
    CombinedData fiveDayCandleDataDaily;
    BarData oneMonthBarDataDaily;
    CombinedData oneMonthCandleDataDaily;
    SymbolChartData[] symbolDataArray;
    SymbolChartData[] fiveDaySymbolDataArray;
    SymbolChartData[] oneMonthSymbolDataArray;

    /**
     * Backgrounds of the three range buttons, cast from the layout's drawables, so each button
     * background must be a GradientDrawable or the cast throws. Their fill colour marks the active
     * range, and the click handlers fetch them again from the buttons of their own row.
     */
    GradientDrawable btn1;
    GradientDrawable btnDay5;
    GradientDrawable btnMonth1;
    /** The subscriptions of the rows built last, cleared when that row is built again. */
    CompositeDisposable symbolRowSubscriptions = new CompositeDisposable();
    CompositeDisposable greeksRowSubscriptions = new CompositeDisposable();


    /**
     * Only stores the references. No subscription is made until getView builds a row, so values
     * emitted before then reach this adapter only if the observables replay them.
     */
    public OptionDetailsAdapter(Context context, Quote quote, Observable<Quote> quoteObservable, Observable<BarData> barData, Observable<BarData> fiveDayBarData, Observable<BarData> oneMonthBarData, Observable<CombinedData> candleData, Observable<CombinedData> fiveDayCandleData, Observable<CombinedData> oneMonthCandleData, Observable<SymbolChartData[]> symbolData, Observable<SymbolChartData[]> fiveDaySymbolData, Observable<SymbolChartData[]> oneMonthSymbolData, Observable<List<Quote>> symbols) {
        this.context = context;
        this.quote = quote;
        this.barData = barData;
        this.fiveDayBarData = fiveDayBarData;
        this.oneMonthBarData = oneMonthBarData;
        this.candleData = candleData;
        this.fiveDayCandleData = fiveDayCandleData;
        this.oneMonthCandleData = oneMonthCandleData;
        this.quoteObservable = quoteObservable;
        this.symbolData = symbolData;
        this.FiveDaySymbolData = fiveDaySymbolData;
        this.OneMonthSymbolData = oneMonthSymbolData;
        this.symbols = symbols;
    }

    @Override
    public int getCount() {
        // Fixed at two: the symbol and chart row, then the greeks row. getView builds nothing for
        // any other position.
        return 2;
    }

    @Override
    public Object getItem(int i) {
        // Both rows describe the same quote, so the position is ignored.
        return quote;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, giving the two rows ids 0 and 1.
        return i;
    }

    /**
     * Always inflates a fresh row and ignores the recycled view. Every call also subscribes the new
     * row to the shared observables, and disposes the subscriptions of the same row built before.
     * The callbacks write straight to views, so the observables must emit on the main thread.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The inflater comes from the adapter's context, which also starts the chart settings
        // screen below.
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts as the recycled view so that a position other than 0 or 1 returns it unchanged;
        // both branches replace it with a new inflation.
        View rowView = view;
        if (i == 0) {
            rowView = inflater.inflate(R.layout.item_option_details_symbol_layout, viewGroup, false);
            // clear disposes the previous build's subscriptions but leaves the container open,
            // unlike dispose, after which every add below would be disposed at once. Without this
            // step the old row's views would keep receiving updates alongside the new ones.
            symbolRowSubscriptions.clear();
            TextView txtSymbol = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtSymbol);
            ImageButton chartSettingsImageView = (ImageButton) rowView.findViewById(com.tallevo.tradehawk.R.id.chartsettings);
            TextView txtPrice = (TextView) rowView.findViewById(R.id.txtPrice);
            TextView txtChange = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtChange);
            // If any theme or decoder call in this block throws, the rest of the block is skipped
            // without a log and building goes on; the subscriptions that follow sit outside the
            // block and are still made.
            try {
                // The settings icon is read from the current theme on each build, so a theme
                // change shows once the row is built again.
                chartSettingsImageView.setImageResource(ThemeManager.sharedInsance.theme.getChartSettingsIcon());
                chartSettingsImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent myIntent = new Intent(context,ChartSettingsActivity.class);
                        context.startActivity(myIntent);
                    }
                });
                // The symbol title is set only when both the quote and its symbol are present;
                // otherwise the text view keeps the text from its layout.
                if (quote != null && quote.getSymbol() != null)
                    txtSymbol.setText(OptionDecoder.sharedInstance.parse(quote.getSymbol()));
                txtSymbol.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtPrice.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
            } catch (Exception e) {

            }
            // Each subscribe in this method passes only an onNext consumer, so an error from a
            // source goes to the RxJavaPlugins error handler rather than to this row. Here the
            // emitted list is narrowed to this option's symbol and only the first match is used;
            // an empty result leaves price and change as they were.
            symbolRowSubscriptions.add(symbols.subscribe(quotes -> {
                List<Quote> quoteList = OtherParsers.getSharedInstance().filterQuote(quotes, this.quote.getSymbol());
                if (quoteList.size() > 0) {
                    Quote quote = quoteList.get(0);
                    txtPrice.setText(StringParser.getSharedInstance().currencyFormatter(quote.getLast()));
                    // The change text joins the formatted change and the formatted percentage,
                    // e.g. a change of 1.2 and a percentage of 3.4 give the formatted 1.2, a
                    // space, then the formatted 3.4 and a percent sign inside parentheses.
                    txtChange.setText(Common.sharedInsance.formatNumberWithComma(Double.valueOf(quote.getChange())) + " (" + Common.sharedInsance.formatNumberWithComma(Double.valueOf(quote.getChange_percentage())) + "%)");
                    // The colour is chosen from the change value after it is turned into text and
                    // parsed back as a float.
                    txtChange.setTextColor(ChangeDirection.COLOR.getColor(Float.parseFloat(String.valueOf(quote.getChange()))));
                }
            }));
            BarChart barChart = (BarChart) rowView.findViewById(com.tallevo.tradehawk.R.id.barChart);
            CombinedChart combinedChart = (CombinedChart) rowView.findViewById(com.tallevo.tradehawk.R.id.combinedChart);

            Button btn1Day = (Button) rowView.findViewById(com.tallevo.tradehawk.R.id.btn1Day);
            // These fields are overwritten on every build of row 0, so they point at the newest
            // row's buttons.
            btn1 = (GradientDrawable) btn1Day.getBackground();
            // This starting style, with 1-day filled and the others transparent, matches the
            // default selected = "1day"; another selected range is applied once the click
            // handlers are set. The button title colour marks the active button and the
            // tint colour marks the inactive ones.
            btn1.setColor(ThemeManager.sharedInsance.theme.getTintColor());
            Button btn5Day = (Button) rowView.findViewById(com.tallevo.tradehawk.R.id.btn5Day);
            btnDay5 = (GradientDrawable) btn5Day.getBackground();
            btnDay5.setColor(Color.TRANSPARENT);
            Button btn1Month = (Button) rowView.findViewById(com.tallevo.tradehawk.R.id.btn1Month);
            btnMonth1 = (GradientDrawable) btn1Month.getBackground();
            btnMonth1.setColor(Color.TRANSPARENT);
            btn1Day.setTextColor(ThemeManager.sharedInsance.theme.getButtonTitleColor());
            btn5Day.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
            btn1Month.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
            // The 1-day bar data goes into the chart as soon as it arrives, whatever range is
            // selected. The 5-day and 1-month bar data and the symbol arrays below only fill the
            // cache fields that the range buttons read.
            symbolRowSubscriptions.add(barData.subscribe(data -> {
                barDataDaily = data;
                barChart.setData(data);
                barChart.invalidate();
            }));
            symbolRowSubscriptions.add(FiveDaySymbolData.subscribe(data -> {
                fiveDaySymbolDataArray = data;
            }));
            symbolRowSubscriptions.add(OneMonthSymbolData.subscribe(data -> {
                oneMonthSymbolDataArray = data;
            }));
            symbolRowSubscriptions.add(fiveDayBarData.subscribe(data -> {
                fiveDayBarDataDaily = data;
            }));
            symbolRowSubscriptions.add(oneMonthBarData.subscribe(data -> {
                oneMonthBarDataDaily = data;
            }));
            // The 1-day symbol array also installs its axis formatter at once, using the same
            // false flag as the 1-day handler. The formatter is replaced on each emission, and a
            // later 5-day or 1-month click replaces it again with that range's array.
            symbolRowSubscriptions.add(symbolData.subscribe(data -> {
                symbolDataArray = data;
                combinedChart.getXAxis().setValueFormatter(new QuartAxisValueFormatter(symbolDataArray, null, false));
            }));

            // Only the currently selected range is pushed into the chart when data arrives
            symbolRowSubscriptions.add(candleData.subscribe(data -> {
                candleDataDaily = data;
                if (selected.equalsIgnoreCase("1day")) {
                    combinedChart.setData(candleDataDaily);
                    combinedChart.invalidate();
                }
            }));
            symbolRowSubscriptions.add(fiveDayCandleData.subscribe(data -> {
                fiveDayCandleDataDaily = data;
                if (selected.equalsIgnoreCase("5day")) {
                    combinedChart.setData(fiveDayCandleDataDaily);
                    combinedChart.invalidate();
                }
            }));
            symbolRowSubscriptions.add(oneMonthCandleData.subscribe(data -> {
                oneMonthCandleDataDaily = data;
                if (selected.equalsIgnoreCase("1month")) {
                    combinedChart.setData(oneMonthCandleDataDaily);
                    combinedChart.invalidate();
                }
            }));

            // One marker view is shared by all three range handlers, which switch whether it shows
            // dates.
            CustomMarkerView mv = new CustomMarkerView(context, R.layout.custom_marker_view_layout);
            combinedChart.setMarkerView(mv);
            mv.setChartView(combinedChart);
            // Fixed offsets in left, top, right, bottom order (2, 80, 2, 0) replace the chart's
            // own offset calculation and leave a wide band at the top of the plot.
            combinedChart.setViewPortOffsets(2f, 80f, 2f, 0f);
            // Dragging is on, but scaling is turned off further down, so the user can move through
            // the data and select values without zooming.
            combinedChart.setTouchEnabled(true);
            combinedChart.setDragEnabled(true);
            combinedChart.getXAxis().setDrawGridLines(true);
            combinedChart.getXAxis().setDrawAxisLine(true);
            combinedChart.getXAxis().setDrawLabels(true);
            combinedChart.getXAxis().setAvoidFirstLastClipping(true);
            combinedChart.getXAxis().setGridColor(ThemeManager.sharedInsance.theme.getLineColor());
            combinedChart.getXAxis().setAxisLineColor(ThemeManager.sharedInsance.theme.getLineColor());
            combinedChart.getXAxis().setLabelCount(5);
            combinedChart.getXAxis().setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
            combinedChart.getAxisLeft().setDrawGridLines(false);
            combinedChart.getAxisRight().setDrawAxisLine(false);
            combinedChart.getAxisRight().setDrawGridLines(true);
            // Only the right axis is visible, with its labels drawn inside the plot area; the left
            // axis has no labels, line or grid.
            combinedChart.getAxisRight().setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            combinedChart.getAxisRight().setGridColor(ThemeManager.sharedInsance.theme.getLineColor());
            combinedChart.getAxisRight().setAxisLineColor(ThemeManager.sharedInsance.theme.getLineColor());
            combinedChart.getAxisRight().setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
            combinedChart.getDescription().setEnabled(false);
            combinedChart.getAxisLeft().setDrawLabels(false);
            combinedChart.getAxisLeft().setDrawAxisLine(false);
            combinedChart.setDrawBorders(false);
            combinedChart.setScaleEnabled(false);
            combinedChart.getAxisRight().setDrawLabels(true);
            combinedChart.getLegend().setEnabled(false);
            // These x-axis settings repeat the ones above with the same values, so a change made
            // only to the earlier lines is overwritten here.
            combinedChart.getXAxis().setDrawGridLines(true);
            combinedChart.getXAxis().setDrawAxisLine(true);
            combinedChart.getXAxis().setDrawLabels(true);
            combinedChart.getXAxis().setLabelCount(5);
            combinedChart.getXAxis().setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
            combinedChart.getXAxis().setGridColor(ThemeManager.sharedInsance.theme.getLineColor());
            combinedChart.getXAxis().setAxisLineColor(ThemeManager.sharedInsance.theme.getLineColor());

            // A selection on the candle chart applies the same Highlight to the bar chart, so both
            // mark the same entry. Nothing is cleared when the selection ends.
            combinedChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    combinedChart.highlightValue(h);
                    barChart.highlightValue(h);
                }

                @Override
                public void onNothingSelected() {
                }
            });
            // An empty no-data text keeps the chart blank until data arrives.
            combinedChart.setNoDataText("");
            // Each range handler sets selected, restyles all three buttons, swaps in its range's
            // cached bar data, candle data and axis formatter, and passes null to highlightValue
            // on both charts so no marker from the previous range's data stays on screen.
            btn5Day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected = "5day";
                    // The last colour set on each drawable is the one shown: the 5-day button
                    // filled with the tint colour and the other two transparent.
                    btn1 = (GradientDrawable) btn1Day.getBackground();
                    btn1.setColor(ThemeManager.sharedInsance.theme.getTintColor());
                    btnDay5 = (GradientDrawable) btn5Day.getBackground();
                    btnDay5.setColor(Color.TRANSPARENT);
                    btnMonth1 = (GradientDrawable) btn1Month.getBackground();
                    btnMonth1.setColor(Color.TRANSPARENT);

                    btn1.setColor(Color.TRANSPARENT);
                    btnDay5.setColor(ThemeManager.sharedInsance.theme.getTintColor());
                    btnMonth1.setColor(Color.TRANSPARENT);

                    btn5Day.setTextColor(ThemeManager.sharedInsance.theme.getButtonTitleColor());
                    btn1Day.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
                    btn1Month.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());

                    barChart.setData(fiveDayBarDataDaily);
                    barChart.invalidate();
                    // The formatter's last argument is true for the 5-day and 1-month ranges and
                    // false for 1 day, matching the marker's date flag set at the end of each
                    // handler.
                    combinedChart.getXAxis().setValueFormatter(new QuartAxisValueFormatter(fiveDaySymbolDataArray, null, true));
                    combinedChart.setData(fiveDayCandleDataDaily);
                    combinedChart.invalidate();
                    combinedChart.highlightValue(null);
                    barChart.highlightValue(null);
                    mv.setShouldDisplayDate(true);
                }
            });
            btn1Month.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected = "1month";
                    btn1 = (GradientDrawable) btn1Day.getBackground();
                    btnDay5 = (GradientDrawable) btn5Day.getBackground();
                    btnMonth1 = (GradientDrawable) btn1Month.getBackground();

                    btn1.setColor(Color.TRANSPARENT);
                    btnMonth1.setColor(ThemeManager.sharedInsance.theme.getTintColor());
                    btnDay5.setColor(Color.TRANSPARENT);
                    btn1Month.setTextColor(ThemeManager.sharedInsance.theme.getButtonTitleColor());
                    btn1Day.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
                    btn5Day.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
                    barChart.setData(oneMonthBarDataDaily);
                    barChart.invalidate();
                    combinedChart.setData(oneMonthCandleDataDaily);
                    combinedChart.invalidate();
                    combinedChart.highlightValue(null);
                    barChart.highlightValue(null);
                    combinedChart.getXAxis().setValueFormatter(new QuartAxisValueFormatter(oneMonthSymbolDataArray, null, true));
                    mv.setShouldDisplayDate(true);
                    btn1Month.setTextColor(ThemeManager.sharedInsance.theme.getButtonTitleColor());
                    btn5Day.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
                    btn1Day.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
                }
            });
            btn1Day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected = "1day";
                    btn1 = (GradientDrawable) btn1Day.getBackground();
                    btnDay5 = (GradientDrawable) btn5Day.getBackground();
                    btnMonth1 =(GradientDrawable) btn1Month.getBackground();
                    btnDay5.setColor(Color.TRANSPARENT);
                    btn1.setColor(ThemeManager.sharedInsance.theme.getTintColor());
                    btnMonth1.setColor(Color.TRANSPARENT);
                    btn1Day.setTextColor(ThemeManager.sharedInsance.theme.getButtonTitleColor());
                    btn5Day.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
                    btn1Month.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
                    // Restores the 1-day caches, which the live subscriptions have kept current
                    // while another range was shown.
                    barChart.setData(barDataDaily);
                    barChart.invalidate();
                    combinedChart.setData(candleDataDaily);
                    combinedChart.invalidate();
                    combinedChart.getXAxis().setValueFormatter(new QuartAxisValueFormatter(symbolDataArray, null, false));
                    combinedChart.highlightValue(null);
                    barChart.highlightValue(null);
                    mv.setShouldDisplayDate(false);
                    btn1Day.setTextColor(ThemeManager.sharedInsance.theme.getButtonTitleColor());
                    btn5Day.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
                    btn1Month.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
                }
            });
            // A row built again while another range is selected shows that range, not the 1-day
            // start above.
            if (selected.equalsIgnoreCase("5day")) btn5Day.callOnClick();
            // The two checks exclude each other, so at most one handler runs; for "1day" neither
            // runs and the starting style stays. They must follow the listener setup, because
            // callOnClick only runs a listener that is already set.
            if (selected.equalsIgnoreCase("1month")) btn1Month.callOnClick();

            combinedChart.setNoDataText("");
            barChart.setNoDataText("");
            // The bar chart shows no axes, labels, legend or grid and takes no touches, so it
            // changes only through highlights passed from the candle chart. Its offsets are fixed
            // at 0, 0, 9 and 15 in left, top, right, bottom order.
            barChart.setViewPortOffsets(0f, 0f, 9f, 15f);
            barChart.getXAxis().setDrawGridLines(false);
            barChart.getXAxis().setDrawAxisLine(false);
            barChart.getAxisLeft().setDrawGridLines(false);
            barChart.getAxisLeft().setDrawAxisLine(false);
            barChart.getAxisRight().setDrawGridLines(false);
            barChart.getDescription().setEnabled(false);
            barChart.getAxisLeft().setDrawLabels(false);
            barChart.getAxisLeft().setDrawAxisLine(false);
            barChart.setDrawBorders(false);
            barChart.setScaleEnabled(false);
            barChart.getAxisRight().setDrawLabels(false);
            barChart.getXAxis().setDrawLabels(false);
            barChart.getLegend().setEnabled(false);
            barChart.setTouchEnabled(false);

            View dividerTop = rowView.findViewById(R.id.dividerTop);
            View dividerBid = rowView.findViewById(R.id.dividerBid);
            View dividerAsk = rowView.findViewById(R.id.dividerAsk);
            View dividerOpen = rowView.findViewById(R.id.dividerOpen);
            View dividerClose = rowView.findViewById(R.id.dividerClose);
            View dividerHigh = rowView.findViewById(R.id.dividerHigh);
            View dividerLow = rowView.findViewById(R.id.dividerLow);
            View dividerPrevious = rowView.findViewById(R.id.dividerPrevious);
            View dividerVolume = rowView.findViewById(R.id.dividerVolume);
            View dividerOpenInterest = rowView.findViewById(R.id.dividerOpenInterest);

            TextView txtBidLabel = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtBidLabel);
            TextView txtBid = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtBid);
            TextView txtAskLabel = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtAskLabel);
            TextView txtAsk = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtAsk);
            TextView txtOpen = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtOpen);
            TextView txtOpenLabel = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtOpenLabel);
            TextView txtCloseLabel = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtCloseLabel);
            TextView txtClose = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtClose);
            TextView txtHighLabel = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtHighLabel);
            TextView txtHigh = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtHigh);
            TextView txtLowLabel = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtLowLabel);
            TextView txtLow = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtLow);
            TextView txtOpenInterestLabel = (TextView) rowView.findViewById(R.id.txtOpenInterestLabel);
            TextView txtOpenInterest = (TextView) rowView.findViewById(R.id.txtOpenInterest);
            TextView txtVolumeLabel = (TextView) rowView.findViewById(R.id.txtVolumeLabel);
            TextView txtVolume = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtVolume);
            TextView txtPreviousLabel = (TextView) rowView.findViewById(R.id.txtPreviousLabel);
            TextView txtPrevious = (TextView) rowView.findViewById(R.id.txtPrevious);

            // Each full quote rewrites the table. Bid and ask show price and size, e.g. a bid of
            // 1.25 with size 10 becomes the formatted 1.25 followed by x 10. A close of exactly
            // 0.0 is shown as a dash, open interest as plain text and volume with the suffix from
            // withSuffix.
            symbolRowSubscriptions.add(quoteObservable.subscribe(data -> {
                txtBid.setText(Common.sharedInsance.formatNumber(Double.valueOf(data.getBid())) + " x " + data.getBidsize());
                txtAsk.setText(Common.sharedInsance.formatNumber(Double.valueOf(data.getAsk())) + " x " + data.getAsksize());
                txtOpen.setText(Common.sharedInsance.formatNumberWithComma(Double.valueOf(data.getOpen())));
                txtClose.setText(data.getClose() == 0.0 ? "-" : Common.sharedInsance.formatNumberWithComma(Double.valueOf(data.getClose())));
                txtHigh.setText(Common.sharedInsance.formatNumberWithComma(Double.valueOf(data.getHigh())));
                txtLow.setText(Common.sharedInsance.formatNumberWithComma(Double.valueOf(data.getLow())));
                txtOpenInterest.setText(String.valueOf(data.getOpen_interest()));
                txtVolume.setText(Common.sharedInsance.withSuffix(data.getVolume()));
                txtPrevious.setText(Common.sharedInsance.formatNumberWithComma(Double.valueOf(data.getPrevclose())));
            }));
            // Theme colours for dividers, labels and values. An exception stops the remaining
            // colour calls and is dropped, and the row is still returned.
            try {
                dividerTop.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerBid.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerAsk.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerOpen.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerClose.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerHigh.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerLow.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerOpenInterest.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerVolume.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerPrevious.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                txtBidLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtAskLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtOpenLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtCloseLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtHighLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtLowLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtOpenInterestLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtVolumeLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtPreviousLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtBid.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtAsk.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtOpen.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtClose.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtHigh.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtLow.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtOpenInterest.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtPrevious.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtVolume.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

            } catch (Exception e) {

            }

        } else if (i == 1) {

            // The greeks row follows the same rebuild pattern as row 0: a fresh inflation, then
            // its own container is cleared before subscribing.
            rowView = inflater.inflate(R.layout.item_option_detail_greeks, viewGroup, false);
            // This container is separate from the symbol row's, so rebuilding one row leaves the
            // other row's subscriptions live.
            greeksRowSubscriptions.clear();
            TextView greeksHeaderTextView = (TextView) rowView.findViewById(R.id.greeksTV);

            RelativeLayout details = (RelativeLayout) rowView.findViewById(R.id.sectionMainLayout);
            // The background and header colours are set before the try, so a failure here
            // propagates out of getView instead of being caught.
            details.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor());
            greeksHeaderTextView.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
            View dividerTop = rowView.findViewById(R.id.dividerTop);
            View dividerDelta = rowView.findViewById(R.id.dividerDelta);
            View dividerVega = rowView.findViewById(R.id.dividerVega);
            View dividerGamma = rowView.findViewById(R.id.dividerGamma);
            View dividerRho = rowView.findViewById(R.id.dividerRho);
            View dividerTheta = rowView.findViewById(R.id.dividerTheta);
            View dividerPhi = rowView.findViewById(R.id.dividerPhi);
            View dividerBidIV = rowView.findViewById(R.id.dividerBidIV);
            View dividerMidIV = rowView.findViewById(R.id.dividerMidIV);
            View dividerAskIV = rowView.findViewById(R.id.dividerAskIV);
            View dividerSMVVol = rowView.findViewById(R.id.dividerSMVVol);

            TextView txtDeltaLabel = (TextView) rowView.findViewById(R.id.txtDeltaLabel);
            TextView txtDelta = (TextView) rowView.findViewById(R.id.txtDelta);
            TextView txtVegaLabel = (TextView) rowView.findViewById(R.id.txtVegaLabel);
            TextView txtVega = (TextView) rowView.findViewById(R.id.txtVega);
            TextView txtGammaLabel = (TextView) rowView.findViewById(R.id.txtGammaLabel);
            TextView txtGamma = (TextView) rowView.findViewById(R.id.txtGamma);
            TextView txtRhoLabel = (TextView) rowView.findViewById(R.id.txtRhoLabel);
            TextView txtRho = (TextView) rowView.findViewById(R.id.txtRho);
            TextView txtThetaLabel = (TextView) rowView.findViewById(R.id.txtThetaLabel);
            TextView txtTheta = (TextView) rowView.findViewById(R.id.txtTheta);
            TextView txtPhiLabel = (TextView) rowView.findViewById(R.id.txtPhiLabel);
            TextView txtPhi = (TextView) rowView.findViewById(R.id.txtPhi);
            TextView txtBidIVLabel = (TextView) rowView.findViewById(R.id.txtBidIVLabel);
            TextView txtBidIV = (TextView) rowView.findViewById(R.id.txtBidIV);
            TextView txtMidIVLabel = (TextView) rowView.findViewById(R.id.txtMidIVLabel);
            TextView txtMidIV = (TextView) rowView.findViewById(R.id.txtMidIV);
            TextView txtAskIVLabel = (TextView) rowView.findViewById(R.id.txtAskIVLabel);
            TextView txtAskIV = (TextView) rowView.findViewById(R.id.txtAskIV);
            TextView txtSMVVolLabel = (TextView) rowView.findViewById(R.id.txtSMVVolLabel);
            TextView txtSMVVol = (TextView) rowView.findViewById(R.id.txtSMVVol);
            try {
                dividerTop.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerDelta.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerVega.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerGamma.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerRho.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerTheta.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerPhi.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerBidIV.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerMidIV.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerAskIV.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                dividerSMVVol.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
                txtDeltaLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtVegaLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtGammaLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtRhoLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtThetaLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtPhiLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtBidIVLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtMidIVLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtAskIVLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtSMVVolLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                txtDelta.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtVega.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtGamma.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtRho.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtTheta.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtPhi.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtBidIV.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtMidIV.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtAskIV.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
                txtSMVVol.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

                // This subscription comes after the colour calls in the same try, so it is made
                // only when every colour call above finishes. Each value uses %.7f in the default
                // locale, e.g. a delta of 0.5 becomes 0.5000000 where the decimal mark is a point.
                greeksRowSubscriptions.add(symbols.subscribe(quotes -> {
                    List<Quote> quoteList = OtherParsers.getSharedInstance().filterQuote(quotes, this.quote.getSymbol());
                    if (quoteList.size() > 0) {
                        Quote quote = quoteList.get(0);
                        txtDelta.setText(String.format("%.7f", quote.getGreeks().getDelta()));
                        txtVega.setText(String.format("%.7f", quote.getGreeks().getVega()));
                        txtGamma.setText(String.format("%.7f", quote.getGreeks().getGamma()));
                        txtRho.setText(String.format("%.7f", quote.getGreeks().getRho()));
                        txtTheta.setText(String.format("%.7f", quote.getGreeks().getTheta()));
                        txtPhi.setText(String.format("%.7f", quote.getGreeks().getPhi()));
                        txtBidIV.setText(String.format("%.7f", quote.getGreeks().getBid_iv()));
                        txtMidIV.setText(String.format("%.7f", quote.getGreeks().getMid_iv()));
                        txtAskIV.setText(String.format("%.7f", quote.getGreeks().getAsk_iv()));
                        txtSMVVol.setText(String.format("%.7f", quote.getGreeks().getSmv_vol()));
                    }
                }));
            } catch (Exception e) {
                // A failure in the try is logged with an empty tag and message, and the row is
                // still returned; if the failure came before the subscription, the greek values
                // keep the text from the layout.
                Log.d("", "");
            }
        }
        // Returns the new row for positions 0 and 1, and for any other position the recycled view
        // as passed in, which may be null.
        return rowView;
    }

    /**
     * Holds the two charts and three range buttons of the symbol row as plain package-private
     * fields, with no constructor or methods.
     */
    class ViewHolder {
        BarChart barChart;
        CombinedChart combinedChart;
        Button btn1Day;
        Button btn5Day;
        Button btn1Month;
    }
}
