/*
 * Builds the rows of a trade-entry list. Each order leg gets a row with its live quote, buy or
 * sell side, open or close effect and quantity, and one final row holds the order type, time in
 * force, limit and stop prices and, for more than one leg, the net bid, ask and mid of the whole
 * order. Taps and dialogs write their changes to the legs held here and to the hosting
 * TradeActivity through casts of the context, and most then call notifyDataSetChanged so getView
 * rebuilds every row from the new state. The net figures come from calculateDebitCreditBid, which
 * sums the legs' quotes through bidCalculate and askCalculate and writes into debit views that the
 * options row stores in fields. The public setters replace the state that the next getView reads.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tallevo.rho.Decoder.OptionDecoder;
import com.tallevo.rho.Decoder.OtherParsers;
import com.tallevo.rho.Decoder.StringParser;
import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.Order.Leg;
import com.tallevo.rho.ui.Model.Order.NewOrder;
import com.tallevo.rho.ui.Model.Order.OrderSide;
import com.tallevo.rho.ui.Model.Quote;
import com.tallevo.rho.ui.activities.TradeActivity;
import com.tallevo.rho.utilities.Common;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds order state copied from a NewOrder and edits it in place. Leg rows, the options row and
 * the net calculations all read the same fields, so a change made from one row shows in the others
 * after the next rebuild.
 */
public class NewOrderAdapter extends BaseAdapter {
    /**
     * Leg list read from the NewOrder. Rows, listeners and the net sums index it by list position,
     * and setLegs replaces it.
     */
    ArrayList<Leg> legs;
    Context context;

    /**
     * Shown and edited in the options row. toString is called on this field and on stopPrice every
     * time that row is built, so both must be non-null by then.
     */
    Double limitPrice;
    /**
     * Order type name that picks which price rows the options row shows. It is compared ignoring
     * case with Net Credit, Net Debit, market, even, limit, stop and Stop Limit, and any other
     * value leaves both price rows as the layout sets them.
     */
    String type;
    Double stopPrice;

    /**
     * Row count: the number of legs plus one for the options row. For example, two legs give three
     * rows, with positions 0 and 1 for legs and position 2 for the options row.
     */
    int mSize=0;
    String timeInForce;
    /**
     * Symbols aligned by position with legs. Each read checks the list size first, so when the
     * list is shorter than legs the extra rows just lose the symbol-based labels, buttons and
     * quote matching.
     */
    ArrayList<String> symbol;
    /**
     * Scratch value shared by the side and session listeners of every leg row. Each listener
     * writes it and then copies it to its own leg and to the activity.
     */
    String side="buy";
    /**
     * Set for each leg in bidCalculate and read inside its quote lambdas; askSymbol plays the same
     * part in askCalculate.
     */
    String bidSymbol = "";
    String askSymbol = "";
    /**
     * With update, the side and session segments are disabled and the swap and remove buttons are
     * hidden. With new, the quantity dialog is enabled. Any other value gets neither the disabled
     * segments nor the quantity dialog.
     */
    String updateOrNew = "new";
    /**
     * Net-figure views of the options row. They are null until that row is first built and are
     * reassigned each time it is rebuilt, so they always point at the options row built last.
     */
    TextView txtDebitBid;
    TextView txtDebitAsk;
    TextView txtDebitMid;
    /**
     * Position effect, compared ignoring case with close to choose the closing or opening side
     * names. A single value is shared by all legs, and the session segment of any row changes it.
     */
    String marketstatus = "open";
    TextView txtDebitBidLabel ,txtDebitAskLabel,txtDebitMidLabel;
    /**
     * Running sums filled in by the quote callbacks of bidCalculate and askCalculate. They are
     * fields rather than locals so that those lambdas can add to them.
     */
    Double total = 0.0;
    Double askTotal = 0.0;
    /**
     * While false, the Net Credit and Net Debit rows take the net debit bid as their limit price
     * and push it to the activity on each rebuild. setLimitPrice sets this flag.
     */
    Boolean multiLegUpdated = false;
    NewOrder newOrder;
    /**
     * Title of the limit price dialog. Picking Net Debit or Net Credit in the order type dialog
     * changes it, and it keeps that value after another type is picked.
     */
    String dialogTitle = "Limit Price";
    String numberofshares;
    /**
     * The quote subscription of the leg row built last at each position; building that row again
     * disposes it.
     */
    HashMap<Integer, Disposable> legQuoteSubscriptions = new HashMap<>();
    /**
     * Copies the leg list, row count and both prices from newOrder but does not store newOrder
     * itself. That field stays null until setLegs, so until then the Net Debit branch in getView
     * skips copying the debit bid.
     */
    public NewOrderAdapter(Context context,NewOrder newOrder,String type,String timeInForce,ArrayList<String> symbol,String updateOrNew,String marketstatus){
        this.context = context;
        this.legs = newOrder.getLegs();
        mSize = newOrder.getLegs().size()+1;
        this.limitPrice = newOrder.getLimitPrice();
        this.stopPrice  = newOrder.getStopPrice();
        this.type = type;
        this.timeInForce  = timeInForce;
        this.symbol = symbol;
        this.updateOrNew = updateOrNew;
        this.marketstatus = marketstatus;
Log.d("","");
    }

    @Override
    public int getCount() {

        return mSize;
    }



    /**
     * Reads the leg from the NewOrder stored by setLegs rather than from the legs field.
     */
    @Override
    public Object getItem(int position) {
        return newOrder.getLegs().get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Builds a row from scratch on each call and themes each view from ThemeManager. Its listeners
     * capture position, and those that change order state end in notifyDataSetChanged so that
     * every row picks up the new values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        // Leg count. It hides the swap and remove buttons when there is a single leg, and it shows
        // the net figures only when there is more than one.
        int size = legs.size();
        // Positions below the leg count get a leg row. The final position gets the options row.
        // convertView is ignored, so every call inflates a new view and registers new listeners
        // and a quote subscription, which replaces the one of the row built before there.
        if(position<legs.size()) {

            v= mInflater.inflate(R.layout.layout_trade_leg, parent, false);
        TextView txtLastPrice = (TextView)  v.findViewById(com.tallevo.tradehawk.R.id.txtLastPrice);
        TextView txtLastPriceLabel = (TextView) v.findViewById(R.id.txtLastPriceLabel);
        TextView txtBidLabel = (TextView)v.findViewById(com.tallevo.tradehawk.R.id.txtBidLabel);
        TextView txtBid = (TextView)v.findViewById(com.tallevo.tradehawk.R.id.txtBid);
        TextView txtAskLabel =(TextView) v.findViewById(com.tallevo.tradehawk.R.id.txtAskLabel);
        TextView txtAsk = (TextView)v.findViewById(com.tallevo.tradehawk.R.id.txtAsk);
        TextView txtMidLabel = (TextView)v.findViewById(R.id.txtMidLabel);
        TextView txtMid =(TextView) v.findViewById(R.id.txtMid);
        TextView txtSharesLabel =(TextView) v.findViewById(R.id.txtSharesLabel);
        TextView txtShares= (TextView) v.findViewById(R.id.txtShares);
        TextView txtSymbol =(TextView) v.findViewById(com.tallevo.tradehawk.R.id.txtSymbol);
        LinearLayout legMain = (LinearLayout) v.findViewById(R.id.legMain);
        View viewDivider = v.findViewById(R.id.viewDivider);
        View verticalLineOne = v.findViewById(R.id.verticalLineOne);
        View verticalLineTwo = v.findViewById(R.id.verticalLineTwo);
        View verticalLineThree = v.findViewById(R.id.verticalLineThree);
        View verticalLineFour = v.findViewById(R.id.verticalLineFour);
        View viewBidDivider= v.findViewById(R.id.viewBidDivider);
        ImageView btnReload = (ImageView) v.findViewById(R.id.btnReload);
        ImageView btnRemove = (ImageView) v.findViewById(R.id.btnRemove);
        View viewOptionsDivider = v.findViewById(R.id.viewOptionsDivider);
        RelativeLayout relativeLayoutShares = (RelativeLayout)v.findViewById(R.id.relativeLayoutShares);
        relativeLayoutShares.setClickable(true);


            // The tags carry this row's position to the remove and swap handlers, which read it
            // back as an Integer.
            btnRemove.setTag(position);
            btnReload.setTag(position);
btnRemove.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {

        int pos = (Integer) view.getTag();
        showAlert(context,pos);



    }
});
// Hands the row position to TradeActivity.swapLeg; the cast assumes the context is that activity.
btnReload.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        int pos = (Integer) view.getTag();
        ((TradeActivity)NewOrderAdapter.this.context).swapLeg(pos);
    }
});
        // A tap anywhere in the shares box runs the listener of txtShares. callOnClick calls that
        // listener directly, so the quantity dialog opens for new orders even though txtShares was
        // set non-clickable.
        relativeLayoutShares.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtShares.callOnClick();

            }
        });
            // Swap and remove appear only on multi-leg new orders, and then only for rows whose
            // symbol is an option. A row with no symbol entry at its position keeps the buttons as
            // the layout sets them.
            if(size==1 || (updateOrNew.equalsIgnoreCase("update"))){

                btnReload.setVisibility(View.GONE);
                btnRemove.setVisibility(View.GONE);
            }else{

                if(symbol.size()>position) {
                    if (OptionDecoder.sharedInstance.whetherOption(symbol.get(position))) {
                        btnRemove.setVisibility(View.VISIBLE);
                        btnReload.setVisibility(View.VISIBLE);

                    } else {
                        btnRemove.setVisibility(View.GONE);
                        btnReload.setVisibility(View.GONE);

                    }
                }
            }
            btnReload.setImageResource(ThemeManager.sharedInsance.theme.getSwapIcon());
viewDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());

            verticalLineOne.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
            verticalLineTwo.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
            verticalLineThree.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
            verticalLineFour.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
            viewBidDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());

            viewOptionsDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());

legMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getNavigationColor());


SegmentedGroup tradeOptionsSegment =(SegmentedGroup) v.findViewById(R.id.tradeOptionsSegment);
SegmentedGroup sessionOptionsSegment =(SegmentedGroup) v.findViewById(R.id.sessionOptionsSegment);
tradeOptionsSegment.setTintColor(ThemeManager.sharedInsance.theme.getTintColor());
            tradeOptionsSegment.setTintColor(ThemeManager.sharedInsance.theme.getTintColor(), ThemeManager.sharedInsance.theme.getBackgroundColor());
            // A side whose text contains buy checks Buy, and every other side checks Sell. The
            // segment is checked before its listener is attached, so this initial check does not
            // run the side logic.
            if(legs.get(position).getSide().contains("buy")){
                tradeOptionsSegment.check(R.id.btnBuy);
            }else{
                tradeOptionsSegment.check(R.id.btnSell);
            }
       legs.get(position).getSymbol();
// Maps the tapped side using the shared marketstatus. Buy with close gives BUY_TO_CLOSE for
// options and BUY_TO_COVER otherwise, and Buy with open gives BUY_TO_OPEN or BUY. Sell with close
// gives SELL_TO_CLOSE or SELL, and Sell with open gives SELL_TO_OPEN or SELL_SHORT. The option
// test uses this leg's own symbol.
tradeOptionsSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {


        if(context instanceof TradeActivity){
        switch (checkedId) {
            case R.id.btnBuy:
                if(marketstatus.equalsIgnoreCase("close")){
                    if(OptionDecoder.sharedInstance.whetherOption(legs.get(position).getSymbol())){
                        side = OrderSide.BUY_TO_CLOSE.getQueryStringValue();
                    }else{
                        side = OrderSide.BUY_TO_COVER.getQueryStringValue();
                    }


                }else{
                    if(OptionDecoder.sharedInstance.whetherOption(legs.get(position).getSymbol())){
                        side = OrderSide.BUY_TO_OPEN.getQueryStringValue();
                    }else{
                        side = OrderSide.BUY.getQueryStringValue();
                    }

                }
            break;
            case R.id.btnSell:
                if(marketstatus.equalsIgnoreCase("close")){
                    if(OptionDecoder.sharedInstance.whetherOption(legs.get(position).getSymbol())){
                        side = OrderSide.SELL_TO_CLOSE.getQueryStringValue();
                    }else{
                        side = OrderSide.SELL.getQueryStringValue();
                    }


                }else{
                    if(OptionDecoder.sharedInstance.whetherOption(legs.get(position).getSymbol())){
                        side = OrderSide.SELL_TO_OPEN.getQueryStringValue();
                    }else{
                        side = OrderSide.SELL_SHORT.getQueryStringValue();
                    }

                }
            break;
        }
// The leg gets its new side before calculateDebitCreditBid runs, so the sums count this leg with
// its new sign: buy legs add and sell legs subtract.
legs.get(position).setSide(side);
            ((TradeActivity)context).setSide(side);

calculateDebitCreditBid();

}}
});
            sessionOptionsSegment.setTintColor(ThemeManager.sharedInsance.theme.getTintColor());
            sessionOptionsSegment.setTintColor(ThemeManager.sharedInsance.theme.getTintColor(), ThemeManager.sharedInsance.theme.getBackgroundColor());
            // Only an effect exactly equal to open checks Open; any other value, including Open in
            // another case, checks Close. As with the side segment, this is set before the
            // listener is attached.
            if(legs.get(position).getPositionEffect().equals("open")){
                sessionOptionsSegment.check(R.id.btnOpen);
            }else{
                sessionOptionsSegment.check(R.id.btnClose);
            }
            // For updates, every button in both segments is disabled, so neither listener can run
            // from a tap.
            if (updateOrNew.equalsIgnoreCase("update")) {
                for(int index=0;index<tradeOptionsSegment.getChildCount();index++){
                    tradeOptionsSegment.getChildAt(index).setEnabled(false);
                }
                for(int index=0;index<sessionOptionsSegment.getChildCount();index++){
                    sessionOptionsSegment.getChildAt(index).setEnabled(false);
                }
            }
// Keeps the buy or sell direction found in the leg's current side and swaps only the open or close
// variant. It sets the adapter-wide marketstatus, which later side taps in any row use. A side
// containing neither buy nor sell leaves the shared side value as it was. Unlike the side
// listener, it does not recompute the net figures.
sessionOptionsSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId){
            case R.id.btnClose:
                marketstatus = "close";

                if(legs.get(position).getSide().contains("buy")){
                    if(OptionDecoder.sharedInstance.whetherOption(legs.get(position).getSymbol())){
                        side = OrderSide.BUY_TO_CLOSE.getQueryStringValue();
                    }else{
                        side = OrderSide.BUY_TO_COVER.getQueryStringValue();
                    }

                }else
                if(legs.get(position).getSide().contains("sell")){
                    if(OptionDecoder.sharedInstance.whetherOption(legs.get(position).getSymbol())){
                        side = OrderSide.SELL_TO_CLOSE.getQueryStringValue();
                    }else{
                        side = OrderSide.SELL.getQueryStringValue();
                    }
                }
                break;
            case R.id.btnOpen:
                marketstatus = "open";
                if(legs.get(position).getSide().contains("buy")){
                    if(OptionDecoder.sharedInstance.whetherOption(legs.get(position).getSymbol())){
                        side = OrderSide.BUY_TO_OPEN.getQueryStringValue();
                    }else{
                        side = OrderSide.BUY.getQueryStringValue();
                    }

                }else
                if(legs.get(position).getSide().contains("sell")){
                    if(OptionDecoder.sharedInstance.whetherOption(legs.get(position).getSymbol())){
                        side = OrderSide.SELL_TO_OPEN.getQueryStringValue();
                    }else{
                        side = OrderSide.SELL_SHORT.getQueryStringValue();
                    }
                }
                break;
        }
        legs.get(position).setSide(side);
        ((TradeActivity)context).setPositionEffect(marketstatus);
        ((TradeActivity)context).setSide(side);


    }
});

            // Value texts take one theme colour and labels take another. themeColor is read again
            // before each pair of views below.
            int themeColor = ThemeManager.sharedInsance.theme.getInformationValueLabelColor();

            txtLastPrice.setTextColor(themeColor);
            txtLastPriceLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());

            // Option rows relabel the quantity as Contracts, and other rows keep the label from
            // the layout.
            if(symbol.size()>position){
                if(OptionDecoder.sharedInstance.whetherOption(symbol.get(position))) {
                    txtSharesLabel.setText("Contracts");
                }
            }
            txtSharesLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtShares.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
            // Whole quantities show without a decimal part, so 3.0 shows as 3, while 2.5 shows as
            // 2.5. Math.round here only removes the .0, because the value is already whole.
            if ((legs.get(position).getQuantity() % 1.0) != 0.0) {
                txtShares.setText(String.valueOf((legs.get(position).getQuantity())));
            } else {
                double roundedQuantity = (Math.round(legs.get(position).getQuantity()));
                int wholeQuantity = (int) roundedQuantity;

                txtShares.setText(String.valueOf(wholeQuantity));
            }
            // Setting the click listener below makes a view clickable again, so this non-clickable
            // state lasts only for orders that get no quantity listener.
            txtShares.setClickable(false);

            if(updateOrNew.equalsIgnoreCase("new")) {
                txtShares.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is prefilled with the current quantity in the same
                        // whole-or-decimal form as the row text, with the cursor placed at the
                        // end.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Quantity");

                        final EditText input = new EditText(context);
                        // Option quantities accept whole numbers only. Other symbols also accept
                        // decimal input; no quantity takes a sign.
                        if (OptionDecoder.sharedInstance.whetherOption(legs.get(position).getSymbol())) {
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else {
                            input.setInputType(InputType.TYPE_CLASS_NUMBER |
                                    InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        }
                        if ((legs.get(position).getQuantity() % 1.0) != 0.0) {
                            input.setText(String.valueOf((legs.get(position).getQuantity())));
                        } else {
                            double roundedQuantity = (Math.round(legs.get(position).getQuantity()));
                            int wholeQuantity = (int) roundedQuantity;

                            input.setText(String.valueOf(wholeQuantity));
                        }
                        input.setSelection(input.getText().length());
                        builder.setView(input);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {


                                // An empty field or a lone point leaves the quantity unchanged. Other
                                // text is written to the static TradeActivity.quantity, to the
                                // activity and to the leg.
                                if (!input.getText().toString().equalsIgnoreCase("") && !input.getText().toString().equals(".")) {
                                    // The parsed leg quantity is what the net sums multiply each
                                    // price by. The net figures change when notifyDataSetChanged
                                    // rebuilds the options row, which calls
                                    // calculateDebitCreditBid.
                                    TradeActivity.quantity = input.getText().toString();
                                    NewOrderAdapter.this.numberofshares = input.getText().toString();
                                    if (numberofshares.equalsIgnoreCase("")) {
                                        numberofshares = "1";
                                    }
                                ((TradeActivity)NewOrderAdapter.this.context).setQuantity(numberofshares);legs.get(position).setQuantity(Double.parseDouble(numberofshares));
                                dialogInterface.dismiss();
                                notifyDataSetChanged();


                                }
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                        builder.show();
                    }
                });
            }else{
                // For orders that are not new, the quantity takes the label colour instead of the
                // tint colour used for editable values.
                txtShares.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            }

            themeColor = ThemeManager.sharedInsance.theme.getInformationValueLabelColor();

            txtBid.setTextColor(themeColor);
            txtBidLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());

            themeColor = ThemeManager.sharedInsance.theme.getInformationValueLabelColor();

            txtMid.setTextColor(themeColor);
            txtMidLabel .setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());

            themeColor = ThemeManager.sharedInsance.theme.getInformationValueLabelColor();

            txtSymbol.setTextColor(themeColor);

            themeColor = ThemeManager.sharedInsance.theme.getInformationValueLabelColor();

            txtAsk.setTextColor(themeColor);

            txtAskLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            // put returns the subscription that the previous build of this position stored, so the
            // old one is disposed only after the new one is in place. An emission with more than
            // one quote recomputes the net figures and then fills this row from the first quote
            // whose symbol matches this row's symbol ignoring case. An emission with one quote
            // fills the row directly, without matching. The lambda reads this.symbol when it runs,
            // so after setLegs it matches against the new list.
            Disposable previousRowSubscription = legQuoteSubscriptions.put(position, legs.get(position).getQuote().subscribe(quotes -> {
                if(quotes.size()>1 ) {
                 calculateDebitCreditBid();
int symbolSize = symbol.size();
                    if (symbol.size() > position) {
                        String symbol = this.symbol.get(position);
                        List<Quote> quote1 = quotes.stream().filter(quote -> quote.getSymbol().equalsIgnoreCase(this.symbol.get(position))).collect(Collectors.toList());
                        if(quote1.size()>0){
                            Quote quote = quote1.get(0);
                            txtLastPrice.setText("" + StringParser.getSharedInstance().currencyFormatter(quote.getLast()));
                            txtBid.setText(Common.sharedInsance.formatNumber(quote.getBid()));
                            // Mid is the plain average of bid and ask; for example, a bid of 1.20
                            // and an ask of 1.30 give 1.25.
                            txtMid.setText(Common.sharedInsance.formatNumber((quote.getBid() + quote.getAsk()) / 2));
                            txtAsk.setText(Common.sharedInsance.formatNumber(quote.getAsk()));
                           String symbol1 = this.symbol.get(position);
                            String symbol2 = quote.getSymbol();
                            txtSymbol.setText(OptionDecoder.sharedInstance.parse(quote.getSymbol()));
                        }
                    }

                }else{
                    Quote quote  = quotes.get(0);
                        txtLastPrice.setText("" + StringParser.getSharedInstance().currencyFormatter(quote.getLast()));
                        txtBid.setText(Common.sharedInsance.formatNumber(quote.getBid()));
                        txtMid.setText(Common.sharedInsance.formatNumber((quote.getBid() + quote.getAsk()) / 2));
                        txtAsk.setText(Common.sharedInsance.formatNumber(quote.getAsk()));
                        String symbol2 = quote.getSymbol();
                        txtSymbol.setText(OptionDecoder.sharedInstance.parse(quote.getSymbol()));

                }

            }));
            if (previousRowSubscription != null) previousRowSubscription.dispose();

        }
        else{
           // Options row. It stores its debit views in fields so that calculateDebitCreditBid, run
           // later from a leg listener or a quote callback, writes into this row.
           v= mInflater.inflate(R.layout.layout_trade_options, parent, false);
            View viewBidDivider = v.findViewById(R.id.viewBidDivider);


            View viewOrderTypeDivider = v.findViewById(R.id.viewOrderTypeDivider);
            View viewStopPriceDivider = v.findViewById(R.id.viewStopPriceDivider);

            View viewLimitPriceDivider = v.findViewById(R.id.viewLimitPriceDivider);

            RelativeLayout layoutTimeInForce = (RelativeLayout) v.findViewById(R.id.layoutTimeInForce);
            RelativeLayout relativeLayoutOrderType = (RelativeLayout) v.findViewById(R.id.relativeLayoutOrderType);
            RelativeLayout layoutLimitPrice = (RelativeLayout) v.findViewById(R.id.layoutLimitPrice);
            RelativeLayout layoutStopPrice = (RelativeLayout) v.findViewById(R.id.layoutStopPrice);

            txtDebitBidLabel = (TextView) v.findViewById(R.id.txtDebitBidLabel);
            txtDebitBid = (TextView) v.findViewById(R.id.txtDebitBid);
            txtDebitAskLabel = (TextView) v.findViewById(R.id.txtDebitAskLabel);
            txtDebitAsk = (TextView) v.findViewById(R.id.txtDebitAsk);
            txtDebitMidLabel = (TextView) v.findViewById(R.id.txtDebitMidLabel);
            txtDebitMid = (TextView) v.findViewById(R.id.txtDebitMid);
            TextView txtOrderTypeLabel = (TextView) v.findViewById(R.id.txtOrderTypeLabel);
            TextView txtOrderType = (TextView) v.findViewById(R.id.txtOrderType);
            TextView txtStopPriceLabel = (TextView) v.findViewById(R.id.txtStopPriceLabel);
            TextView txtStopPrice = (TextView) v.findViewById(R.id.txtStopPrice);

            View optionVerticalOne = v.findViewById(R.id.optionVerticalOne);
            View optionVerticalTwo = v.findViewById(R.id.optionVerticalTwo);
            View optionVerticalThree = v.findViewById(R.id.optionVerticalThree);
            View optionVerticalFour = v.findViewById(R.id.optionVerticalFour);

            TextView txtLimitPriceLabel = (TextView) v.findViewById(R.id.txtLimitPriceLabel);
            TextView txtLimitPrice = (TextView) v.findViewById(R.id.txtLimitPrice);

            optionVerticalOne.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
            optionVerticalTwo.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
            optionVerticalThree.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
            optionVerticalFour.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());


            TextView txtTimeInForceLabel = (TextView) v.findViewById(R.id.txtTimeInForceLabel);
            TextView txtTimeInForce = (TextView) v.findViewById(R.id.txtTimeInForce);
                LinearLayout debitLayout =  (LinearLayout) v.findViewById(R.id.debitLayout);
            relativeLayoutOrderType.setClickable(true);
            layoutLimitPrice.setClickable(true);
            layoutTimeInForce.setClickable(true);



            viewBidDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());


            // Both prices are written here before type decides which rows are visible. The Net
            // Credit and Net Debit branches below may then replace the limit text.
            txtOrderType.setText(type);
            txtTimeInForce.setText(timeInForce);
            txtLimitPrice.setText(limitPrice.toString());
            txtStopPrice.setText(stopPrice.toString());
// This must run after the debit views are assigned above, so the new options row gets its values
// and labels, and before the Net Credit/Net Debit rows below copy the debit bid.
calculateDebitCreditBid();


            // Until setLimitPrice passes true for multileg, each rebuild copies the net debit bid
            // into the limit text and into the activity's limit. After that, the stored limitPrice
            // is shown instead.
            if(type.equalsIgnoreCase("Net Credit")){
                layoutLimitPrice.setVisibility(View.VISIBLE);
                txtLimitPriceLabel.setText("Net Credit");
                layoutStopPrice.setVisibility(View.GONE);
                if(!multiLegUpdated) {
                    ((TradeActivity) context).setLimit(txtDebitBid.getText().toString());
                    txtLimitPrice.setText(txtDebitBid.getText());
                }else{
                    txtLimitPrice.setText(limitPrice.toString());
                }
                viewLimitPriceDivider.setVisibility(View.VISIBLE);
                viewStopPriceDivider.setVisibility(View.GONE);

            }else if(type.equalsIgnoreCase("Net Debit")){
                layoutLimitPrice.setVisibility(View.VISIBLE);
                txtLimitPriceLabel.setText("Net Debit");
                layoutStopPrice.setVisibility(View.GONE);
                if(newOrder!=null && newOrder.getLegs()!=null && newOrder.getLegs().size()>1) {
                    if (!multiLegUpdated) {
                        ((TradeActivity) context).setLimit(txtDebitBid.getText().toString());
                        txtLimitPrice.setText(txtDebitBid.getText());
                    } else {
                        txtLimitPrice.setText(limitPrice.toString());
                    }
                }
                viewLimitPriceDivider.setVisibility(View.VISIBLE);
                viewStopPriceDivider.setVisibility(View.GONE);
            }else if(type.equalsIgnoreCase("market") || type.equalsIgnoreCase("even")){
                layoutLimitPrice.setVisibility(View.GONE);
                layoutStopPrice.setVisibility(View.GONE);
                viewLimitPriceDivider.setVisibility(View.GONE);
                viewStopPriceDivider.setVisibility(View.GONE);
            }
            else if(type.equalsIgnoreCase("limit")){
                layoutLimitPrice.setVisibility(View.VISIBLE);
                layoutStopPrice.setVisibility(View.GONE);
                viewLimitPriceDivider.setVisibility(View.VISIBLE);
                viewStopPriceDivider.setVisibility(View.GONE);
            }else if(type.equalsIgnoreCase("stop")){
                layoutLimitPrice.setVisibility(View.GONE);
                layoutStopPrice.setVisibility(View.VISIBLE);
                viewLimitPriceDivider.setVisibility(View.GONE);
                viewStopPriceDivider.setVisibility(View.VISIBLE);
            }else if(type.equalsIgnoreCase("Stop Limit")){
                layoutLimitPrice.setVisibility(View.VISIBLE);
                layoutStopPrice.setVisibility(View.VISIBLE);
                viewLimitPriceDivider.setVisibility(View.VISIBLE);
                viewStopPriceDivider.setVisibility(View.VISIBLE);
            }



viewOrderTypeDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());

            viewStopPriceDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());

            viewLimitPriceDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());

txtDebitBid.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
            txtDebitBidLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
txtDebitMid.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
            txtDebitMidLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            // The net bid, ask and mid block is shown only for more than one leg. A single-leg
            // order hides it, although calculateDebitCreditBid has still filled its values.
            if(size>1){
                debitLayout.setVisibility(View.VISIBLE);
            }else{
                debitLayout.setVisibility(View.GONE);
            }
            txtDebitAsk.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
            txtDebitAskLabel .setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());

            txtOrderType.setClickable(true);
            // Single-leg orders offer Market, Limit, Stop and Stop Limit. With more legs, the last
            // three items become Net Debit, Net Credit and Even. No item is preselected. The
            // choice goes only to the activity; this adapter's type changes through setOrderType
            // or setValueOrderType.
            txtOrderType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] listItems = new String[]{"Market", "Limit", "Stop", "Stop Limit"};
                    if(legs.size()>1){
                        listItems[1] = "Net Debit";
                        listItems[2] = "Net Credit";
                        listItems[3] = "Even";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Order Type");
                    builder.setSingleChoiceItems(listItems,-1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(listItems[which].equalsIgnoreCase("Net Debit")){
                                        dialogTitle = "Debit Price";
                                    }else if(listItems[which].equalsIgnoreCase("Net Credit")){
                                        dialogTitle = "Credit Price";
                                    }

                                    ((TradeActivity)context).setOrderType(listItems[which]);notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            // The dialog is prefilled from limitPrice, not from the text shown in the row. An
            // accepted value replaces limitPrice, is sent to the activity as text, and the rows
            // are rebuilt.
            layoutLimitPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(dialogTitle);

                    final EditText input = new EditText(context);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                input.setText(limitPrice.toString());
                                input.setSelection(input.getText().length());
                                builder.setView(input);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // an empty field or a lone point has no price to parse
                                        if (input.getText().toString().equalsIgnoreCase("") || input.getText().toString().equals(".")) {
                                            return;
                                        }
                                        limitPrice = Double.parseDouble(input.getText().toString());
                                                        ((TradeActivity)context).setLimit(limitPrice.toString());
                                        notifyDataSetChanged();
                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                });
                                builder.show();



                }
            });
            // Follows the same flow as the limit dialog, with a fixed title and stopPrice, and
            // sends the result through setStop.
            layoutStopPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Stop " + "Price");

                    final EditText input = new EditText(context);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                input.setText(stopPrice.toString());
                                input.setSelection(input.getText().length());
                                builder.setView(input);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // an empty field or a lone point has no price to parse
                                        if (input.getText().toString().equalsIgnoreCase("") || input.getText().toString().equals(".")) {
                                            return;
                                        }
                                        stopPrice = Double.parseDouble(input.getText().toString());

                                                    ((TradeActivity)context).setStop(stopPrice.toString());
                                        notifyDataSetChanged();
                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                });
                                builder.show();


                }
            });

            txtStopPrice.setClickable(true);
            txtStopPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {



                }
            });
            txtTimeInForce.setClickable(true);
            // Offers a fixed list of four names. Unlike the order type dialog, it stores the
            // choice in timeInForce before the rebuild, so the row shows the choice without
            // waiting for the activity to call back.
            txtTimeInForce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] listItems = new String[]{"Day", "Good Till Canceled","Pre Market","Post Market"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Time in Force");
                    builder.setSingleChoiceItems(listItems,-1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((TradeActivity)context).setTimeInForce(listItems[which]);
         timeInForce = listItems[which];notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            // Taps on the row containers are forwarded to the text views' own listeners, so the
            // whole row opens the same dialog.
            relativeLayoutOrderType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    txtOrderType.callOnClick();
                }
            });
            layoutTimeInForce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    txtTimeInForce.callOnClick();
                }
            });

txtOrderTypeLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtOrderType.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
            txtStopPriceLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtStopPrice.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
            txtLimitPriceLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtLimitPrice.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
            txtTimeInForceLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtTimeInForce.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());


           LinearLayout  tradeOptionMain = (LinearLayout) v.findViewById(R.id.tradeOptionMain);

           tradeOptionMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getNavigationColor());

        }
        return v;
    }
/**
 * Replaces the legs, the symbols and the row count, and is the only place that stores newOrder. It
 * does not call notifyDataSetChanged, so the list shows the new rows only once that is called.
 */
public void setLegs(NewOrder newOrder,ArrayList<String> symbol){

    this.newOrder = newOrder;
    this.symbol  = symbol;
    this.legs = newOrder.getLegs();
    mSize = newOrder.getLegs().size()+1;


Log.d("","");
}

    /**
     * Takes effect on the next rebuild of the options row.
     */
    public void setOrderType(String type){
        this.type = type;
    }
    /**
     * Side and effect go to the first leg only, so the leg list must not be empty.
     */
    public void setValueOrderType(String type,String side,String effect){
        this.type = type;
    legs.get(0).setSide(side);
    legs.get(0).setPositionEffect(effect);
    }
    /**
     * Passing true for multileg stops the Net Credit and Net Debit rows from overwriting the limit
     * text with the debit bid. Side and effect go to the first leg.
     */
    public void setLimitPrice(Double price,String side,String effect,Boolean multileg){
        this.limitPrice = price;
        legs.get(0).setSide(side);
        multiLegUpdated = multileg;
        legs.get(0).setPositionEffect(effect);

    }
    /**
     * Stores the stop price shown on the next rebuild and sets side and effect on the first leg.
     */
    public void setStopPrice(Double price,String side,String effect){
        this.stopPrice = price;
        legs.get(0).setSide(side);

        legs.get(0).setPositionEffect(effect);

    }
    /**
     * Stores the time in force shown on the next rebuild and sets side and effect on the first
     * leg.
     */
    public void setTimeInForce(String timeInForce,String side,String effect){
        this.timeInForce = timeInForce;
        legs.get(0).setSide(side);

        legs.get(0).setPositionEffect(effect);

    }
    /**
     * Stores the quantity text in numberofshares only; no leg is changed.
     */
    public void setQuantity(String quantity,String side,String effect){
    this.numberofshares = quantity;




    }
    /**
     * Net bid: each buy leg adds bid times quantity divided by findGCD of all quantities, and each
     * sell leg subtracts ask times quantity divided by the same value. Prices of non-option
     * symbols are divided by 100. Example: two option legs, buy 2 at bid 1.50 and sell 4 at ask
     * 0.80; if findGCD gives 2, the total is 1.5 minus 1.6, which is -0.1, and the method returns
     * 0.1.
     */
    Double bidCalculate(){
        total = 0.0;
bidSymbol = "";
        Double[] singleQuantity= OtherParsers.getSharedInstance().loadQuantityFromLegs(legs);
        int legSize = singleQuantity.length;
        Double gcd = Common.sharedInsance.findGCD(singleQuantity,legSize);
    for(int count=0;count<legs.size();count++){
        // side and quantity are locals fixed for each leg, so each lambda sees its own leg's
        // values. bidSymbol, by contrast, is a field that the next loop pass overwrites.
        String side = legs.get(count).getSide();
        Double quantity = legs.get(count).getQuantity();
        Leg leg = legs.get(count);
        // For legs with class option, a non-empty option symbol is used for matching quotes;
        // otherwise the plain symbol is used.
        if(legs.get(count).getClassS().equalsIgnoreCase("option")){
            bidSymbol = legs.get(count).getOption_symbol();
            if(bidSymbol.equalsIgnoreCase("")){
                bidSymbol = legs.get(count).getSymbol();
            }
        }else {
            bidSymbol = legs.get(count).getSymbol();
        }

        // The filter and whetherOption read the field bidSymbol when the lambda runs. take(1) keeps
        // one emission: the quotes getQuote holds, delivered during subscribe while bidSymbol is
        // still this leg's, so once quotes have arrived no subscription stays to change total.
        legs.get(count).getQuote().take(1).map( quote -> quote.stream().filter(q -> q.getSymbol().equals(bidSymbol)).collect(Collectors.toList()) ).subscribe(quotes -> {
            if(side.contains("buy")){
                if(quotes.size()>0) {
                  Double  bid = quotes.get(0).getBid();
                if (!OptionDecoder.sharedInstance.whetherOption(bidSymbol)) {

                  bid = bid/100;
                }
                    Double sum = ((bid) * quantity)/(gcd);
                    total = total + (sum);
                }
            }else
            {
                if(quotes.size()>0) {
                    Double ask = quotes.get(0).getAsk();
                    if (!OptionDecoder.sharedInstance.whetherOption(bidSymbol)) {
                        ask = ask/100;
                    }

                    Double sum = ((ask) * quantity)/(gcd);
                    total = total - (sum);

                }
            }


        });

    }
        return Math.abs(total);
    }
    /**
     * Mirrors the net bid with the opposite prices, using the same divisor and the same division
     * by 100 for non-option symbols. Using the example legs, with the buy leg at ask 1.60 and the
     * sell leg at bid 0.70, the sum is 1.6 minus 1.4, which is 0.2.
     */
    Double askCalculate(){
        askTotal = 0.0;

        Double[] singleQuantity= OtherParsers.getSharedInstance().loadQuantityFromLegs(legs);
        int legSize = singleQuantity.length;
        Double gcd = Common.sharedInsance.findGCD(singleQuantity,legSize);
        for(int count=0;count<legs.size();count++){
            String side = legs.get(count).getSide();
            askSymbol = legs.get(count).getSymbol();
            if(legs.get(count).getClassS().equalsIgnoreCase("option")){
                askSymbol = legs.get(count).getOption_symbol();
                if(askSymbol.equalsIgnoreCase("")){
                    askSymbol = legs.get(count).getSymbol();
                }
            }else {
                askSymbol = legs.get(count).getSymbol();
            }
            Double quantity = legs.get(count).getQuantity();

            // This is the mirror of bidCalculate: buy legs add their ask and sell legs subtract
            // their bid. It has the same rule that askSymbol is read when the lambda runs, and
            // likewise takes only the quotes held at subscribe time.
            legs.get(count).getQuote().take(1).map( quote -> quote.stream().filter(q -> q.getSymbol().equals(askSymbol)).collect(Collectors.toList()) ).subscribe(quotes -> {
                if(side.contains("buy")){
                    if(quotes.size()>0) {
                        Double ask   = quotes.get(0).getAsk();
                        if (!OptionDecoder.sharedInstance.whetherOption(askSymbol)) {
                            ask = ask/100;
                        }
                        Double sum = ((ask) * quantity)/(gcd);
                        askTotal = askTotal + (sum);
                    }
                }else
                {
                    if(quotes.size()>0) {
                        Double bid  = quotes.get(0).getBid();
                        if (!OptionDecoder.sharedInstance.whetherOption(askSymbol)) {
                            bid = bid/100;
                        }
                        Double sum = ((bid) * quantity)/(gcd);
                        askTotal = askTotal - (sum);

                    }
                }


            });

        }
        return Math.abs(askTotal);
    }
    /**
     * Asks for confirmation before removing a leg. Yes passes the plain symbol of the leg at pos
     * to TradeActivity.removeLeg, and No only closes the dialog.
     */
    void showAlert(Context context ,int pos){

        new AlertDialog.Builder(context).setMessage("Are you sure you want to remove this leg?")

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int index = pos;

                        String symbol = legs.get(index).getOption_symbol();

                      ((TradeActivity)context).removeLeg(legs.get(index).getSymbol());




                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }
    /**
     * Puts the lower of the two absolute totals as the bid and the higher as the ask, with their
     * average as the mid. Example: totals of 0.1 and 0.2 show a bid of 0.1, an ask of 0.2 and a
     * mid of 0.15. The locals bidTotal and askTotal are already absolute, and the local askTotal
     * shadows the field that holds the signed sum.
     */
    void calculateDebitCreditBid(){
    Double bidTotal  =  bidCalculate();
    Double askTotal  =  askCalculate();
        Double actualDebitBid = Math.min(bidTotal,askTotal);
        Double actualDebitAsk = Math.max(bidTotal,askTotal);
        Double actualDebitMid = (askTotal+bidTotal)/2;
        // Null until the options row is first built, so net figures computed earlier by leg-row
        // callbacks are not shown.
        if(txtDebitBid!=null) {
            txtDebitBid.setText(Common.sharedInsance.formatNumber(actualDebitBid));
            txtDebitAsk.setText(Common.sharedInsance.formatNumber(actualDebitAsk));
            txtDebitMid.setText(Common.sharedInsance.formatNumber(actualDebitMid));
            // Because both totals are non-negative, the tests against 0 only separate zero from
            // positive. For example, totals of 0.3 and 0.1 give Credit Bid, Credit Ask and Credit
            // Mid, while two zero totals give Credit Bid, Credit Ask and Debit Mid.
            if (bidTotal > askTotal) {
                txtDebitBidLabel.setText((askTotal > 0) ? "Credit Bid" : "Debit Bid");
                txtDebitAskLabel.setText((bidTotal > 0) ? "Credit Ask" : "Debit Ask");
                txtDebitMidLabel.setText((actualDebitMid > 0) ? "Credit Mid" : "Debit Mid");
            } else {
                txtDebitBidLabel.setText((bidTotal > 0) ? "Debit Bid" : "Credit Bid");
                txtDebitAskLabel.setText((askTotal > 0) ? "Debit Ask" : "Credit Ask");
                txtDebitMidLabel.setText("Debit Mid");
            }

        }
    }
    public void setSide(String side){
    }
}
