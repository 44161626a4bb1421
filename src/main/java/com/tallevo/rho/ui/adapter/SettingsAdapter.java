/*
 * Renders the settings list from a list of Items, inflating a section header for section items and
 * an entry row otherwise. Entries flagged as numbers show their text in a side label, and entries
 * flagged as check marks show a switch bound to the "darkTheme" preference. Flipping the switch
 * saves the preference and posts a sticky MessageEvent on the default EventBus. Subscribers,
 * including ones that register later, then receive the new setting.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallevo.rho.CustomViews.SwitchButton;
import com.tallevo.rho.R;
import com.tallevo.rho.Theme.MessageEvent;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.fragments.EntryItem;
import com.tallevo.rho.ui.fragments.Item;
import com.tallevo.rho.ui.fragments.SectionItem;
import com.tallevo.rho.utilities.Common;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SettingsAdapter extends BaseAdapter {

    private ArrayList<Item> item;
    private ArrayList<Item> originalItem;
    private Context context;

    /**
     * Leaves context and list unset; only the two-argument constructor gives getView what it
     * reads.
     */
    public SettingsAdapter() {

    }

    public SettingsAdapter(Context context, ArrayList<Item> item) {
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
        return position;
    }

    /**
     * Every call inflates a fresh layout and ignores the recycled view, so switch and label
     * visibility always start from the layout defaults.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (item.get(position).isSection()) {
            view = inflater.inflate(R.layout.settings_layout_section, parent, false);
            TextView sectionTitle = view.findViewById(R.id.tvSectionTitle);
            RelativeLayout sectionMainLayout = view.findViewById(R.id.sectionMainLayout);

            // Items reporting isSection are cast to SectionItem, so that flag must only be true
            // for SectionItem instances.
            SectionItem sectionItem = ((SectionItem) item.get(position));
            sectionTitle.setText(sectionItem.getTitle());

            sectionTitle.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
            sectionMainLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());

            View sectionTopView = view.findViewById(com.tallevo.tradehawk.R.id.sectionTopView);
            sectionTopView.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor());
        } else {
            view = inflater.inflate(R.layout.settings_layout_item, parent, false);
            TextView titleTextView = view.findViewById(R.id.tvItemTitle);

            TextView labelTextView = view.findViewById(R.id.label);

            labelTextView.setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
            titleTextView.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
            RelativeLayout itemMainLayout = view.findViewById(R.id.itemMainLayout);
            itemMainLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundColor());

            View rowDivider = view.findViewById(R.id.rowDivider);
            rowDivider.setBackgroundColor(ThemeManager.sharedInsance.theme.getLineColor());

            SwitchButton switchButton = view.findViewById(R.id.switch_button);

            if (item.get(position).isNumber()) {
                labelTextView.setVisibility(View.VISIBLE);
                labelTextView.setText(item.get(position).getText());
            } else if (item.get(position).isCheckMark()) {
                // The switch takes the stored preference before its listener is attached, so
                // setting the initial state saves and posts nothing.
                boolean isDarkTheme = Common.sharedInsance.getBooleanPreference(this.context, "darkTheme");
                switchButton.setChecked(isDarkTheme);
                switchButton.setVisibility(View.VISIBLE);

                labelTextView.setVisibility(View.GONE);
                switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        Common.sharedInsance.saveBooleanPreference(isChecked, SettingsAdapter.this.context, "darkTheme");
                        // The event text is the preference read back after saving, turned into
                        // "true" or "false" by Boolean.toString.
                        EventBus.getDefault().postSticky(new MessageEvent(Common.sharedInsance.getBooleanPreference(SettingsAdapter.this.context, "darkTheme").toString()));
                    }
                });
            }

            // Every non-section item is cast to EntryItem for its title, so the list may hold only
            // section items and EntryItems.
            EntryItem entryItem = ((EntryItem) item.get(position));
            titleTextView.setText(entryItem.getTitle());
        }

        return view;
    }
}
