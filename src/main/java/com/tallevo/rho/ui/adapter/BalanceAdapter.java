/*
 * Builds the rows of a balance list from a list of Item objects, picking a section-header layout
 * or a title/value layout by isSection(). Each getView call inflates a new row, ignoring
 * convertView, and colours it from the shared ThemeManager theme. Only the "Unrealized P/L" and
 * "Realized P/L" entries get extra handling: their value text is parsed, reformatted as currency
 * and coloured by its sign through ChangeDirection.COLOR. getCount and getItem read the stored
 * list directly, so the row count follows that list.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallevo.rho.Decoder.StringParser;
import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.ChangeDirection;
import com.tallevo.rho.ui.fragments.accountdetails.EntryItem;
import com.tallevo.rho.ui.fragments.accountdetails.Item;
import com.tallevo.rho.ui.fragments.accountdetails.SectionItem;

import java.util.ArrayList;

public class BalanceAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Item> originalItem;
    private ArrayList<Item> item;

    /**
     * Leaves context and item null, so the adapter can only serve rows after the two-argument
     * constructor has set them.
     */
    public BalanceAdapter(){}

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list show up once
     * the list view redraws.
     */
    public BalanceAdapter (Context context, ArrayList<Item> item){
        this.context = context;
        this.item = item;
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
        // The id is just the position, so ids do not stay with an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;

        // Section rows are cast to SectionItem and all others to EntryItem, so an item whose
        // isSection() does not match its class throws ClassCastException here.
        if (item.get(position).isSection()){
            rowView = inflater.inflate(R.layout.balance_layout_section, parent, false);

            TextView tvTitle = (TextView)rowView.findViewById(R.id.tvSectionTitle);
            RelativeLayout sectionMainLayout = (RelativeLayout) rowView.findViewById(R.id.sectionMainLayout);

            tvTitle.setText(((SectionItem)item.get(position)).getTitle());
            tvTitle.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
            sectionMainLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());

            // The top strip of the header takes the theme's accent colour; this view id comes from
            // the com.tallevo.tradehawk R class.
            rowView.findViewById(com.tallevo.tradehawk.R.id.sectionTopView).setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor());

        }else{
            rowView = inflater.inflate(R.layout.balance_layout_item, parent, false);

            TextView tvTitle = (TextView)rowView.findViewById(R.id.tvItemTitle);
            TextView tvValue = (TextView)rowView.findViewById(com.tallevo.tradehawk.R.id.txtValue);

            tvTitle.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());

            String title = ((EntryItem)item.get(position)).getTitle();

            tvTitle.setText(title);
            rowView.findViewById(R.id.rowDivider).setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
            RelativeLayout itemMainLayout = (RelativeLayout) rowView.findViewById(R.id.itemMainLayout);
            itemMainLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());
            tvValue.setText(((EntryItem)item.get(position)).getValue());
            // The match ignores case, so "realized p/l" also qualifies. For a value such as
            // "$-12.5", substring(1) gives "-12.5", which parses to -12.5f and is then shown
            // through currencyFormatter. A value that is empty or not numeric after the first
            // character throws NumberFormatException.
            if (title.equalsIgnoreCase("Unrealized P/L") || title.equalsIgnoreCase("Realized P/L")){

                // value starts with a currency sign; drop it before parsing
                tvValue.setText(StringParser.getSharedInstance().currencyFormatter(Float.parseFloat(((EntryItem)item.get(position)).getValue().substring(1))));
                // The same parsed number picks the colour, so the sign of the P/L decides how the
                // value is tinted.
                tvValue.setTextColor(ChangeDirection.COLOR.getColor(Float.parseFloat(((EntryItem)item.get(position)).getValue().substring(1))));
            }else{
                // Every other entry keeps its raw value text in the theme's ordinary value colour.
                tvValue.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
            }
        }

        return rowView;
    }

}
