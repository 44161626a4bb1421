/*
 * Feeds a RecyclerView of stock rows from a list of Stocks, each row showing symbol, price,
 * percent change and a small filled line chart with axes, grid, labels and legend removed. The row
 * count is twice the list size, and each position wraps around the list by modulo, so every stock
 * is shown twice in sequence. setData only swaps the list; RecyclerView redraws rows after a
 * notify call.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.ChangeDirection;
import com.tallevo.rho.ui.Model.Stocks;
import com.tallevo.rho.ui.adapter.viewholders.SymbolViewHolder;
import com.tallevo.rho.utilities.Constants;

import java.util.ArrayList;

public class DashboardSymbolsAdapter extends RecyclerView.Adapter<SymbolViewHolder> {

  private Context context;
  ArrayList<Stocks> item;

  /**
   * Leaves item null, so getItemCount reports 0 until setData supplies a list.
   */
  public DashboardSymbolsAdapter() {}

  public DashboardSymbolsAdapter(
      Context context,
      ArrayList<Stocks> item
      ) {
    this.context = context;
    int len = item.size();
    this.item = item;
  }

  @Override
  public SymbolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.dashboard_symbols_item, parent, false);
    return new SymbolViewHolder(view);
  }

  public void onBindViewHolder(SymbolViewHolder holder, final int position) {
      // Wraps the doubled position back onto the list: with 3 stocks there are 6 rows, and
      // position 4 shows stock 4 % 3 = 1. An empty list gives a count of 0, so no bind reaches the
      // modulo.
      int adjustedPosition = position % item.size();

      Stocks stock = item.get(adjustedPosition);

    holder.getSymbol().setText(stock.getStockname());

    holder.getSymbol().setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
    holder.getPrice().setText(Constants.currency + "" + stock.getPrice());
    holder.getPrice().setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());

    holder.getChange().setText(stock.getPriceChange() + "%");
    // The change color follows a change value, which must parse as a float; without one the
    // neutral color is set, so a reused row drops its last stock's color.
    boolean hasPriceChange = stock.getPriceChange() != null && !stock.getPriceChange().equalsIgnoreCase("");
    if (hasPriceChange) {
      holder
          .getChange()
          .setTextColor(ChangeDirection.COLOR.getColor(Float.parseFloat(stock.getPriceChange())));
    } else {
      holder.getChange().setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
    }

    // A new data set is built on every bind from the stock's time-and-sale points. Without a
    // change value the line keeps the library's default colors.
    LineDataSet dataSet = new LineDataSet(stock.getDataTimesale(), "DataSet 1");

    if (hasPriceChange) {
      dataSet.setFillColor(ChangeDirection.COLOR.getColor(Float.parseFloat(stock.getPriceChange())));
      dataSet.setColor(ChangeDirection.COLOR.getColor(Float.parseFloat(stock.getPriceChange())));
    }
    dataSet.setDrawCircles(false);
    dataSet.setDrawFilled(true);
    dataSet.setDrawValues(false);
    dataSet.setDrawIcons(false);

    ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
    dataSets.add(dataSet); // add the datasets

    // create a data object with the data sets
    LineData data = new LineData(dataSets);

    holder.getChart().getXAxis().setDrawGridLines(false);
    holder.getChart().getXAxis().setDrawAxisLine(false);
    holder.getChart().getAxisLeft().setDrawGridLines(false);
    holder.getChart().getAxisRight().setDrawAxisLine(false);
    holder.getChart().getAxisRight().setDrawGridLines(false);
    holder.getChart().getDescription().setEnabled(false);

    holder.getChart().getAxisLeft().setDrawLabels(false);
    holder.getChart().getAxisLeft().setDrawAxisLine(false);
    holder.getChart().setDrawBorders(false);
    holder.getChart().setScaleEnabled(false);
    holder.getChart().getAxisRight().setDrawLabels(false);
    holder.getChart().getXAxis().setDrawLabels(false);
    holder.getChart().getLegend().setEnabled(false);

    holder.getChart().setData(data);

    // Set after setData because getData() returns the data just attached; this turns off tap
    // highlighting on the chart.
    holder.getChart().getData().setHighlightEnabled(false);
  }

  @Override
  public int getItemCount() {
    // A null list yields 0 rows; otherwise each stock counts twice, matching the modulo in
    // onBindViewHolder.
    return item == null ? 0 : item.size()*2;
  }

  public void setData(
          ArrayList<Stocks> item
  ) {
    this.item = item;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }


}
