/*
 * Shows symbol search results as rows, each with the symbol, its description and a button that
 * adds the symbol to or removes it from the shared watch list. Rows are recycled through a
 * ViewHolder kept in the view tag. Every bind therefore resets text, colours, icon and both click
 * listeners for the current Lookup. Tapping the row opens SymbolDetailActivity for that symbol.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallevo.rho.R;
import com.tallevo.rho.Remote.WatchListManager;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.SymbolSearch.Lookup;
import com.tallevo.rho.ui.activities.SymbolDetailActivity;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    private List<Lookup> item;
    WatchListManager watchListManager;

    /**
     * Leaves context, list and watch list manager unset; the two-argument constructor supplies
     * what getCount and getView read.
     */
    public SearchResultAdapter() {

    }


    public SearchResultAdapter(Context context, List<Lookup> item) {
        this.context = context;
        this.item = item;
        // Shared WatchListManager instance, used both to pick the button icon and to toggle
        // membership.
        this.watchListManager = WatchListManager.getSharedInstance();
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

    static class ViewHolder {
        ImageButton btnAddToWatchList;

        TextView txtSearchSymbol;
        TextView txtCompany;
        RelativeLayout searchResultLayout;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null view means no recycled row is available, so the layout is inflated and its child
        // views cached in the tag; otherwise the holder from the tag is reused.
        if (view == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.layout_search_result, parent, false);

            holder.searchResultLayout = view.findViewById(R.id.searchResultLayout);
            holder.txtSearchSymbol = view.findViewById(R.id.txtSearchSymbol);
            holder.btnAddToWatchList = view.findViewById(R.id.btnAddToWatchList);
            holder.txtCompany = view.findViewById(R.id.txtCompany);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The listeners below capture this final Lookup, so they are set again on every bind; a
        // recycled row otherwise keeps listeners that act on the symbol it showed before.
        final Lookup lookup = item.get(position);

        holder.searchResultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchResultAdapter.this.context, SymbolDetailActivity.class);
                // The detail screen receives the symbol under the extra key "symbol".
                intent.putExtra("symbol", lookup.getSymbol());
                SearchResultAdapter.this.context.startActivity(intent);
            }
        });

        try {
            // The icon reflects current membership: a check mark when the symbol is already in the
            // watch list, a plus otherwise. An exception here is caught so the row is still
            // returned.
            if (watchListManager.symbolExistsInList(lookup.getSymbol())) {
                holder.btnAddToWatchList.setImageResource(ThemeManager.sharedInsance.theme.getCherkMarkIcon());
            } else {
                holder.btnAddToWatchList.setImageResource(ThemeManager.sharedInsance.theme.getPlusIcon());
            }
        } catch (Exception e) {

        }

        holder.btnAddToWatchList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership is checked again at click time instead of being read from the icon.
                // The tapped button's icon is swapped before the manager is asked to delete or add
                // the symbol.
                if (watchListManager.symbolExistsInList(lookup.getSymbol())) {
                    ((ImageButton) v).setImageResource(ThemeManager.sharedInsance.theme.getPlusIcon());
                    watchListManager.deleteSymbol(lookup.getSymbol(), SearchResultAdapter.this.context);
                } else {
                    ((ImageButton) v).setImageResource(ThemeManager.sharedInsance.theme.getCherkMarkIcon());
                    watchListManager.addSymbol(lookup.getSymbol(), SearchResultAdapter.this.context);
                }
            }
        });
        try {
            holder.txtSearchSymbol.setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor());
            holder.txtCompany.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());

            holder.txtSearchSymbol.setText(lookup.getSymbol());
            holder.txtCompany.setText(lookup.getDescription());

            holder.searchResultLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getNavigationColor());
        } catch (Exception e) {

        }

        return view;
    }


}
