/*
 * Shows a watch list's symbols, each row with price, change, percent change and a small intraday
 * line chart coloured by the sign of the change. The constructor subscribes to a quote stream, and
 * each emission swaps the row list and redraws; deleteDisposable clears that subscription. Chart
 * data is cached in timeSales. A row for which filterList finds nothing there starts a background
 * time-and-sales request at five-minute intervals. Its response is parsed into chart points, added
 * to the cache and drawn into the requesting row's chart. Once a response has been cached, later
 * builds of that symbol's row draw from the cache.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallevo.rho.Decoder.OtherParsers;
import com.tallevo.rho.R;
import com.tallevo.rho.Remote.Tradier.Tradier;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.ChangeDirection;
import com.tallevo.rho.ui.Model.CompanyInfo.SymbolChartData;
import com.tallevo.rho.ui.Model.Quote;
import com.tallevo.rho.ui.Model.TimeSales.StocksTimeSales;
import com.tallevo.rho.utilities.Common;
import com.tallevo.rho.utilities.Constants;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchListSymbolAdapter extends BaseAdapter   {
    private Context context;
    private List<Quote> item;
    /**
     * Stream of full quote lists; each emission replaces item as a whole, so the stream decides
     * which symbols appear and in what order.
     */
    Observable<List<Quote>> quotesForSymbols;
    /**
     * Holds the constructor's subscription; clear() disposes it while leaving the container
     * usable.
     */
    CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Chart cache appended from response callbacks, one entry per successfully parsed response;
     * nothing here removes entries.
     */
    List<StocksTimeSales> timeSales = new ArrayList<>();
    public WatchListSymbolAdapter (){}
    /**
     * The subscription starts inside the constructor, so a stream that emits on subscribe
     * overwrites the passed list straight away. The lambda also keeps a reference to this adapter
     * until deleteDisposable runs.
     */
    public WatchListSymbolAdapter (Context context, List<Quote> item, Observable<List<Quote>> quotesForSymbols){
        this.context =context;
        this.item = item;
        this.quotesForSymbols = quotesForSymbols;
        // Later quotes (refreshes, symbols added or removed) replace the rows.
        disposable.add(quotesForSymbols.subscribe(quotes -> {
            this.item = quotes;
            notifyDataSetChanged();
        }));

    }



    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public Object getItem(int position) {
        return item.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each row and its chart are built and configured from scratch, so no earlier row's chart
        // settings carry over.
        View rowView = inflater.inflate(R.layout.fragment_stocksfragment, parent, false);
        RelativeLayout quoteMain = (RelativeLayout) rowView.findViewById(R.id.quoteMain);
        TextView txtSymbol = (TextView) rowView.findViewById(R.id.item_number);

        final Quote quote = item.get(position);

        String symbol = quote.getSymbol();

        TextView txtPrice = (TextView) rowView.findViewById(R.id.txtPrice);
        LineChart graph = (LineChart) rowView.findViewById(R.id.linechart);
        TextView txtPriceChange = (TextView) rowView.findViewById(R.id.txtPriceChange);

        BehaviorSubject <LineData> lineDataPublisher = BehaviorSubject.create();

        // The chart is reduced to a bare line: no grid, axis lines, labels, legend, description,
        // border or zoom. The no-data text is empty, so a row whose data has not loaded yet shows
        // a blank chart.
        graph.getXAxis().setDrawGridLines(false);
        graph.getXAxis().setDrawAxisLine(false);

        graph.getAxisLeft().setDrawGridLines(false);


        graph.getAxisRight().setDrawAxisLine(false);
        graph.getAxisRight().setDrawGridLines(false);


        graph.getDescription().setEnabled(false);
        graph.getAxisLeft().setDrawLabels(false);
        graph.getAxisLeft().setDrawAxisLine(false);
        graph.setDrawBorders(false);
        graph.setScaleEnabled(false);
        graph.getAxisRight().setDrawLabels(false);
        graph.getXAxis().setDrawLabels(false);
        graph.setNoDataText("");
        graph.getLegend().setEnabled(false);

        // Reuse cached chart data for this symbol, otherwise load it.
        List<StocksTimeSales> filteredItem = OtherParsers.getSharedInstance().filterList(timeSales,symbol);
        if (filteredItem.size() == 0){
            // The change is passed as a float so that the line and fill colour match its sign as
            // it was when this row was built.
            loadTimeSales(symbol,lineDataPublisher,Float.parseFloat(String.valueOf(quote.getChange())),graph);
        }else{
            // The first cached match is drawn; highlighting is turned off so taps draw no marker,
            // and invalidate forces the redraw.
            graph.setData(filteredItem.get(0).getLineData());
            graph.getData().setHighlightEnabled(false);
            graph.invalidate();
        }







        txtSymbol.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());

        txtPrice.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
        txtSymbol.setText(symbol);
        // The price is the currency prefix from Constants followed by the comma-grouped last
        // price. The change uses the comma formatter while the percent uses formatNumber, in the
        // form "<change> (<percent>%)".
        txtPrice.setText(String.valueOf(Constants.currency+Common.sharedInsance.formatNumberWithComma(Double.valueOf(quote.getLast()))));
        txtPriceChange.setText(Common.sharedInsance.formatNumberWithComma(Double.valueOf(quote.getChange())) + " (" + Common.sharedInsance.formatNumber(Double.valueOf(quote.getChange_percentage())) + "%)");
        quoteMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());
        // The text colour uses the same sign rule as the chart's line and fill.
        txtPriceChange.setTextColor(ChangeDirection.COLOR.getColor((Float.parseFloat(String.valueOf(quote.getChange())))));



        return rowView;
    }

    /**
     * Asks for the symbol's time and sales at a five-minute interval, turns each bar's close into
     * a chart point, caches the result under the symbol and draws it into graph. The request is
     * started on a new thread, and the listeners below handle its outcome. graph is the chart of
     * the row that made the request, so if the list has rebuilt that row, the data lands on the
     * earlier view and the new row picks it up from the cache next time.
     */
    void loadTimeSales(String symbol, BehaviorSubject<LineData> lineDataPublisher,Float priceChange,LineChart graph){



        Response.Listener<String> responseListener = new Response.Listener<String>(){

            @Override
            public void onResponse(String response){

                Gson gson = new Gson();
                try {
                    JSONObject json = new JSONObject(response);
                    List<Entry> entries = new ArrayList<>();
                    // A single data point comes back as an object, several as an array.
                    Boolean isData = json.getJSONObject("series").get("data") instanceof JSONObject;
                    if(isData){

                        Type type = new TypeToken<SymbolChartData>() {}.getType();
                        SymbolChartData chartData = gson.fromJson(json.getJSONObject("series").getJSONObject("data").toString(), type);
                        // A single bar yields one point at x 0. With several bars, bar i becomes
                        // point (i, close): closes of 10.0, 10.5 and 10.2 plot (0,10.0), (1,10.5)
                        // and (2,10.2).
                        entries.add(new Entry(0, Float.parseFloat(String.valueOf(chartData.getClose()))));

                    }else{

                        Type type = new TypeToken<List<SymbolChartData>>() {}.getType();
                        List<SymbolChartData> symbolChartData = gson.fromJson(json.getJSONObject("series").getJSONArray("data").toString(), type);


                        for (int i = 0; i < symbolChartData.size(); i++) {
                            SymbolChartData data = symbolChartData.get(i);
                            entries.add(new Entry(i, Float.parseFloat(String.valueOf(data.getClose()))));
                        }
                    }




                    // The line and fill take the colour ChangeDirection gives for priceChange, so
                    // a negative change draws the whole chart in its colour; circles, values and
                    // icons are off so only the filled line shows.
                    LineDataSet dataSet = new LineDataSet(entries, "DataSet 1"); // add entries to dataset
                    dataSet.setFillColor(ChangeDirection.COLOR.getColor(priceChange));
                    dataSet.setColor(ChangeDirection.COLOR.getColor(priceChange));
                    dataSet.setDrawCircles(false);
                    dataSet.setDrawFilled(true);
                    dataSet.setDrawValues(false);
                    dataSet.setDrawIcons(false);
                    List<ILineDataSet> dataSets = new ArrayList<>();
                    dataSets.add(dataSet);

                    LineData lineData = new LineData(dataSets);
                    // The data is cached before drawing, so the next getView for this symbol takes
                    // the cache branch without a new request.
                    timeSales.add(new StocksTimeSales(symbol,lineData));

                    graph.setData(lineData);
                    graph.getData().setHighlightEnabled(false);
                    graph.invalidate();



                } catch (JSONException e) {
                    // A response that is not JSON or lacks a series object ends here: nothing is
                    // cached, the chart stays blank and the row requests again the next time it is
                    // built.
                    e.printStackTrace();
                }

            }
        };

        // A failed request adds nothing to the cache, so the row requests again the next time it
        // is built.
        Response.ErrorListener errorListener = new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                Log.d("","");
            }
        };

        new Thread(new Runnable() {
            public void run() {
                Tradier.sharedInstance.market.getTimeAndSales(responseListener, errorListener, "/timesales?symbol=" + symbol + "&interval=5min");
            }
        }).start();

    }

    /**
     * Replaces the rows without notifying the list; the next emission from the quote stream
     * replaces them again.
     */
    public void setData(List<Quote> item){
        this.item = item;
    }

    /**
     * Stops the quote updates; until this runs, the stream keeps this adapter referenced and keeps
     * calling notifyDataSetChanged.
     */
    public void deleteDisposable() {
        disposable.clear();
    }
}
