/*
 * Renders a list of Crypto quotes, one identical row layout per item. Each row shows the first
 * three characters of the symbol with an icon looked up from them, the company name cut before
 * "USD", the latest price formatted as currency, and the change with its percentage, coloured by
 * the sign of the change percent. A new row is inflated on every getView call and coloured from
 * the shared ThemeManager theme. setData swaps the list that getCount, getItem and getView read.
 */
package com.tallevo.rho.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallevo.rho.Decoder.StringParser;
import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.ChangeDirection;
import com.tallevo.rho.ui.Model.Crypto.Crypto;
import com.tallevo.rho.ui.Model.Crypto.CryptoList;
import com.tallevo.rho.utilities.Common;

import java.util.ArrayList;
import java.util.List;

public class CryptoCustomAdapter extends BaseAdapter{

    Activity activity;
    /**
     * Stored by reference; positions in the list view map directly to indexes in this list.
     */
    private List<Crypto> item;
    private Context context;
    private ArrayList<CryptoList> list;


    public CryptoCustomAdapter(Context context, List<Crypto> item,ArrayList<CryptoList> list) {
        this.context = context;
        this.item = item;
        this.list = list;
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

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        rowView = inflater.inflate(R.layout.layout_crypto_item, parent, false);

        TextView txtValue = (TextView)rowView.findViewById(R.id.txtCryptoValue);
        TextView txtSymbol = (TextView)rowView.findViewById(R.id.txtCryptoSymbol);
        TextView txtCompany = (TextView)rowView.findViewById(R.id.txtCryptoCompany);
        TextView txtChange = (TextView)rowView.findViewById(R.id.txtCryptoChange);
        ImageView imgIcon = (ImageView)rowView.findViewById(com.tallevo.tradehawk.R.id.imgIcon);

        txtValue.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
        txtSymbol.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
        txtCompany.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
        RelativeLayout main = (RelativeLayout) rowView.findViewById(R.id.cryptoListMain);
        main.setBackgroundColor(ThemeManager.sharedInsance.theme.getNavigationColor());
        Crypto crypto = item.get(position);
        txtValue.setText(String.valueOf(crypto.getOpen()));

        // strip the "USD" suffix from the company name
        int usdIndex = crypto.getCompanyName().indexOf("USD");
        String companyName = crypto.getCompanyName();
        // indexOf finds the first "USD", so "ABC USD" becomes "ABC " with its trailing space. A
        // name without "USD" is kept whole.
        if (usdIndex != -1)
        {
            companyName = crypto.getCompanyName().substring(0, usdIndex);
        }

        // For "ABCUSD" this gives "ABC", which serves both as the icon key and as the shown
        // symbol. A symbol shorter than three characters throws StringIndexOutOfBoundsException.
        String symbolPrefix = crypto.getSymbol().substring(0,3);
        imgIcon.setImageResource(Common.sharedInsance.getCryptoImage(symbolPrefix));
        txtValue.setText(StringParser.getSharedInstance().currencyFormatter(crypto.getLatestPrice()));
        txtSymbol.setText(symbolPrefix);
        txtCompany.setText(companyName);
        // The change percent is treated as a fraction and scaled by 100, so 0.025 is passed on as
        // 2.5. The absolute change uses the static Common.getFormatter() instead.
        txtChange.setText(Common.getFormatter().format(crypto.getChange()) + " (" + Common.sharedInsance.formatNumberWithComma(Double.valueOf(crypto.getChangePercent()*100.0)) + "%)");
        // The colour uses the unscaled fraction, which has the same sign as the shown percentage.
        txtChange.setTextColor(ChangeDirection.COLOR.getColor(Float.parseFloat(String.valueOf(crypto.getChangePercent()))));
        return rowView;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the list redraws only
     * once that is called.
     */
    public void setData(List<Crypto> item){
        this.item = item;

    }
}
