/*
 * Lists title and value pairs of history details in a ListView, building each row fresh from
 * history_details_layout_item. Unlike the gain details list, every value here takes the same theme
 * value color. Titles and backgrounds also take their colors from the shared theme.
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

public class HistoryDetailsAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ItemView> item;
		
		public HistoryDetailsAdapter(){}
		
		 /**
		  * The list is kept by reference, so later changes to it appear once the ListView is told
		  * to refresh.
		  */
		 public HistoryDetailsAdapter(Context context, ArrayList<ItemView> item) {
		        super();
		        this.context = context;
		        this.item = item;
		    }
		 
		    @Override
		    public int getCount() {
		        return item.size();
		    }
		 
		    @Override
		    public Object getItem(int pos) {
		        return item.get(pos);
		    }
		 
		    @Override
		    public long getItemId(int pos) {
		        // Row ids are the positions themselves.
		        return pos;
		    }
		 
		    @Override
		    public View getView(int pos, View view, ViewGroup parent) {
		        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // The recycled view passed in is not reused; a new row is inflated on every call.
		        view = inflater.inflate(R.layout.history_details_layout_item, parent, false);
		        TextView tvTitle = (TextView) view.findViewById(R.id.tvItemTitle);
		        // This id comes from the com.tallevo.tradehawk R class. The row layout must
		        // contain it, or tvValue is null.
		        TextView tvValue = (TextView) view.findViewById(com.tallevo.tradehawk.R.id.txtValue);
		        RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.historyDetailsItemMain);
		        // Value and title come from the ItemView at this position and are shown with no
		        // formatting.
		        tvValue.setText(item.get(pos).getValue());
		        
		        tvTitle.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
		        tvTitle.setText(item.get(pos).getTitle()); 
		        tvValue.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
		        
		        // The row background uses the theme's navigation color.
		        itemLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getNavigationColor());
		        
		        return view;
		    }

}
