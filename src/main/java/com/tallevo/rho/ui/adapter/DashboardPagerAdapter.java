/*
 * Builds one swipeable dashboard page per account balance, each showing total equity, cash, stock
 * and option values, a three-slice pie chart, and lists of the account's stock and option
 * positions. instantiateItem inflates a page, themes it, and subscribes it to the shared balance
 * and position streams; on each emission the page looks up its own account number and redraws its
 * text, chart or lists. Each page's subscriptions are collected in a CompositeDisposable stored as
 * the root view's tag, which destroyItem disposes. All pages share the displayOnTop flag and the
 * fragment transaction: scrolling any page decides whether the portfolio value is mirrored into
 * the activity title, and the info button on any page uses up the transaction and replaces it.
 */
package com.tallevo.rho.ui.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.tallevo.rho.Decoder.OtherParsers;
import com.tallevo.rho.Decoder.StringParser;
import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Main3Activity;
import com.tallevo.rho.ui.Model.DashboardBalances;
import com.tallevo.rho.ui.Model.Positions.Position;
import com.tallevo.rho.ui.Model.Positions.PositionData;
import com.tallevo.rho.ui.Model.Quote;
import com.tallevo.rho.ui.fragments.AccountDetailsFragment;
import com.tallevo.rho.ui.fragments.SettingsFragment;
import com.tallevo.rho.utilities.Common;
import com.tallevo.rho.utilities.Constants;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class DashboardPagerAdapter extends PagerAdapter {

  private final Random random = new Random();
  /**
   * Indexed by pager position: page i shows balances.get(i), and that entry's account number keys
   * every lookup the page makes.
   */
  ArrayList<DashboardBalances> balances;
  Activity context;
  DashboardBalances pageBalance;
  Observable<DashboardBalances[]> dashboardObservable;
  /**
   * Shared by every page; the info button commits it and then swaps in a fresh transaction, so it
   * is only valid until the next tap.
   */
  FragmentTransaction transaction;
  Common shared;
  StringParser stringParser;
  Observable<List<Quote>> quotes;
  private int mSize;
  /**
   * True while a page's portfolio value is scrolled fully out of view. While it is set, each
   * balance update copies that value into the activity title. One flag serves every page.
   */
  private Boolean displayOnTop = false;
  Observable<ArrayList<PositionData>> positionsStocks;
  Observable<ArrayList<PositionData>> positionsOptionsStocks;
  ArrayList<RecyclerView> adapters = new ArrayList<>();

  /**
   * Each holds the adapter most recently built by any page's position stream; each page's list
   * keeps a reference to its own adapter.
   */
  ModalListAdapter adapter=null;ModalListAdapterCondition optionsAdapter=null;

  public DashboardPagerAdapter(
      Activity context,
      ArrayList<DashboardBalances> balances,
      Observable<DashboardBalances[]> observable,
      FragmentTransaction transaction,Observable<List<Quote>> quotes, Observable<ArrayList<PositionData>> positionsStocks,
      Observable<ArrayList<PositionData>> positionsOptionsStocks) {
    this.balances = balances;
    // The page count is fixed here. getCount does not follow later changes to the balances list
    // unless a new adapter is built.
    mSize = balances.size();


    this.dashboardObservable = observable;
    displayOnTop = false;
    this.transaction = transaction;
    this.shared = Common.sharedInsance;
    stringParser = StringParser.getSharedInstance();
    this.context = context;
    this.quotes=quotes;
    this.positionsStocks=positionsStocks;
    this.positionsOptionsStocks=positionsOptionsStocks;
    adapters.clear();
  }

  @Override
  public int getCount() {
    return mSize;
  }



  @NonNull
  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    // The page key returned by instantiateItem is the root view itself, so it can be removed
    // directly. Its subscriptions, kept in its tag, end with it, and its lists drop their rows.
    container.removeView((View) object);
    ((CompositeDisposable) ((View) object).getTag()).dispose();
    ((RecyclerView) ((View) object).findViewById(R.id.modalListView)).setAdapter(null);
    ((RecyclerView) ((View) object).findViewById(R.id.modaloptionsRecyclerView)).setAdapter(null);
  }

  /**
   * Returns the root view itself as the page key. isViewFromObject matches it by identity, and
   * destroyItem casts it back to a View.
   */
  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {

    // Inflate the layout
    ViewGroup layout = null;
    // Inflated with attachToRoot false, so the page joins the container only at the end, after all
    // views are wired.
    layout =
        (ViewGroup)
            LayoutInflater.from(context)
                .inflate(R.layout.dashboard_pager_item, container, false);
    ImageButton btnInfo;
    btnInfo = layout.findViewById(com.tallevo.tradehawk.R.id.btnInfo);
    // destroyItem reads this tag back and disposes it, so every subscription this page makes must
    // be added here to end with the page.
    CompositeDisposable pageSubscriptions = new CompositeDisposable();
    layout.setTag(pageSubscriptions);

    View cashView = layout.findViewById(R.id.cashView);

    balances.size();
    // The position must be below balances.size(); getCount reports the size captured when the
    // adapter was built.
    pageBalance = balances.get(position);

    // Captured as final so this page's subscriptions and click listener always look up data for
    // this page's account; they read its balance by position, as pageBalance holds the page made last.
    final String accountNumber = pageBalance.getBalance().getAccount_number();

    View stocksView = layout.findViewById(R.id.stocksView);
    stocksView.setTag(pageBalance);
    View optionsView = layout.findViewById(R.id.optionsView);

    TextView cashLabel = layout.findViewById(R.id.txtCashLabel);
    TextView stocksLabel = layout.findViewById(R.id.txtStocksLabel);
    TextView optionsLabel = layout.findViewById(R.id.txtOptionsLabel);

    TextView txtPortfolioValue = layout.findViewById(R.id.txtPortfolioValue);

    TextView cash = layout.findViewById(R.id.txtCash);
    TextView stocks = layout.findViewById(R.id.txtStocks);
    TextView options = layout.findViewById(R.id.txtOptions);

    RelativeLayout mainLayoutChart = layout.findViewById(R.id.mainLayoutChart);

    PieChart pieChart = layout.findViewById(com.tallevo.tradehawk.R.id.chart1);
    // MPAndroidChart takes this radius as a percent of the chart radius, so 92 leaves a thin ring
    // of slices around a large centre holding the text.
    pieChart.setHoleRadius(92f);

    // Per-page list reused by every dashboard emission. It is cleared at the start of each one so
    // the chart always holds exactly the three new slices.
    ArrayList<PieEntry> values = new ArrayList<PieEntry>();

    pieChart.setDrawCenterText(true);
    pieChart.setCenterTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
    pieChart.setCenterTextSize(16f);
    pieChart.getDescription().setEnabled(false);
    pieChart.setDrawSliceText(false);
    pieChart.getLegend().setEnabled(false);

    pieChart.setTransparentCircleRadius(0.5f);
    pieChart.setHoleColor(ThemeManager.sharedInsance.theme.getBackgroundColor());
    Description description = new Description();
    description.setText("");
    pieChart.setDescription(description);

    NestedScrollView nestedScrollView = layout.findViewById(R.id.scroller);
    // Used only as an output buffer: getLocalVisibleRect overwrites it on every scroll, so the hit
    // rect taken here before layout is never read.
    final Rect scrollBounds = new Rect();
    nestedScrollView.getHitRect(scrollBounds);

    // Reset for each new page so the title is not left mirroring a value from a page scrolled
    // earlier.
    displayOnTop = false;
    nestedScrollView.setOnScrollChangeListener(
        new NestedScrollView.OnScrollChangeListener() {
          @Override
          public void onScrollChange(
              NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (txtPortfolioValue != null) {
              // getLocalVisibleRect fills scrollBounds with the part of the value still on screen
              // and returns false only when none of it is visible. Only then is the value copied
              // into the title; both visible cases clear it.
              if (txtPortfolioValue.getLocalVisibleRect(scrollBounds)) {
                if (txtPortfolioValue.getLocalVisibleRect(scrollBounds)
                    && scrollBounds.height() >= txtPortfolioValue.getHeight()) {
                  // textview is fully visible
                  displayOnTop = false;
                  ((Main3Activity) context).setTitle("");
                } else {
                  // textview is partially visible
                  displayOnTop = false;
                  ((Main3Activity) context).setTitle("");
                }
              } else {
                // textview is entirely hidden

                ((Main3Activity) context).setTitle(txtPortfolioValue.getText().toString());

                displayOnTop = true;
              }
            }
          }
        });

    // Runs on every balance emission for the life of the page. Each run redraws the three values,
    // the pie slices and the centre text from this account's current balance.
    pageSubscriptions.add(dashboardObservable.subscribe(
        data -> {
          String classification = data[0].getClassification();
          values.clear();

          Double shortStockValue = 0.0;

          // The emitted array covers all accounts, so this page's entry is found by the account
          // number captured when the page was built, not by its position.
          DashboardBalances currentBal =
              OtherParsers.getSharedInstance().findDashboardBalance(data, accountNumber);

          // Keeps the title current while the value is scrolled off screen. The settings screen
          // shows its own title instead.
          if (displayOnTop) if (Main3Activity.selectedFragment != null) {
            if (Main3Activity.selectedFragment instanceof SettingsFragment) {
              ((Main3Activity) context).setTitle("Menu");
            } else {
              ((Main3Activity) context).setTitle(txtPortfolioValue.getText().toString());
            }
          }

          // Short stock value comes from the margin block for margin accounts and from the pdt
          // block for pdt accounts. Any other account type, or a missing block, leaves it at 0.0.
          if (currentBal.getBalance().getAccount_type().equalsIgnoreCase("margin")) {
            shortStockValue =
                currentBal.getBalance().getMargin() != null
                    ? currentBal.getBalance().getMargin().getStock_short_value()
                    : 0.0;
          } else if (currentBal.getBalance().getAccount_type().equalsIgnoreCase("pdt")) {
            shortStockValue =
                currentBal.getBalance().getPdt() != null
                    ? currentBal.getBalance().getPdt().getStock_short_value()
                    : 0.0;
          }
          txtPortfolioValue.setText(
              Constants.currency
                  + this.shared.formatNumberWithComma(currentBal.getBalance().getTotal_equity()));
          cash.setText(
              stringParser.currencyFormatter(currentBal.getBalance().getTotal_cash().doubleValue()));

          // Stocks show long value plus short value; for example, long 1000.0 and short 250.0 give
          // 1250.0, formatted as currency.
          stocks.setText(
              stringParser.currencyFormatter(
                  Double.parseDouble(
                      String.valueOf(
                          currentBal.getBalance().getStock_long_value().doubleValue()
                              + shortStockValue.doubleValue()))));

          // Options likewise combine the long and short option values.
          options.setText(
              stringParser.currencyFormatter(
                  Double.parseDouble(
                      String.valueOf(
                          currentBal.getBalance().getOption_long_value().doubleValue()
                              + currentBal.getBalance().getOption_short_value().doubleValue()))));

          // This string is passed to Float.parseFloat, so formatNumber must yield a plain number
          // here. Only the cash total treats an empty string as a zero slice.
          String cashTotal =
              this.shared.formatNumber(currentBal.getBalance().getTotal_cash());

          values.add(
              new PieEntry(
                  (cashTotal != null && cashTotal.equalsIgnoreCase(""))
                      ? 0
                      : Float.parseFloat(cashTotal),
                  0));
          Float stocksTotal =
              Float.parseFloat(
                  this.shared.formatNumber(
                      Double.parseDouble(
                          String.valueOf(
                              currentBal.getBalance().getStock_long_value().doubleValue()
                                  + shortStockValue))));

          // Entries are added in the order cash, stocks, options, matching the order of the three
          // colors set on the data set below, so slice i takes color i.
          values.add(new PieEntry(stocksTotal, 1));
          Float optionsTotal =
              Float.parseFloat(
                  this.shared.formatNumber(
                      Double.parseDouble(
                          String.valueOf(
                              currentBal.getBalance().getOption_long_value().doubleValue()
                                  + currentBal.getBalance().getOption_short_value().doubleValue()))));
          values.add(new PieEntry(optionsTotal, 2));

          PieDataSet pieDataSet = new PieDataSet(values, "");
          pieDataSet.setColors(
              ThemeManager.sharedInsance.theme.getCashColor(),
              ThemeManager.sharedInsance.theme.getStocksColor(),
              ThemeManager.sharedInsance.theme.getOptionsColor());

          // Capitalize the classification
          String label =
              currentBal.getClassification().substring(0, 1).toUpperCase()
                  + currentBal.getClassification().substring(1);
          // Capitalizes the first letter, so a classification "abc" becomes "Abc". The
          // classification must not be empty, or substring(0, 1) throws. The centre then reads
          // this label over the account number.
          String firstLine = label + "\n";
          // Create the label with the manual line break
          String centerText = firstLine + currentBal.getBalance().getAccount_number();

          PieData pieData = new PieData(pieDataSet);

          // Value drawing is turned off on the data after it is attached, and invalidate forces
          // the redraw that shows the new slices.
          pieChart.setCenterText(centerText);
          pieChart.setData(pieData);
          pieData.setDrawValues(false);
          pieChart.invalidate();
        }));

    // The three swatches use the same theme colors as the cash, stocks and options slices. The
    // chart's own legend is turned off.
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(ThemeManager.sharedInsance.theme.getCashColor());
    drawable.setCornerRadius(25);
    cashView.setBackground(drawable);

    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setCornerRadius(25);
    gradientDrawable.setColor(ThemeManager.sharedInsance.theme.getStocksColor());
    stocksView.setBackground(gradientDrawable);

    GradientDrawable gradientDrawableOptions = new GradientDrawable();
    gradientDrawableOptions.setColor(ThemeManager.sharedInsance.theme.getOptionsColor());
    gradientDrawableOptions.setCornerRadius(25);
    optionsView.setBackground(gradientDrawableOptions);

    txtPortfolioValue.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
    cash.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
    stocks.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
    options.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
    cashLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
    stocksLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
    optionsLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());

    btnInfo.setImageResource(ThemeManager.sharedInsance.theme.getInformationIcon());

    btnInfo.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            // With no transaction available, the tap does nothing.
            if (transaction != null) {
              Bundle bundle = new Bundle();
              bundle.putString("account", accountNumber);
              transaction.addToBackStack(null);
              AccountDetailsFragment accountDetailsFragment =
                  AccountDetailsFragment.newInstance();
              accountDetailsFragment.dashboardObservable = dashboardObservable;
              // Passes the balance held at this page's position, along with the shared stream, so
              // the details screen starts from that account's data.
              accountDetailsFragment.dashboardBalances = balances.get(position);
              accountDetailsFragment.setArguments(bundle);
              transaction.replace(R.id.frame_layout, accountDetailsFragment);

              // commitAllowingStateLoss still commits after the activity has saved its state,
              // accepting that this change may be lost if the state is restored.
              transaction.commitAllowingStateLoss();
              // A transaction commits once; the next tap takes a new one.
              transaction = ((Main3Activity) context).getSupportFragmentManager().beginTransaction();
            }
          }
        });

    RecyclerView modalListView = layout.findViewById(R.id.modalListView);
    RecyclerView modalOptionsRecyclerView = layout.findViewById(R.id.modaloptionsRecyclerView);

    LinearLayout linForRecuclerviews = layout.findViewById(R.id.linForrecyclerviews);

    TextView stocksTV = layout.findViewById(com.tallevo.tradehawk.R.id.stocksTV);
    TextView optionsTV = layout.findViewById(R.id.optionsTV);

    RelativeLayout sectionMainLayout = layout.findViewById(R.id.sectionMainLayout);
    sectionMainLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor());

    RelativeLayout sectionMainOptionLayout = layout.findViewById(R.id.sectionMainOptionLayout);
    sectionMainOptionLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor());

    modalListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

    stocksTV.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());

    optionsTV.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());

    modalOptionsRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

    // The stock list stays empty until the first positions emission sets an adapter.
    modalListView.setAdapter(null);

    // Shows the stock section only when this account has stock positions; otherwise the header,
    // the section and the list are all hidden.
    pageSubscriptions.add(positionsStocks.subscribe(
            data -> {
              int size = data.size();

              stocksTV.setVisibility(View.VISIBLE);
              sectionMainLayout.setVisibility(View.VISIBLE);

              // Duplicates are removed by PositionData's equals and hashCode. The emitted list
              // itself is rewritten in place, and its order becomes the HashSet's iteration order.
              Set<PositionData> uniqueItems = new HashSet<>();
              uniqueItems.addAll(data);

              // Clear the original ArrayList and add back the unique items
              data.clear();
              data.addAll(uniqueItems);

              // Keeps only the position groups whose account matches this page's account number.
              List<PositionData> samegroup =
                      OtherParsers.getSharedInstance().findPositionData(data, accountNumber);

              if (samegroup.size() > 0) {

                List<Position> stockPositions = OtherParsers.getSharedInstance().findStocksInList(samegroup);
                stocksTV.setVisibility(View.VISIBLE);
                sectionMainLayout.setVisibility(View.VISIBLE);

                adapter=null;
                // A new adapter is built on every emission, bound to this page's balance and the
                // shared quote stream.
                adapter = new ModalListAdapter(context, stockPositions, balances.get(position).getBalance(), quotes);
                modalListView.setAdapter(adapter);
                modalListView.setVisibility(View.VISIBLE);
              } else {
                stocksTV.setVisibility(View.GONE);
                sectionMainLayout.setVisibility(View.GONE);
                modalListView.setVisibility(View.GONE);
              }
            }));

    // Same pattern for options, except that no duplicates are removed; an empty match hides the
    // options header, section and list.
    pageSubscriptions.add(positionsOptionsStocks.subscribe(
            data -> {

              List<PositionData> samegroup =
                      OtherParsers.getSharedInstance().findPositionData(data, accountNumber);

              sectionMainOptionLayout.setVisibility(View.VISIBLE);
              optionsTV.setVisibility(View.VISIBLE);
              if (samegroup.size() > 0) {
                sectionMainOptionLayout.setVisibility(View.VISIBLE);
                optionsTV.setVisibility(View.VISIBLE);
                List<Position> optionPositions =
                        OtherParsers.getSharedInstance().findOptionsInList(samegroup);

                optionsAdapter = new ModalListAdapterCondition(context, optionPositions, balances.get(position).getBalance(), quotes);
                modalOptionsRecyclerView.setAdapter(optionsAdapter);
                modalOptionsRecyclerView.setVisibility(View.VISIBLE);
              } else {
                sectionMainOptionLayout.setVisibility(View.GONE);
                optionsTV.setVisibility(View.GONE);
                modalOptionsRecyclerView.setVisibility(View.GONE);
              }
            }));

    // Add the inflated layout to the container
    container.addView(layout);
    return layout;
  }

  /**
   * Detaches each RecyclerView held in adapters and drops it from the list. Any exception thrown
   * while doing this is swallowed.
   */
  public void setDataNull(){
    try {
      for(int i=0;i<adapters.size();i++){
        adapters.get(i).setAdapter(null);
        adapters.remove(i);
      }
    } catch (Exception error) {

    }
  }

  /**
   * Clears the shared flag so balance updates stop copying the portfolio value into the title
   * until a scroll hides it again.
   */
  public void setBoolean() {

    displayOnTop = null;
    displayOnTop = false;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }
}
