/*
 * Builds the rows of an order preview list: one row per order leg, then an order summary row, then
 * a row showing day trades. getView picks the row kind from the position alone. It uses the leg
 * list taken from the PreviewOrder at construction and colours every row from the current theme in
 * ThemeManager. The summary row shows or hides its limit and stop price blocks by the order type
 * string. For credit and debit orders it replaces the limit price with a net price derived from
 * the order cost. The row count is fixed when the adapter is built.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallevo.rho.Decoder.NewOrderOrderType;
import com.tallevo.rho.Decoder.NewOrderTimeInForce;
import com.tallevo.rho.Decoder.OptionDecoder;
import com.tallevo.rho.Decoder.StringParser;
import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.Order.PreviewLeg;
import com.tallevo.rho.ui.Model.Order.PreviewOrder;

import java.util.ArrayList;

public class PreviewOrderAdapter extends BaseAdapter {

    /**
     * Source of every value shown in the summary row; getItem reads its leg list again rather than
     * using the cached legs field.
     */
    PreviewOrder previewOrder;
    Context context;
    /**
     * Row count is the leg count plus two extra rows, the summary and the day trades row. It is
     * computed once in the constructor, so a later change to the leg list does not change
     * getCount.
     */
    int mSize = 0;
    /**
     * Same list as previewOrder.getLegs() at construction; getView indexes it for leg rows and
     * uses its size to place the two extra rows.
     */
    ArrayList<PreviewLeg> legs;
    /**
     * symbol decides whether leg rows label their quantity as contracts; dayTrades is shown
     * exactly as given in the last row.
     */
    String symbol, dayTrades = "";

    public PreviewOrderAdapter(Context context, PreviewOrder previewOrder, String symbol, String dayTrades) {
        this.context = context;
        this.previewOrder = previewOrder;
        this.legs = previewOrder.getLegs();
        // Example: an order with 3 legs gives 5 rows, with positions 0 to 2 for legs, 3 for the
        // summary and 4 for day trades.
        this.mSize = previewOrder.getLegs().size() + 2;
        this.symbol = symbol;
        this.dayTrades = dayTrades;

        Log.d("", "");

    }


    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the leg list directly, so it only maps positions below the leg count; the
        // summary and day trades rows have no item here.
        return previewOrder.getLegs().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Chooses the row kind by comparing position with the leg count, testing the last row first.
     * With 2 legs, position 3 is the day trades row, positions 0 and 1 are legs, and position 2
     * falls through to the summary. convertView is never reused, so every call inflates a fresh
     * layout and nothing set on another row carries over.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // The last position, one past the summary row, holds the day trades row.
        if (position == legs.size() + 1) {

            view = layoutInflater.inflate(R.layout.layout_preview_single, parent, false);
            LinearLayout previewOptionMain = view.findViewById(R.id.previewOptionMain);
            previewOptionMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getNavigationColor());

            TextView txtDayTradesLabel = view.findViewById(R.id.txtDayTradesLabel);
            TextView txtDayTrades = view.findViewById(R.id.txtDayTrades);

            txtDayTradesLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtDayTrades.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

            // dayTrades is shown as passed to the constructor, with no formatting.
            txtDayTrades.setText(dayTrades);

        } else if (position < legs.size()) {
            // One row per leg
            view = layoutInflater.inflate(R.layout.layout_preview_leg, parent, false);

            // The quantity label keeps its layout text unless the order's symbol is an option, in
            // which case it reads "Contracts".
            TextView txtSharesLabel = view.findViewById(R.id.txtSharesLabel);
            TextView txtShares = view.findViewById(R.id.txtShares);

            TextView txtOrderTypeLabel = view.findViewById(R.id.txtOrderTypeLabel);
            TextView txtOrderType = view.findViewById(R.id.txtOrderType);

            TextView txtSymbol = view.findViewById(com.tallevo.tradehawk.R.id.txtSymbol);

            LinearLayout legMain = view.findViewById(R.id.legMain);


            View viewLegDivider = view.findViewById(R.id.viewDivider);

            viewLegDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());

            legMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getNavigationColor());

            // The test uses the adapter-level symbol from the constructor, not this leg's symbol,
            // so every leg row of one order gets the same label.
            if (OptionDecoder.sharedInstance.whetherOption(symbol)) {
                txtSharesLabel.setText("Contracts");
            }

            txtSharesLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtShares.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

            txtOrderTypeLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtOrderType.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

            txtShares.setText(legs.get(position).getShares());
            txtOrderType.setText(legs.get(position).getOrderType());
            txtSymbol.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
            // The leg symbol is passed through OptionDecoder.parse before display rather than
            // shown as stored.
            txtSymbol.setText(OptionDecoder.sharedInstance.parse(legs.get(position).getSymbol()));

        } else {
            // Order summary row
            view = layoutInflater.inflate(R.layout.layout_preview_options, parent, false);

            // Each price block in the summary row has its own divider, and the switch below always
            // toggles a divider together with its block.
            View viewOrderTypeDivider = view.findViewById(R.id.viewOrderTypeDivider);
            View viewStopPriceDivider = view.findViewById(R.id.viewStopPriceDivider);
            View viewLimitPriceDivider = view.findViewById(R.id.viewLimitPriceDivider);
            View viewTimeInForceDivider = view.findViewById(R.id.viewTimeInForceDivider);
            View viewOrderCostDivider = view.findViewById(R.id.viewOrderCostDivider);
            View viewCommissionDivider = view.findViewById(R.id.viewCommissionDivider);

            RelativeLayout layoutLimitPrice = view.findViewById(R.id.layoutLimitPrice);
            RelativeLayout layoutStopPrice = view.findViewById(R.id.layoutStopPrice);

            TextView txtStopPriceLabel = view.findViewById(R.id.txtStopPriceLabel);
            TextView txtStopPrice = view.findViewById(R.id.txtStopPrice);

            TextView txtOrderTypeLabel = view.findViewById(R.id.txtOrderTypeLabel);
            TextView txtOrderType = view.findViewById(R.id.txtOrderType);

            TextView txtTimeInForceLabel = view.findViewById(R.id.txtTimeInForceLabel);
            TextView txtTimeInForce = view.findViewById(R.id.txtTimeInForce);

            TextView txtOrderCostLabel = view.findViewById(R.id.txtOrderCostLabel);
            TextView txtOrderCost = view.findViewById(R.id.txtOrderCost);

            TextView txtCommissionLabel = view.findViewById(R.id.txtCommissionLabel);
            TextView txtCommission = view.findViewById(R.id.txtCommission);

            TextView txtTradeCostLabel = view.findViewById(R.id.txtTradeCostLabel);
            TextView txtTradeCost = view.findViewById(R.id.txtTradeCost);

            TextView txtLimitPriceLabel = view.findViewById(R.id.txtLimitPriceLabel);
            TextView txtLimitPrice = view.findViewById(R.id.txtLimitPrice);


            // Order type and time in force become display text through the decoder enums'
            // getFromValue; every money field goes through StringParser.currencyFormatter.
            String orderType = this.previewOrder.getOrderType();
            txtOrderType.setText(NewOrderOrderType.getFromValue(this.previewOrder.getOrderType()));
            txtTimeInForce.setText(NewOrderTimeInForce.getFromValue(this.previewOrder.getTimeInForce()));
            txtStopPrice.setText(StringParser.getSharedInstance().currencyFormatter(this.previewOrder.getStopPrice()));
            // For credit and debit orders this limit price text is overwritten further down.
            txtLimitPrice.setText(StringParser.getSharedInstance().currencyFormatter(this.previewOrder.getLimitPrice()));
            txtOrderCost.setText(StringParser.getSharedInstance().currencyFormatter(this.previewOrder.getOrderCost()));
            txtCommission.setText(StringParser.getSharedInstance().currencyFormatter(this.previewOrder.getCommission()));
            txtTradeCost.setText(StringParser.getSharedInstance().currencyFormatter(this.previewOrder.getTradeCost()));

            // The order type string, matched ignoring case, decides which price blocks stay
            // visible. Credit and debit show only the limit block under a net price label, market
            // and even hide both, limit shows only limit, stop only stop, and stop_limit shows
            // both. Any other value leaves visibility as the layout was inflated.
            if (orderType.equalsIgnoreCase("credit")) {
                layoutLimitPrice.setVisibility(View.VISIBLE);
                txtLimitPriceLabel.setText("Net Credit Price");
                layoutStopPrice.setVisibility(View.GONE);
                // The net price is the order cost divided by 100.0 before formatting; an order
                // cost of 250.0 is passed on as 2.5.
                txtLimitPrice.setText(StringParser.getSharedInstance().currencyFormatter(this.previewOrder.getOrderCost() / 100.0));
                viewLimitPriceDivider.setVisibility(View.VISIBLE);
                viewStopPriceDivider.setVisibility(View.GONE);
            } else if (orderType.equalsIgnoreCase("debit")) {
                layoutLimitPrice.setVisibility(View.VISIBLE);
                txtLimitPriceLabel.setText("Net Debit Price");
                txtLimitPrice.setText(StringParser.getSharedInstance().currencyFormatter(this.previewOrder.getOrderCost() / 100.0));
                layoutStopPrice.setVisibility(View.GONE);
                viewLimitPriceDivider.setVisibility(View.VISIBLE);
                viewStopPriceDivider.setVisibility(View.GONE);
            } else if (orderType.equalsIgnoreCase("market") || orderType.equalsIgnoreCase("even")) {
                layoutLimitPrice.setVisibility(View.GONE);
                layoutStopPrice.setVisibility(View.GONE);
                viewLimitPriceDivider.setVisibility(View.GONE);
                viewStopPriceDivider.setVisibility(View.GONE);
            } else if (orderType.equalsIgnoreCase("limit")) {
                layoutLimitPrice.setVisibility(View.VISIBLE);
                layoutStopPrice.setVisibility(View.GONE);
                viewLimitPriceDivider.setVisibility(View.VISIBLE);
                viewStopPriceDivider.setVisibility(View.GONE);
            } else if (orderType.equalsIgnoreCase("stop")) {
                layoutLimitPrice.setVisibility(View.GONE);
                layoutStopPrice.setVisibility(View.VISIBLE);
                viewLimitPriceDivider.setVisibility(View.GONE);
                viewStopPriceDivider.setVisibility(View.VISIBLE);
            } else if (orderType.equalsIgnoreCase("stop_limit")) {
                layoutLimitPrice.setVisibility(View.VISIBLE);
                layoutStopPrice.setVisibility(View.VISIBLE);
                viewLimitPriceDivider.setVisibility(View.VISIBLE);
                viewStopPriceDivider.setVisibility(View.VISIBLE);
            }

            // Divider and text colours are applied after the visibility switch and regardless of
            // it, so hidden blocks are coloured too.
            viewOrderTypeDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
            viewStopPriceDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
            viewLimitPriceDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
            viewTimeInForceDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
            viewOrderCostDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
            viewCommissionDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());

            // Each label gets the information label colour and each value the information value
            // colour, the same pairing used in the leg and day trades rows.
            txtOrderTypeLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtOrderType.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

            txtStopPriceLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtStopPrice.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

            txtLimitPriceLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtLimitPrice.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

            txtTimeInForceLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtTimeInForce.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

            txtOrderCostLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtOrderCost.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

            txtCommissionLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtCommission.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

            txtTradeCostLabel.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            txtTradeCost.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

            LinearLayout previewOptionMain = view.findViewById(R.id.previewOptionMain);

            previewOptionMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getNavigationColor());


        }


        return view;
    }
}
