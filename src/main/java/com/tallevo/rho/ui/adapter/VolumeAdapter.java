/*
 * Lists trading volume per venue, one row per array entry, showing the venue name and its volume
 * next to its share of market volume as a percentage. The array is held by reference and has no
 * setter, so the rows show whatever that array holds when the list redraws.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyVolumeByVenue;
import com.tallevo.rho.utilities.Common;

public class VolumeAdapter extends BaseAdapter {
    private Context context;
    CompanyVolumeByVenue[] item;
    public  VolumeAdapter() {
    }
    public VolumeAdapter(Context context, CompanyVolumeByVenue[] item){
        this.context =context;
        this.item = new CompanyVolumeByVenue[item.length];
        this.item = item;


    }

    @Override
    public int getCount() {
        return item.length;
    }

    @Override
    public Object getItem(int position) {
        return item[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated for each position and convertView is not reused, so both texts and
        // colours are set on every call.
        View rowView = inflater.inflate(R.layout.layout_trade_volume_venue_item, parent, false);

        CompanyVolumeByVenue selectedVolume = item[position];

        TextView venueName = (TextView) rowView.findViewById(R.id.venueName);
        TextView percentage = (TextView) rowView.findViewById(R.id.percentage);

        venueName.setText(selectedVolume.getVenueName());
        venueName.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());



        // The volume is rounded to a whole number before withSuffix, and the market share is
        // treated as a fraction scaled by 100. For example, getMarketPercent 0.125 becomes 12.5,
        // giving "<volume> (12.5%)" in the form formatNumber produces; the String round trip
        // leaves the double unchanged.
        percentage.setText(Common.sharedInsance.withSuffix(Math.round(selectedVolume.getVolume())) + " (" + Common.sharedInsance.formatNumber(Double.valueOf(Double.parseDouble(String.valueOf(selectedVolume.getMarketPercent() * 100.0)))) + "%)");
        percentage.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

        return rowView;
    }
}
