/*
 * Shows the user's watch lists as rows with a name and a check mark. The check mark is visible
 * only on rows whose id matches selectedId, compared without regard to case. setSelection and
 * setData replace the selected id and the list without notifying the list view, so the rows
 * reflect a change only after the next redraw. Colours and the check-mark icon are read from the
 * current theme each time a row is built.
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
import com.tallevo.rho.ui.Model.WatchList;

import java.util.ArrayList;

public class WatchListAdapter extends BaseAdapter {
    private Context context;
    ArrayList<WatchList> watchListsItem;
    /**
     * Id of the list to mark. It must be non-null because getView calls equalsIgnoreCase on it,
     * while a null list id simply fails the match.
     */
    String selectedId;

    /**
     * Leaves the list and selection null, so getCount and getView throw until data is supplied
     * through setData and setSelection.
     */
    public WatchListAdapter(){}
    public WatchListAdapter(Context context, ArrayList<WatchList> watchListsItem,String selectedId){
        this.context = context;
        this.selectedId = selectedId;
        this.watchListsItem = watchListsItem;
    }

    // getCount returns the number of watch lists in the data set.
    @Override
    public int getCount() {
        return watchListsItem.size();
    }

    @Override
    public Object getItem(int position) {
        return watchListsItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // getView formats the layout of each watch list row.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a fresh row instead of reusing convertView, so the check mark's
        // visibility and all colours are set explicitly each time.
        View rowView = inflater.inflate(R.layout.watchlist_all_layout_item, parent, false);

        RelativeLayout watchListAllItemMain = (RelativeLayout) rowView.findViewById(R.id.watchListAllItemMain);
        TextView tvItemTitle = (TextView) rowView.findViewById(R.id.tvItemTitle);

        WatchList watchListItem = watchListsItem.get(position);
        ImageView imgCheckMark = (ImageView) rowView.findViewById(R.id.imgCheckMark);
        imgCheckMark.setImageResource(ThemeManager.sharedInsance.theme.getWatchListCheckMarkIcon());

        tvItemTitle.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());

        tvItemTitle.setText(watchListItem.getName());
        // Example: a selectedId of "ABC" matches a list whose id is "abc", so that row shows the
        // check mark. Every other row hides it with GONE, which also removes the space it would
        // take.
        if(selectedId.equalsIgnoreCase(watchListItem.getId())){

           imgCheckMark.setVisibility(View.VISIBLE);

        }else{
            imgCheckMark.setVisibility(View.GONE);
        }

        watchListAllItemMain.setBackgroundColor(ThemeManager.sharedInsance.theme.getNavigationColor());

        return rowView;

    }

    /**
     * Only the id is stored; any row whose id matches it without regard to case is marked on the
     * next redraw.
     */
    public void setSelection(String id){

        selectedId = id;
    }

    /**
     * The list is kept by reference, so positions and counts follow that object until it is
     * replaced again.
     */
    public void setData(ArrayList<WatchList> item){

        watchListsItem = item;
    }
}
