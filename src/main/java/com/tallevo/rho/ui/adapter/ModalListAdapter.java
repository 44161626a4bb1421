/*
 * Lists account positions in a RecyclerView, with each row showing the symbol, share count and a
 * live profit or loss against cost basis. Each bind subscribes the row's Holder to the shared
 * quotes Observable and disposes the subscription from that row's previous bind. onViewRecycled
 * disposes it again, so a row updates only while it shows one position. Tapping a row hands the
 * position to PositionDetailPopupActivity through a static setter and starts it with the balance
 * and a symbol. getQuoteData computes the same figures from a single Volley quote request instead
 * of the stream.
 */
package com.tallevo.rho.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class ModalListAdapter extends RecyclerView.Adapter<ModalListAdapter.Holder> {
    /**
     * The balance passed to every detail screen this adapter opens.
     */
    Balance totalEquity;
    ArrayList<AccountData.Position> positionsDataArrayList2 = new ArrayList<>();
    Activity context;
    List<Position> positionsDataArrayList;
    StringParser stringParser;
    /**
     * Shared by all rows; each click overwrites it just before the intent is built.
     */
    String optValue = "";
    Observable<List<Quote>> quotesObservable;


    /**
     * Holds the last result of getProfitOrLoss.
     */
    Double value;
    Boolean dataLoaded = false;
    Handler handler;
    Timer timer;

    public ModalListAdapter(Activity context, List<Position> positionsDataArrayList, Balance balance, Observable<List<Quote>> quotesObservable) {
        this.context = context;
        this.totalEquity = balance;
        this.positionsDataArrayList = positionsDataArrayList;
        stringParser = StringParser.getSharedInstance();
        this.quotesObservable = quotesObservable;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.modal_popup_item_layout, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        holder.view.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());

        // The dark theme preference picks white or black for the title and percent text. This
        // replaces the title color set when the Holder was built.
        if(Common.sharedInsance.getBooleanPreference(context, "darkTheme")){
            holder.titleTV.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.updownTV.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.titleTV.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.updownTV.setTextColor(ContextCompat.getColor(context, R.color.black));
        }


        // Captured by the quote callback and the click listener, so both act on the position bound
        // now.
        Position current = positionsDataArrayList.get(position);


        // Any failure in this block, such as a quantity that does not parse, is printed and skips
        // the rest of the block. The layout manager and click listener are still set afterwards.
        try {

            // Quantity goes through its string form, so a fractional holding such as 2.5 keeps its
            // fraction.
            Double quantity = Double.parseDouble(String.valueOf(current.getQuantity()));

            Log.d("", "");
            Integer sharesCount = quantity.intValue();
            String symbol = current.getSymbol();

            // Profit/loss against the cost basis, from the latest quote for this symbol. The
            // holder's subscription from its previous bind is disposed, so a reused row only
            // follows the position it shows now.
            if (holder.quoteSubscription != null) holder.quoteSubscription.dispose();
            holder.quoteSubscription = quotesObservable.subscribe(quotes -> {
                // Quotes are matched to the position by symbol, ignoring case, and only the first
                // match is used. With no match, the row's figures stay as they were.
                List<Quote> list = quotes.stream().filter(it -> it.getSymbol().equalsIgnoreCase(current.getSymbol())).collect(Collectors.toList());
                if (list.size() > 0) {
                    Quote quote = list.get(0);
                    Double costbasis = current.getCost_basis();
                    Double qty = Double.parseDouble(String.valueOf(current.getQuantity()));
                    // With last 12, quantity 10 and cost basis 100, profit is 120 - 100 = 20 and
                    // the percent is 20. A profit of 1 on a cost of 3 shows as 33.33%. A cost
                    // basis of 0 gives an infinite or NaN percent rather than an exception.
                    Double profit = (quote.getLast() * qty) - costbasis;
                    Double profitPercentage = (profit / costbasis) * 100;
                    holder.updownTV.setText(new DecimalFormat("##.##").format(profitPercentage) + "%");
                    holder.costBasisTV.setText(StringParser.getSharedInstance().currencyFormatter(profit));
                    // The text color comes from ChangeDirection by the profit's sign. A negative
                    // profit takes the red arrow, and zero or more takes the green one.
                    holder.costBasisTV.setTextColor(ChangeDirection.COLOR.getColor(profit.floatValue()));
                    if (profit < 0) {
                        holder.updownIMg.setImageResource(R.drawable.trianglered);
                    } else {
                        holder.updownIMg.setImageResource(R.drawable.trianglegreen);
                    }
                }

            });

            // Quantities whose whole part is 0 or 1 read "Share" and print decimals only when
            // there is a fraction: 1.0 gives "1 Share" and 0.5 gives "0.5 Share". Any other
            // quantity is truncated, so 2.7 gives "2 Shares".
            if (sharesCount == 1 || sharesCount == 0) {
                if (quantity % 1 == 0) {
                    holder.sharesTV.setText(String.valueOf(quantity.intValue()) + " " + "Share");
                } else {
                    holder.sharesTV.setText(quantity + " " + "Share");
                }
            } else {
                holder.sharesTV.setText(sharesCount + " " + "Shares");
            }

            holder.titleTV.setText(symbol);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // A new layout manager is set on the nested list at every bind; no adapter is given to it
        // here.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        holder.modaloptionsRecyclerView.setLayoutManager(layoutManager);
        holder.rootLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Symbols of up to six characters are used as they are. Longer ones are passed
                // through OptionDecoder.parseOnlySymbol first.
                if (current.getSymbol().length() <= 6) {
                    optValue = current.getSymbol();
                } else {
                    optValue = OptionDecoder.sharedInstance.parseOnlySymbol(current.getSymbol());
                }
                // The position travels through a static setter rather than the intent, so it must
                // be set before the activity starts. The balance goes as an extra, so Balance must
                // be a type putExtra accepts.
                PositionDetailPopupActivity.setPosition(current);
                Intent intent = new Intent(context, PositionDetailPopupActivity.class);

                intent.putExtra("balance", totalEquity);
                intent.putExtra("symbol", optValue);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return positionsDataArrayList.size();
    }

    /**
     * Returns price times quantity as a percent of amount and stores it in value. For example,
     * price 2.5, quantity 4 and amount 50 give 2.5 * 4 * 100 / 50 = 20. An amount of 0 gives
     * infinity or NaN, and a null price or amount throws on unboxing.
     */
    public Double getProfitOrLoss(Double amount, int quantity, Double price) {
        value = price * quantity * 100.0 / amount;
        return value;
    }

    /**
     * Reformats a timestamp shaped like the input pattern into month/day/two-digit-year. Text that
     * does not parse returns null after the stack trace is printed.
     */
    public String parseDateToddMMyyyy(String time) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:SSS");
        SimpleDateFormat outputFormat = new SimpleDateFormat("M/d/yy");
        String str;
        try {
            str = outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
            str = null;
        }
        return str;
    }

    /**
     * Requests one quote from the Tradier market client. On reply, it fills the given views with
     * the same profit math as the stream in onBindViewHolder, using the AccountData position's
     * cost basis and string quantity.
     */
    public void getQuoteData(String symbol, TextView updownTV, ImageView updownIMg, TextView costBasisTV, AccountData.Position current) {
        Log.d("", "");
        ArrayList<String> list = new ArrayList<>();
        list.add(symbol);

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                try {
                    // The reply is read as an object "quotes" holding an object "quote", which
                    // Gson maps to Quote. A JSON error is printed and leaves the views unchanged.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject quotes = jsonObject.getJSONObject("quotes");
                    Quote responseQuoteObj = gson.fromJson(quotes.optJSONObject("quote").toString(), Quote.class);

                    Double costbasis = current.getCostBasis();
                    Double qty = Double.parseDouble(current.getQuantity());
                    Double profit = (responseQuoteObj.getLast() * qty) - costbasis;
                    Double profitPercentage = (profit / costbasis) * 100;
                    updownTV.setText(new DecimalFormat("##.##").format(profitPercentage) + "%");
                    costBasisTV.setText(StringParser.getSharedInstance().currencyFormatter(profit));
                    costBasisTV.setTextColor(ChangeDirection.COLOR.getColor(profit.floatValue()));
                    if (profit < 0) {
                        updownIMg.setImageResource(R.drawable.trianglered);
                    } else {
                        updownIMg.setImageResource(R.drawable.trianglegreen);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("", "");
            }
        };
        Tradier.sharedInstance.market.getQuote(list, responseListener, errorListener);
    }

    @Override
    public void onViewRecycled(@NonNull Holder holder) {
        // A recycled row, or every row when the list drops this adapter, stops following quotes
        // until it is bound again.
        if (holder.quoteSubscription != null) holder.quoteSubscription.dispose();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull Holder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public void setData(ArrayList<AccountData> positionsDataArrayList, Observer<List<Quote>> completeObserver) {
    }


    /**
     * Caches the row's views and owns the row's quote subscription, which each bind replaces and
     * recycling disposes.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView stocksTV;
        RecyclerView modaloptionsRecyclerView;
        View view;
        TextView sharesTV;
        TextView titleTV;
        TextView costBasisTV;
        ImageView updownIMg;
        TextView updownTV;
        LinearLayout rootLin;
        Disposable quoteSubscription;

        public Holder(View itemView) {
            super(itemView);
            modaloptionsRecyclerView = itemView.findViewById(R.id.modaloptionsRecyclerView);
            updownIMg = itemView.findViewById(R.id.updownIMg);
            stocksTV = itemView.findViewById(com.tallevo.tradehawk.R.id.stocksTV);
            view = itemView.findViewById(R.id.view);
            rootLin = itemView.findViewById(R.id.rootLin);
            costBasisTV = itemView.findViewById(R.id.coasBasisTV);
            titleTV = itemView.findViewById(R.id.titleTV);
            updownTV = itemView.findViewById(R.id.updownTV);
            sharesTV = itemView.findViewById(R.id.sharesTV);


            // These are starting colors; every bind then sets titleTV again from the dark theme
            // preference.
            titleTV.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
            sharesTV.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());

        }


    }
}
