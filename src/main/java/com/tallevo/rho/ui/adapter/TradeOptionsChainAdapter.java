/*
 * Supplies one row per option quote for a list view, showing last price, percent change, bid, ask
 * and strike, and shades each row by comparing its strike with the underlying price held in
 * lastPrice. Calls count as in the money when the strike is at or below that price, and puts when
 * it is at or above. Any other option type keeps the layout's own colours. setValue swaps the
 * quote list and the reference price together and does not notify the list.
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
import com.tallevo.rho.ui.Model.Quote;
import com.tallevo.rho.utilities.Common;

import java.util.List;

public class TradeOptionsChainAdapter extends BaseAdapter {
    private Context context;
    private List<Quote> item;
    /**
     * Underlying price that every strike is compared against; it is unboxed in those comparisons,
     * so a null value throws when a call or put row is built.
     */
    private Double lastPrice;
    /**
     * Leaves item and lastPrice null, so getCount throws until setValue supplies data.
     */
    public  TradeOptionsChainAdapter(){}
    public TradeOptionsChainAdapter(Context context, List<Quote> item,Double lastPrice){
        this.context =context;
        this.item = item;
        this.lastPrice = lastPrice;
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
        // A fresh row is inflated on every call and convertView is ignored, so nothing carries
        // over between rows and every colour below is set anew.
        View rowView = inflater.inflate(R.layout.trade_chain_list_item, parent, false);


        LinearLayout chainMain = (LinearLayout) rowView.findViewById(R.id.chainMain);

        Quote selectedItem = item.get(position);
        final TextView txtLast = (TextView)rowView.findViewById(R.id.txtLast);
        TextView txtPerChange = (TextView) rowView.findViewById(R.id.txtPerChange);
        TextView txtBid = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtBid);
        TextView txtAsk = (TextView) rowView.findViewById(com.tallevo.tradehawk.R.id.txtAsk);
        TextView txtStrike = (TextView) rowView.findViewById(R.id.txtStrike);

        // Last price and percent change are written only when the last price is non-zero; a last
        // of 0.0 leaves both views with the layout's default text.
        if(Double.valueOf(selectedItem.getLast()) != 0.0){

            txtLast.setText(Common.sharedInsance.formatNumber(Double.valueOf(selectedItem.getLast())));
            txtPerChange.setText(Common.sharedInsance.formatNumber(Double.valueOf(selectedItem.getChange_percentage())) + "%");

        }

        if(selectedItem.getOption_type().equalsIgnoreCase("call")){
            // Example: with the underlying at 150.0, a 145 call (145 <= 150) gets the in-the-money
            // background and value colours, and a 155 call gets the out-of-the-money ones; a
            // strike equal to the price counts as in the money.
            if (selectedItem.getStrike() <= lastPrice){
                chainMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getInTheMoneyColor());
                txtLast.setTextColor(ThemeManager.sharedInsance.theme.getInTheMoneyValueColor());
                txtBid.setTextColor(ThemeManager.sharedInsance.theme.getInTheMoneyValueColor());
                txtAsk.setTextColor(ThemeManager.sharedInsance.theme.getInTheMoneyValueColor());
                txtStrike.setTextColor(ThemeManager.sharedInsance.theme.getInTheMoneyValueColor());
            }else{
                chainMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getOutOfTheMoneyColor());
                txtLast.setTextColor(ThemeManager.sharedInsance.theme.getOutTheMoneyValueColor());
                txtBid.setTextColor(ThemeManager.sharedInsance.theme.getOutTheMoneyValueColor());
                txtAsk.setTextColor(ThemeManager.sharedInsance.theme.getOutTheMoneyValueColor());
                txtStrike.setTextColor(ThemeManager.sharedInsance.theme.getOutTheMoneyValueColor());
            }

        }

        if(selectedItem.getOption_type().equalsIgnoreCase("put")){

            // For puts the test flips: with the underlying at 150.0, a 155 put (155 >= 150) is in
            // the money and a 145 put is not; equality again counts as in the money.
            if (selectedItem.getStrike() >= lastPrice) {
                chainMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getInTheMoneyColor());
                txtLast.setTextColor(ThemeManager.sharedInsance.theme.getInTheMoneyValueColor());
                txtBid.setTextColor(ThemeManager.sharedInsance.theme.getInTheMoneyValueColor());
                txtAsk.setTextColor(ThemeManager.sharedInsance.theme.getInTheMoneyValueColor());
                txtStrike.setTextColor(ThemeManager.sharedInsance.theme.getInTheMoneyValueColor());

            }else{
                chainMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getOutOfTheMoneyColor());
                txtLast.setTextColor(ThemeManager.sharedInsance.theme.getOutTheMoneyValueColor());
                txtBid.setTextColor(ThemeManager.sharedInsance.theme.getOutTheMoneyValueColor());
                txtAsk.setTextColor(ThemeManager.sharedInsance.theme.getOutTheMoneyValueColor());
                txtStrike.setTextColor(ThemeManager.sharedInsance.theme.getOutTheMoneyValueColor());
            }

        }


        // Bid, ask and strike are filled for every row, even when the last price was zero; the
        // strike goes through the option currency formatter rather than formatNumber.
        txtBid.setText(Common.sharedInsance.formatNumber(Double.valueOf(selectedItem.getBid())));
        txtAsk.setText(Common.sharedInsance.formatNumber(Double.valueOf(selectedItem.getAsk())));
        txtStrike.setText(StringParser.getSharedInstance().currencyFormatterOption(selectedItem.getStrike()));

        // The percent-change colour comes from the sign of the value via ChangeDirection, and it
        // is applied even when the percent text above was not set.
        txtPerChange.setTextColor(ChangeDirection.COLOR.getColor(Float.parseFloat(String.valueOf(selectedItem.getChange_percentage()))));

        selectedItem.getOption_type().equalsIgnoreCase("call");

        return rowView;
    }

    /**
     * Both values are stored by reference, so later edits the caller makes to the same list show
     * up here too.
     */
    public void setValue(List<Quote> item,Double lastPrice){

        this.item = item;
        this.lastPrice = lastPrice;
    }
}
