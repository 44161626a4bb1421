/*
 * Builds a list of order details in which each ItemView is either a section header or a
 * title/value row, coloring both kinds from the current theme. getView ignores convertView and
 * inflates a fresh layout on every call, so no views are reused.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.ItemView;

import java.util.ArrayList;

public class OrderDetailsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ItemView> item;

    /**
     * Leaves context and the list null; getCount and getView need the two-argument constructor.
     */
    public OrderDetailsAdapter() {}

    public OrderDetailsAdapter(Context context, ArrayList<ItemView> items) {
        this.context = context;
        this.item = items;
    }

    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public Object getItem(int i) {
        return item.get(i);

    }

    @Override
    public long getItemId(int i) {
        // The row's position doubles as its ID.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = null;
        // getSection picks the layout: false gives a title/value row, true gives a header built
        // from the settings section layout.
        if (!item.get(i).getSection()) {
            view = inflater.inflate(R.layout.order_details_layout_item, parent, false);
            RelativeLayout rlOrderDetailsItemMain = (RelativeLayout) view.findViewById(R.id.orderDetailsItemMain);
            TextView tvItemTitle = (TextView) view.findViewById(R.id.tvItemTitle);
            // This ID and sectionTopView below are resolved through the com.tallevo.tradehawk R
            // class, so the inflated layouts must define them under that class.
            TextView tvItemValue = (TextView)view.findViewById(com.tallevo.tradehawk.R.id.txtValue);

            tvItemValue.setText(item.get(i).getValue());

            tvItemTitle.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            tvItemTitle.setText(item.get(i).getTitle());
            tvItemValue.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
            rlOrderDetailsItemMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getNavigationColor());

        } else {
            view = inflater.inflate(R.layout.settings_layout_section, parent, false);
            TextView tvItemSection = (TextView) view.findViewById(R.id.tvSectionTitle);
            RelativeLayout rlSectionMainLayout = (RelativeLayout) view.findViewById(R.id.sectionMainLayout);

            tvItemSection.setText(item.get(i).getTitle());
            tvItemSection.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
            rlSectionMainLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());
            View sectionTopView = view.findViewById(com.tallevo.tradehawk.R.id.sectionTopView);
            sectionTopView.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor());
        }

        return view;

    }
}
