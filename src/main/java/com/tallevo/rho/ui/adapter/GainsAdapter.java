/*
 * Fills a ListView with Gains entries, one row each. A row shows the rounded quantity with the
 * decoded symbol, the cost, the close date, and the total gain with its percent. getView inflates
 * a fresh row on every call and styles it from the shared ThemeManager theme. The total gain text
 * also takes a color from ChangeDirection according to its sign. Numbers and dates are formatted
 * by the shared Common helper.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevo.rho.Decoder.OptionDecoder;
import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.ChangeDirection;
import com.tallevo.rho.ui.Model.Gains;
import com.tallevo.rho.utilities.Common;
import com.tallevo.rho.utilities.Constants;

import java.util.List;

public class GainsAdapter extends BaseAdapter{
	private Context context;
	private List<Gains> item;
	
	public GainsAdapter(){}
	
	public GainsAdapter(Context context, List<Gains> item) {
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
	        // Row ids are the positions themselves, so they change whenever the list changes.
	        return pos;
	    }
	 
	    @Override
	    public View getView(int pos, View view, ViewGroup parent) {
	        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        Common common = Common.sharedInsance;
	        // The recycled view passed in is overwritten, so each call builds a new row.
	        view = inflater.inflate(R.layout.gains_layout_item, parent, false);
	        LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.gainItemLayout);
	        TextView tvSymbol = (TextView) view.findViewById(R.id.tvItemSymbol);
	        TextView tvCost = (TextView) view.findViewById(R.id.txtCost);
	        Gains gain = this.item.get(pos);
	        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);  
	 
	        TextView txtTotalGain = (TextView) view.findViewById(R.id.txtTotalGain);
	        
	        
	        tvSymbol.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
	        tvCost.setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor());
	        txtDate.setTextColor(ThemeManager.sharedInsance.theme.getInformationLabelColor()); 
	        
	        // The total gain is turned into a float through its string form, and
	        // ChangeDirection.COLOR maps that value to the text color.
	        txtTotalGain.setTextColor(ChangeDirection.COLOR.getColor(Float.parseFloat(String.valueOf(gain.getTotalGain()))));
	        
	        // Quantity is rounded to the nearest whole number, so 2.6 shows as 3.
	        tvSymbol.setText(Math.round(gain.getQuantity()) +" " +OptionDecoder.sharedInstance.parse(gain.getSymbol()));
	        
	        // A loss puts the minus sign before the currency symbol and formats the absolute
	        // value. The percent is formatted with whatever sign it carries.
	        if(Double.valueOf(gain.getTotalGain()) >= 0){
	        txtTotalGain.setText(Constants.currency + common.formatNumberWithComma(Double.valueOf(gain.getTotalGain()))+ " (" + common.formatNumber(Double.valueOf(gain.getTotalGaiPercn())) + "%)"); 
	        }
	        else{
	        txtTotalGain.setText("-" + Constants.currency + common.formatNumberWithComma(Double.valueOf(Math.abs(gain.getTotalGain()))) + " (" + common.formatNumber(Double.valueOf(gain.getTotalGaiPercn())) + "%)"); 
	        }
	        
	        // Cost follows the same sign rule: a negative cost shows a minus, then the currency
	        // symbol, then the absolute value.
	        if(gain.getCost() >= 0){
	        	tvCost.setText(Constants.currency + common.formatNumberWithComma(Double.valueOf(gain.getCost()))); 
	        	}
		        else{
		        	tvCost.setText("-" + Constants.currency + common.formatNumberWithComma(Double.valueOf(Math.abs(gain.getCost())))); 
		        	}
	        
	        // The close date is read with Constants.gainDateFormat and rewritten as abbreviated
	        // month, two-digit day and four-digit year.
	        txtDate.setText(Common.sharedInsance.parseDate(gain.getCloseDate(), Constants.gainDateFormat, "MMM dd, yyyy"));
	            
	        itemLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.getNavigationColor());
	        
	        return view;
	    }       
}
