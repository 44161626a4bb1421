/*
 * Shows History entries in a ListView. Each row has the operation with only its first letter
 * capitalized, a signed currency amount and a reformatted date, all colored from the shared theme.
 * getView inflates a new row each time, and setData swaps in another list.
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
import com.tallevo.rho.ui.Model.History;
import com.tallevo.rho.utilities.Common;
import com.tallevo.rho.utilities.Constants;

import java.util.List;

public class HistoryAdapter extends BaseAdapter{
	private Context context;
	private List<History> item;
	
	public HistoryAdapter(){}
	
	 public HistoryAdapter(Context context, List<History> item) {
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
	        // The recycled view is overwritten, so each call inflates a new row.
	        view = inflater.inflate(R.layout.history_layout_item, parent, false);
	        RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.historyItemLayout);
	        TextView tvOperation = (TextView) view.findViewById(R.id.tvItemOperation);
	        History history = this.item.get(pos);
	        
	        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
	        
	        TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
	        
	        
	        txtAmount.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
	        tvOperation.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
	        txtDate.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor());
	        
	        
	        
	        // Operation text is recased, so "BUY" or "buy" shows as "Buy". An empty operation
	        // string makes charAt(0) throw.
	        tvOperation.setText(Character.toUpperCase(history.getOperation().charAt(0)) + history.getOperation().substring(1).toLowerCase());
	        
	        
	        // A negative amount puts the minus before the currency symbol and formats the absolute
	        // value.
	        if(history.getAmount() >= 0)
	            txtAmount.setText(Constants.currency +  Common.sharedInsance.formatNumberWithComma(Double.valueOf(history.getAmount()))); 
	        else
	            txtAmount.setText("-" + Constants.currency +  Common.sharedInsance.formatNumberWithComma(Double.valueOf(Math.abs(history.getAmount())))); 
	        
	        // The date is read with Constants.historyDateFormat and rewritten as abbreviated
	        // month, day and four-digit year.
	        txtDate.setText(Common.sharedInsance.parseDate(history.getDate(), Constants.historyDateFormat, "MMM dd, yyyy"));
	        
	        itemLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getNavigationColor());
	        
	        return view;
	    }
	    
	
	    /**
	     * Only the reference changes. The ListView shows the new entries once the caller calls
	     * notifyDataSetChanged.
	     */
	    public void setData(List<History> items) {
	    	item = items;
	    }
	
}
