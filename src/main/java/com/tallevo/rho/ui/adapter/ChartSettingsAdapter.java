/*
 * Renders the chart-settings list as section headers and option rows, using the Item types from
 * the fragments package. Each option row shows its title and a themed check mark that is visible
 * only when the entry's isCheckMark() is true. A new row is inflated on every getView call, and
 * all colours are read from the shared ThemeManager theme. The list passed to the constructor is
 * the one that getCount, getItem and getView read.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.fragments.EntryItem;
import com.tallevo.rho.ui.fragments.Item;
import com.tallevo.rho.ui.fragments.SectionItem;

import java.util.ArrayList;

public class ChartSettingsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Item> item;

    /**
     * Stores the caller's list by reference, so check-mark changes made to its EntryItems show on
     * the next redraw.
     */
    public ChartSettingsAdapter (Context context, ArrayList<Item> item){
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
        // Uses the position as the id, so ids are not stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;

        // Items reporting isSection() must be SectionItem and the rest EntryItem, because both
        // branches cast without checking.
        if (item.get(position).isSection()){
            rowView = inflater.inflate(R.layout.chart_settings_section, parent, false);

            TextView tvTitle = (TextView)rowView.findViewById(R.id.tvSectionTitle);
            RelativeLayout sectionMainLayout = (RelativeLayout) rowView.findViewById(R.id.sectionMainLayout);

            tvTitle.setText(((SectionItem)item.get(position)).getTitle());
            tvTitle.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
            // Section backgrounds use the accent colour, which sets them apart from the option
            // rows below them.
            sectionMainLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor());
        }else {
            rowView = inflater.inflate(R.layout.chart_settings_layout_item, parent, false);

            TextView tvTitle = (TextView) rowView.findViewById(R.id.tvItemTitle);
            tvTitle.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            RelativeLayout mainLayout = (RelativeLayout) rowView.findViewById(R.id.itemMainLayout);
            mainLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());
            rowView.findViewById(R.id.rowDivider).setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());
            ImageView checkMark = (ImageView) rowView.findViewById(R.id.imgCheckMark);
            // The check-mark drawable comes from the theme, so it changes with the active theme.
            checkMark.setImageResource(ThemeManager.sharedInsance.theme.getWatchListCheckMarkIcon());
            EntryItem entryItem = ((EntryItem)item.get(position));
            // INVISIBLE, unlike GONE, keeps the image's space in the layout, so checked and
            // unchecked rows keep the same layout.
            if (entryItem.isCheckMark()) checkMark.setVisibility(View.VISIBLE);
            else checkMark.setVisibility(View.INVISIBLE);

            tvTitle.setText(entryItem.getTitle());
        }
        return rowView;
    }

    public void setSelection(String selection){

    }
}
