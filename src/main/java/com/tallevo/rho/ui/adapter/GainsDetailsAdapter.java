/*
 * Lists title and value pairs of gain details in a ListView. Titles and backgrounds take their
 * colors from the shared theme. Values use the theme's value color, except in a row titled "total
 * gain", which uses the color carried by its ItemView.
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

public class GainsDetailsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ItemView> item;

	public GainsDetailsAdapter(){}
	
	 public GainsDetailsAdapter(Context context, ArrayList<ItemView> item) {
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
	        // Each call inflates a new row and ignores the recycled view passed in.
	        view = inflater.inflate(R.layout.gain_details_layout_item, parent, false); 
	        
	        ItemView itemView = this.item.get(pos);
	        TextView tvTitle = (TextView) view.findViewById(R.id.tvItemTitle);
	        // This id comes from the com.tallevo.tradehawk R class. If the inflated row has no
	        // view with that id, tvValue is null.
	        TextView tvValue = (TextView) view.findViewById(com.tallevo.tradehawk.R.id.txtValue);
	        RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.gainDetailsLayoutItem);
	        
	        tvValue.setText(itemView.getValue());
	        
	        tvTitle.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
	        tvTitle.setText(itemView.getTitle()); 
	        
	        
	        // The match ignores case, so "Total Gain" also takes the item's own color. Any other
	        // title, including one with extra spaces, takes the theme color.
	        if(itemView.getTitle().equalsIgnoreCase("total gain")){
	        	tvValue.setTextColor(itemView.getColor());
	        }else {
	        
	        tvValue.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
	        }
	        
	        // The row background uses the theme's navigation color, like the other list adapters
	        // here.
	        itemLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getNavigationColor());
	        
	        return view;
	    }
}
