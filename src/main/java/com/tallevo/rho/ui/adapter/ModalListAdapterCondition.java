/*
 * Shows one row per option position in a RecyclerView and keeps each row's gain or loss current
 * from a shared stream of quote lists. Each bind sets the row's colors, expiry and contract count,
 * then subscribes the row's holder to quotesObservable. On every emission it looks up the quote
 * whose symbol matches the position and rewrites the percentage, dollar change, color and arrow.
 * The holder owns that subscription: it is replaced on rebind and disposed on recycle. Tapping a
 * row opens PositionDetailPopupActivity for that position, and getQuoteData runs the same
 * calculation from a one-off quote request instead of the stream.
 */
package com.tallevo.rho.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tallevo.rho.Decoder.OptionDecoder;
import com.tallevo.rho.Decoder.StringParser;
import com.tallevo.rho.R;
import com.tallevo.rho.Remote.Tradier.Tradier;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.Balance;
import com.tallevo.rho.ui.Model.ChangeDirection;
import com.tallevo.rho.ui.Model.Positions.AccountData;
import com.tallevo.rho.ui.Model.Positions.Position;
import com.tallevo.rho.ui.Model.Quote;
import com.tallevo.rho.ui.activities.PositionDetailPopupActivity;
import com.tallevo.rho.utilities.Common;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class ModalListAdapterCondition extends RecyclerView.Adapter<ModalListAdapterCondition.Holder>{
    /**
     * Backing list, read by index at bind time and again when a row is tapped.
     */
    List<Position> positionsDataArrayList;
    Activity context;
    Balance totalEquity;
    StringParser stringParser;
    String optValue = "";
    String gainORLose = "0";
    String gainORLosePer = "0";
    /**
     * Shared by every row: each bound holder subscribes to it separately, so one emission updates
     * all rows that are currently bound.
     */
    Observable<List<Quote>> quotesObservable;

    public ModalListAdapterCondition(Activity context,
                                     List<Position> positionsDataArrayList,
                                     Balance totalEquity,
                                     Observable<List<Quote>> quotesObservable) {
        this.context = context;
        this.totalEquity = totalEquity;
        this.positionsDataArrayList = positionsDataArrayList;
        this.quotesObservable = quotesObservable;
        this.stringParser = StringParser.getSharedInstance();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.modal_popup_item_layout, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The divider view is tinted from the theme on every bind, and the last row's divider is
        // hidden.
        holder.view.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
        if (position == positionsDataArrayList.size()-1){
            holder.view.setVisibility(View.GONE);
        }
        // Title and percentage text follow the "darkTheme" preference rather than the theme object
        // used for the divider.
        if (Common.sharedInsance.getBooleanPreference(context, "darkTheme")) {
            holder.titleTV.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.updownTV.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.titleTV.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.updownTV.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        Position current = positionsDataArrayList.get(position);
        try{
            // Quantity goes through its string form, so whatever type getQuantity returns is
            // parsed the same way; intValue truncates, so 2.7 would show as "2 Con".
            Double quantityVal = Double.parseDouble(String.valueOf(current.getQuantity()));
            Integer number = quantityVal.intValue();
            // The callback runs on every emission, so the row is refreshed each time new quotes
            // arrive. If no quote matches the symbol, the row is left unchanged. The holder's
            // subscription from its previous bind is disposed first.
            if (holder.quoteSubscription != null) holder.quoteSubscription.dispose();
            holder.quoteSubscription = quotesObservable.subscribe( quotes -> {
                // Symbols are compared ignoring case, and only the first match is used if several
                // quotes share the symbol.
                List<Quote> filtered = quotes.stream().filter( quote -> {
                    return quote.getSymbol().equalsIgnoreCase(current.getSymbol());
                }).collect(Collectors.toList());
                if (filtered.size() > 0){
                    Quote quote = filtered.get(0);
                    // Worked example: cost_basis 500, quantity 2 and last 3.00 give costBasis 5.0
                    // and totalworth (6.0 - 5.0) * 100 = 100.0, then updown 100 / 5 = 20, shown as
                    // "20%"; updown always equals totalworth / costBasis because the *100 and /100
                    // cancel.
                    Double costBasis = Double.valueOf(current.getCost_basis()) / 100.0;

                    Double quantity = Double.parseDouble(String.valueOf(current.getQuantity()));

                    Double totalworth = ((quote.getLast() * quantity) - costBasis) * 100.0;
                    // With a cost basis of zero this double division yields infinity or NaN
                    // instead of throwing.
                    Double updownPer = (totalworth / costBasis * 100.0);

                    Double updown = updownPer / 100.0;

                    // "##.##" prints at most two fraction digits and drops trailing zeros, so 20.0
                    // shows as "20%".
                    holder.updownTV.setText(new DecimalFormat("##.##").format(updown) + "%");
                    holder.costBasisTV.setText(StringParser.getSharedInstance().currencyFormatter(totalworth));
                    holder.costBasisTV.setTextColor(ChangeDirection.COLOR.getColor(totalworth.floatValue()));
                    // A result of exactly zero counts as a gain here and gets the green triangle.
                    if (totalworth < 0) {
                        holder.updownIMg.setImageResource(R.drawable.trianglered);
                    } else {
                        holder.updownIMg.setImageResource(R.drawable.trianglegreen);
                    }
                }

                Log.d("","");
            });
            // These lines run after the subscription is set up, so a decoding failure here still
            // leaves the row subscribed, with its expiry and title text unchanged.
            holder.sharesTV.setText(OptionDecoder.sharedInstance.parseOnlyDate(positionsDataArrayList.get(position).getSymbol()) +
                    " Exp, " +
                    number +
                    " Con");
            holder.titleTV.setText(OptionDecoder.sharedInstance.optionPositionParse(positionsDataArrayList.get(position).getSymbol()));
        } catch (Exception e){
            e.printStackTrace();
        }
        holder.rootLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Symbols of six characters or fewer are used as they are; longer ones are passed
                // through parseOnlySymbol.
                if (positionsDataArrayList.get(position).getSymbol().length() <= 6){
                    optValue = positionsDataArrayList.get(position).getSymbol();
                }else {
                    optValue= OptionDecoder.sharedInstance.parseOnlySymbol(positionsDataArrayList.get(position).getSymbol());
                }
                // The position reaches the popup through a static setter; only the balance, which
                // may be null, and the raw symbol travel in the intent.
                PositionDetailPopupActivity.setPosition(current);
                Intent intent = new Intent(context, PositionDetailPopupActivity.class);

                Boolean param1 = totalEquity == null ? true : false;

                // This putExtra overload requires Balance to be Serializable or Parcelable.
                intent.putExtra("balance",totalEquity);
                intent.putExtra("symbol", positionsDataArrayList.get(position).getSymbol());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return positionsDataArrayList.size();
    }

    @Override
    public void onViewRecycled(Holder holder) {
        // A recycled row, or every row when the list drops this adapter, stops following quotes
        // until it is bound again.
        if (holder.quoteSubscription != null) holder.quoteSubscription.dispose();
    }

    public class Holder extends RecyclerView.ViewHolder
    {
        View view;
        ImageView updownIMg;
        LinearLayout rootLin;
        TextView costBasisTV,titleTV,updownTV,sharesTV;
        /**
         * Subscription to quotesObservable for the row's current bind; null until the first bind.
         */
        Disposable quoteSubscription;


        public Holder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.view);
            updownIMg = itemView.findViewById(R.id.updownIMg);
            rootLin = itemView.findViewById(R.id.rootLin);
            costBasisTV = itemView.findViewById(R.id.coasBasisTV);
            titleTV = itemView.findViewById(R.id.titleTV);
            updownTV = itemView.findViewById(R.id.updownTV);
            sharesTV = itemView.findViewById(R.id.sharesTV);
        }
    }
    /**
     * Requests one quote through Tradier's market API and fills the given views with the same
     * gain/loss calculation as the bind. It uses an AccountData.Position, whose cost basis is
     * numeric and whose quantity is a string. The views are updated later in Volley's listener,
     * not when this method returns.
     */
    public void getQuoteData(String symbol, TextView updownTV,  ImageView updownIMg, TextView costBasisTV, AccountData.Position current) {
        Log.d("","");

        ArrayList<String> req = new ArrayList<>();
        req.add(symbol);
        Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // The response must hold a "quotes" object with a "quote" object inside, which
                    // Gson maps onto Quote.
                    JSONObject quotesObject = jsonObject.getJSONObject("quotes");
                    JSONObject quoteObject = quotesObject.optJSONObject("quote");
                    Quote quote = new com.google.gson.Gson().fromJson(quoteObject.toString(), Quote.class);



                    Double costBasis = current.getCostBasis() / 100.0;

                    Double quantity = Double.parseDouble(current.getQuantity());

                    Double totalworth = ((quote.getLast() * quantity) - costBasis) * 100.0;
                    Double updownPer = (totalworth / costBasis * 100.0);

                    Double updown = updownPer / 100.0;

                    updownTV.setText(new DecimalFormat("##.##").format(updown) + "%");
                    costBasisTV.setText(StringParser.getSharedInstance().currencyFormatter(totalworth));
                    costBasisTV.setTextColor(ChangeDirection.COLOR.getColor(totalworth.floatValue()));

                    if (totalworth < 0) {
                        updownIMg.setImageResource(R.drawable.trianglered);
                    } else {
                        updownIMg.setImageResource(R.drawable.trianglegreen);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        Response.ErrorListener failure = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("","");
            }
        };

        Tradier.sharedInstance.market.getQuote(req, success, failure);
    }
}
