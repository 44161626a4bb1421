/*
 * Builds a company profile list whose first row is a live price header and whose other rows come
 * from the profile's item list. Each of those rows is shown as a description, a title/value pair
 * or a section header, depending on the item's flags. The header starts from the price, change and
 * percent given to the constructor, then subscribes to the quote stream so that each quote
 * rewrites those three texts. Only one such subscription is kept, because rebuilding row 0
 * disposes the previous one first. Position 0 still reads index 0 of the item list, so that entry
 * is counted but never shown.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallevo.rho.Decoder.StringParser;
import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.ChangeDirection;
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyDetailsProfile;
import com.tallevo.rho.ui.Model.ItemList;
import com.tallevo.rho.ui.Model.Quote;
import com.tallevo.rho.utilities.Common;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class TradeProfileAdapter extends BaseAdapter {
    private Context context;
    /**
     * Profile whose item list drives both the row count and each row's content; its logo URL feeds
     * the plain section headers.
     */
    private CompanyDetailsProfile item;

    /**
     * Quote stream for the symbol; it is subscribed again each time row 0 is built, and each
     * emission updates that row's views.
     */
    Observable<Quote> quoteObserver;
    /**
     * Starting values for the price row, shown until the first quote arrives; the sign of change
     * also picks its text colour.
     */
    Double lastprice = 0.0;
    Double change = 0.0;
    Double changePer = 0.0;
    /** The subscription of the price row built last; building the row again disposes it. */
    Disposable priceRowSubscription;

    public TradeProfileAdapter(Context context, CompanyDetailsProfile item, Observable<Quote> quoteObserver,Double lastPrice,Double change,Double changePer){
        this.context =context;
        this.item = item;
        this.quoteObserver = quoteObserver;
        this.lastprice=lastPrice;
        this.change=change;
        this.changePer =changePer;
    }

    @Override
    public int getCount() {
        return item.getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return item.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every item is cast to ItemList, including the one at position 0 that the price row
        // ignores, so a different type throws ClassCastException.
        ItemList selectedListItem = (ItemList) item.getItems().get(position);

        View rootView = null;

        if (position == 0) {

            rootView = inflater.inflate(R.layout.trade_price, parent, false);
            TextView txtLastPrice = (TextView) rootView.findViewById(com.tallevo.tradehawk.R.id.txtLastPrice);
            TextView txtChange = (TextView) rootView.findViewById(com.tallevo.tradehawk.R.id.txtChange);

            LinearLayout priceLayout = (LinearLayout) rootView.findViewById(R.id.priceLayout);
            priceLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());

            // The change text follows the pattern formatNumber(change) + " (" +
            // formatNumber(changePer) + "%)". For example, a change of -1.2 and a percent of -0.78
            // give the two formatted numbers in the form "x (y%)", coloured by the sign of -1.2.
            txtLastPrice.setText(StringParser.getSharedInstance().currencyFormatter(lastprice));
            txtChange.setText(Common.sharedInsance.formatNumber(change)  + " (" + Common.sharedInsance.formatNumber(changePer) + "%)");
            txtChange.setTextColor(ChangeDirection.COLOR.getColor(Float.parseFloat(String.valueOf(change))));
            txtLastPrice.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());

            // Refresh the price row whenever a new quote arrives.
            if (priceRowSubscription != null) priceRowSubscription.dispose();
            // The lambda holds the TextViews built in this call, so updates reach only those
            // views. Once row 0 is rebuilt, the old subscription is disposed and the earlier views
            // stop changing. No error handler is given, so an error from the stream goes to
            // RxJava's global error handler.
            priceRowSubscription = quoteObserver.subscribe(quote -> {

                txtLastPrice.setText(StringParser.getSharedInstance().currencyFormatter(quote.getLast()));
                txtChange.setText(Common.sharedInsance.formatNumber(Double.valueOf(quote.getChange())) + " (" + Common.sharedInsance.formatNumber(Double.valueOf(quote.getChange_percentage())) + "%)");
                txtChange.setTextColor(ChangeDirection.COLOR.getColor(Float.parseFloat(String.valueOf(quote.getChange()))));
            });


        } else {

            // Non-section items flagged as descriptions get the full-text description layout; all
            // other items fall through to the checks below.
            if (!selectedListItem.isSection() && selectedListItem.isDescription()) {
                rootView = inflater.inflate(R.layout.trade_profile_description_item, parent, false);
                TextView txtDescription = (TextView) rootView.findViewById(R.id.txtDescription);
                RelativeLayout descriptionMain = (RelativeLayout) rootView.findViewById(R.id.descriptionMain);

                txtDescription.setText(selectedListItem.getText());
                txtDescription.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
                descriptionMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());


            } else {
                // Plain items with none of the section, description, dividend or split flags are
                // shown as a title/value pair.
                if (!selectedListItem.isSection() && !selectedListItem.isDescription() && !selectedListItem.isDescription() && !selectedListItem.isDividend() && !selectedListItem.isSplit()) {
                    rootView = inflater.inflate(R.layout.trade_profile_layout_item, parent, false);
                    TextView tvItemTitle = (TextView) rootView.findViewById(R.id.tvItemTitle);
                    TextView txtValue = (TextView) rootView.findViewById(com.tallevo.tradehawk.R.id.txtValue);
                    RelativeLayout tradeItemMain = (RelativeLayout) rootView.findViewById(R.id.tradeItemMain);


                    tvItemTitle.setText(selectedListItem.getTitle());
                    txtValue.setText(selectedListItem.getText());

                    tvItemTitle.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
                    txtValue.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
                    tradeItemMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());


                } else {
                    // This branch gets every remaining item: sections, plus any dividend or split
                    // items. Each one uses the header layout with a tint-coloured placeholder bar.
                    rootView = inflater.inflate(R.layout.trade_profile_header_item, parent, false);
                    TextView txtSectionHeader = (TextView) rootView.findViewById(com.tallevo.tradehawk.R.id.txtSectionHeader);
                    RelativeLayout profileHeaderMain = (RelativeLayout) rootView.findViewById(R.id.profileHeaderMain);

                    txtSectionHeader.setText(selectedListItem.getTitle());

                    View placeHolderView = rootView.findViewById(com.tallevo.tradehawk.R.id.placeHolderView);
                    placeHolderView.setBackgroundColor(ThemeManager.sharedInsance.theme.getTintColor());

                    txtSectionHeader.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
                    ImageView imgLogo = (ImageView) rootView.findViewById(R.id.imgLogo);
                    // The logo loads only when the item is neither a description, a dividend nor a
                    // split, which leaves plain section headers; Glide loads item.getLogoUrl()
                    // into imgLogo asynchronously.
                    if (!selectedListItem.isDescription() && !selectedListItem.isDescription() && !selectedListItem.isDividend() && !selectedListItem.isSplit()) {
                        Glide
                                .with(context)
                                .load(item.getLogoUrl())
                                .into(imgLogo);
                    }
                    profileHeaderMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());


                }

            }
        }

        return rootView;
    }

    /**
     * Replaces the profile without notifying the list or touching the price-row subscription; the
     * count and rows follow the new items the next time the list redraws.
     */
    public void setData(CompanyDetailsProfile item){
        this.item = item;
    }
}
