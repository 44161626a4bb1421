/*
 * Binds a list of sector performance entries to RecyclerView rows that show the sector name and
 * its performance as a percentage.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevo.rho.R;
import com.tallevo.rho.restclient.Responses.SectorPerformance;

import java.util.List;

    public class SectorAdapter extends RecyclerView.Adapter<SectorAdapter.MyViewHolder> {

    private List<SectorPerformance> sectorPerformances;
    private Context context;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvPercentage;
        CardView selectoritemclick;

        public MyViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvSectorName);
            tvPercentage = (TextView) view.findViewById(R.id.tvGainLoss);
            selectoritemclick = (CardView) view.findViewById(R.id.selectorlayoutclick);
        }
    }

    /**
     * The list is kept as passed, so getItemCount and binding follow its current contents.
     */
    public SectorAdapter(List<SectorPerformance> items, Context context) {
        this.sectorPerformances = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sector_data, parent, false);
        // The stored context is replaced by the parent's context each time a row is created.
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The percentage is the performance times 100, scaled by 100 again, rounded and divided by
        // 100.0. For example, 0.012345 gives 1.2345, then 123.45, which rounds to the int 123 and
        // shows as "1.23%". The division by 100.0 turns the int back into a decimal.
        holder.tvName.setText(sectorPerformances.get(position).getName());
        // Percentage rounded to 2 decimal places
        double value =  Math.round(Float.valueOf(sectorPerformances.get(position).getPerformance().floatValue() * 100.0F) * 100.0F) / 100.0;
        holder.tvPercentage.setText(value + "%");
        holder.selectoritemclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return sectorPerformances.size();
    }

}
