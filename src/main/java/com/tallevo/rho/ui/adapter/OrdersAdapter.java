/*
 * Lists orders one per ListView row, showing a symbol line, a type/side/date line, a price or
 * order summary, and a capitalized status. getView reuses rows through a ViewHolder kept in the
 * view's tag and rewrites every field, theme colors included, on each call. Counts and items come
 * from the adapter's own list, which setData swaps without touching the list that ArrayAdapter was
 * built with.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevo.rho.Decoder.OptionDecoder;
import com.tallevo.rho.Decoder.OrderType;
import com.tallevo.rho.Decoder.OrderValuesParser;
import com.tallevo.rho.Decoder.Side;
import com.tallevo.rho.Decoder.StringParser;
import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.Order.Order;
import com.tallevo.rho.utilities.Common;
import com.tallevo.rho.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

public class OrdersAdapter extends ArrayAdapter<Order> {

    private Context context;
    /**
     * The list that getCount, getItem and getView read; the superclass keeps the constructor's
     * list separately.
     */
    private List<Order> item;
    ArrayList<Order> lists;
    public OrdersAdapter(Context context, List<Order> items) {
        super(context, R.layout.orders_layout_item, items);
        this.context = context;
        this.item = items;
    }

    @Override
    public int getCount() {
        return item.size();
    }


    @Override
    public Order getItem(int i) {
        return item.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Shared scratch field, overwritten on every getView call before it is shown.
     */
    String symbolString ="";
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.orders_layout_item, parent, false);
            holder.orderItemLayout = convertView.findViewById(R.id.orderItemLayout);//item main view
            holder.tvItemSymbol = convertView.findViewById(R.id.tvItemSymbol);
            holder.txtOrderType = (TextView)convertView.findViewById(R.id.txtOrderType);
            holder.txtDate = (TextView)convertView.findViewById(R.id.txtDate);
            holder.txtStatus = (TextView)convertView.findViewById(R.id.txtStatus);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Colors are reapplied on each call so reused rows follow the current theme.
        holder.tvItemSymbol.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
        holder.txtOrderType.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
        holder.txtDate.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
        holder.txtStatus.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());

        Order order = item.get(i);

        // Multi-leg orders show the leg count and symbol, so two legs on ABC give "2 Legs ABC";
        // single-leg orders whose class is exactly "option" (case-sensitive) decode option_symbol;
        // all others show the plain symbol.
        if(order.getNum_legs() > 0) {
            symbolString = order.getNum_legs() + " Legs " + order.getSymbol();
        } else
        {
            if(order.getOrderclass().equals("option")) {
                symbolString = OptionDecoder.sharedInstance.parse(order.getOption_symbol());
            }else
            {
                symbolString = order.getSymbol();
            }
        }
        holder.tvItemSymbol.setText(symbolString);

        // The type, side and date line is written only when an order type is present; without one
        // the line and price are blank, so a reused row shows nothing of its last order there.
        if (order.getOrdertype() != null) {
            // The create date is reparsed from Constants.orderDateFormat into "M/dd/yyyy" before
            // being appended after the type and side.
            holder.txtDate.setText(OrderType.getFromValue(order.getOrdertype()) + " " + Side.valueOf(order.getSide()) + " " + Common.sharedInsance.parseDate(order.getCreate_date(),Constants.orderDateFormat,"M/dd/yyyy"));
            // Credit and debit orders, matched ignoring case, show the raw price; other types go
            // through parseOrderToDisplay.
            if(order.getOrdertype().equalsIgnoreCase("credit") || order.getOrdertype().equalsIgnoreCase("debit")) {
                holder.txtOrderType.setText(order.getPrice() + "");
            } else {
                holder.txtOrderType.setText(OrderValuesParser.getSharedInstance().parseOrderToDisplay(order));
            }

        } else {
            holder.txtDate.setText("");
            holder.txtOrderType.setText("");
        }

        holder.txtStatus.setText(StringParser.getSharedInstance().capitalize(order.getStatus()));

        holder.orderItemLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getNavigationColor());

        return convertView;

    }

    private class ViewHolder {
        LinearLayout orderItemLayout;
        TextView tvItemSymbol;
        TextView txtOrderType;
        TextView txtDate;
        TextView txtStatus;
    }

    /**
     * Replaces the list this adapter reads without notifying observers, so callers must call
     * notifyDataSetChanged afterwards for the list to refresh.
     */
    public void setData(List<Order> items) {
        items.size();
        item = items;

    }
}
