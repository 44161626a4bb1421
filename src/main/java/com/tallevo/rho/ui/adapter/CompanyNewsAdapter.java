/*
 * Shows a live price header at row 0 and the company's news items below it, so row n displays
 * item[n - 1]. The header first shows the last price, change and percent change given to the
 * constructor. It then subscribes to the quote Observable, and each later Quote overwrites those
 * views. headerSubscription holds only the newest subscription, so rebuilding the header disposes
 * the previous one. News rows show the headline and a line made of the source and the formatted
 * timestamp.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevo.rho.Decoder.StringParser;
import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.ChangeDirection;
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyNews;
import com.tallevo.rho.ui.Model.Quote;
import com.tallevo.rho.utilities.Common;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;

public class CompanyNewsAdapter extends BaseAdapter {

    private Context context;
    private CompanyNews[] item;
    /**
     * Stream of quotes whose emissions rewrite the header row after it is built.
     */
    Observable<Quote> quoteObserver;
    /**
     * Together with lastprice and changePer, this is what the header shows until the first quote
     * arrives.
     */
    Double change = 0.0;
    Double lastprice = 0.0;
    Double changePer = 0.0;
    /** The subscription of the header built last; building the header again disposes it. */
    Disposable headerSubscription;

    public CompanyNewsAdapter(){}

    /**
     * A 12-hour clock with an AM/PM marker and the literal word "at" between the date and the
     * time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy 'at' hh:mm aa");

    public CompanyNewsAdapter(Context context, CompanyNews[] item, Observable<Quote> quoteObserver, Double lastPrice, Double change, Double changePer){
        this.context = context;
        this.item = item;
        this.quoteObserver = quoteObserver;
        this.lastprice = lastPrice;
        this.change = change;
        this.changePer = changePer;

    }

    @Override
    public int getCount() {
        // first row is the price header
        return item.length + 1;
    }

    @Override
    public Object getItem(int position) {
        return item[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        // Row 0 is always the header, whatever the news array holds.
        if (position == 0) {
            rowView = inflater.inflate(R.layout.trade_price, parent, false);

            TextView txtLastPrice = (TextView)rowView.findViewById(com.tallevo.tradehawk.R.id.txtLastPrice);
            TextView txtChange = (TextView)rowView.findViewById(com.tallevo.tradehawk.R.id.txtChange);
            LinearLayout linearLayout = (LinearLayout)rowView.findViewById(R.id.priceLayout);
            linearLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());
            txtLastPrice.setText(StringParser.getSharedInstance().currencyFormatter(lastprice));
            // Builds the text as the change, then the percent in parentheses followed by "%".
            txtChange.setText(Common.sharedInsance.formatNumber(change) + "(" + Common.sharedInsance.formatNumber(changePer) + "%)");
            // The Double goes through String to Float only to choose the colour by sign. A null
            // change becomes the string "null", and parseFloat throws NumberFormatException.
            txtChange.setTextColor(ChangeDirection.COLOR.getColor(Float.parseFloat(String.valueOf(change))));
            txtLastPrice.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());

            // Each time row 0 is built, its subscription replaces the one of the header built
            // before, and every later quote rewrites this header's views. Emissions must arrive on
            // the main thread, because the callback writes to views directly.
            if (headerSubscription != null) headerSubscription.dispose();
            headerSubscription = quoteObserver.subscribe(data -> {
                txtLastPrice.setText(StringParser.getSharedInstance().currencyFormatter(data.getLast()));
                txtChange.setText(Common.sharedInsance.formatNumber(Double.valueOf(data.getChange())) + " (" + Common.sharedInsance.formatNumber(Double.valueOf(data.getChange_percentage())) + "%)");
                txtChange.setTextColor(ChangeDirection.COLOR.getColor(Float.parseFloat(String.valueOf(data.getChange()))));

            });

        }else {

            rowView = inflater.inflate(R.layout.trade_news_list_item, parent, false);

            LinearLayout itemMain = (LinearLayout) rowView.findViewById(R.id.newsItemMain);
            TextView txtHeadline = (TextView) rowView.findViewById(R.id.newsTitle);
            TextView txtDate = (TextView) rowView.findViewById(R.id.newsDate);

            txtHeadline.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
            txtDate.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());


            // The local variable shadows the field, so the array is reached through
            // CompanyNewsAdapter.this. The offset of one skips the header: position 1 shows
            // item[0].
            CompanyNews item = CompanyNewsAdapter.this.item[position - 1];
            txtHeadline.setText(item.getHeadline());
            // Long.valueOf turns the datetime string into a number, which SimpleDateFormat.format
            // treats as epoch milliseconds. A non-numeric datetime throws NumberFormatException.
            txtDate.setText(item.getSource() + " - " + dateFormat.format(Long.valueOf(item.getDatetime())));


            itemMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());
        }

        return rowView;
    }

}
