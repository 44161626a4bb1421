/*
 * Shows a list of GainersLosers entries in a RecyclerView, with each row giving the symbol, latest
 * price and change percent. onCreateViewHolder inflates row_gainers_loser, and GainerViewHolder
 * looks up its views once; onBindViewHolder then fills them for each position. The type string
 * fixed at construction picks one color scheme for every row: red with a flipped arrow for
 * "loser", green for anything else. The list is kept by reference, so the row count follows its
 * current size.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevo.rho.R;
import com.tallevo.rho.restclient.Responses.GainersLosers;

import java.util.List;

public class GainerLoserAdapter extends RecyclerView.Adapter<GainerLoserAdapter.GainerViewHolder> {
    private Context context;
    private List<GainersLosers> gainerlist;
    private String type;

    public GainerLoserAdapter(Context context, List<GainersLosers> gainerlist, String type) {
        this.context = context;
        this.gainerlist = gainerlist;
        this.type=type;
    }
    @NonNull
    @Override
    public GainerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gainers_loser,parent,false);
        return new GainerViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull GainerViewHolder holder, int position) {
        holder.tvName.setText(gainerlist.get(position).getSymbol());
        holder.tvLatestPrice.setText(gainerlist.get(position).getLatestPrice()+"");
        // The change percent is scaled by 100, then rounded to two decimals by scaling again,
        // rounding and dividing. For example, 0.01234 becomes 1.234, then 123.4, which rounds to
        // 123 and shows as 1.23%.
        Float gainpercent= (gainerlist.get(position).getChangePercent()*100);
        float toRoundoff= (gainpercent*100);
        double percent= (double) Math.round(toRoundoff)/100;
        holder.tvGainPercent.setText(percent+"%");

        // The type must not be null. It is the same for every row, so all rows take one branch,
        // and the arrow rotation set here never needs resetting when a row is rebound.
        if(type.equalsIgnoreCase("loser"))
        {
            // Clearing the drawable first leaves only the flat color as the background.
            holder.tvGainPercent.setBackground(null);
            holder.tvGainPercent.setBackgroundColor(context.getResources().getColor(R.color.red));
            holder.imgArrow.setBackgroundColor(context.getResources().getColor(R.color.red));
            holder.imgArrow.setRotation(180);

        }
        else {

            holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.tvGainPercent.setBackground(null);
            holder.tvGainPercent.setBackgroundColor(context.getResources().getColor(R.color.greencolor));
            holder.imgArrow.setBackgroundColor(context.getResources().getColor(R.color.greencolor));
        }


    }

    @Override
    public int getItemCount() {
        return gainerlist.size();
    }

    /**
     * Looks up the row's views once per inflated row, so each bind only sets values.
     */
    class GainerViewHolder extends RecyclerView.ViewHolder{
        TextView tvName,tvLatestPrice,tvGainPercent;
        ImageView imgArrow;
        ConstraintLayout constraintLayout;
        public GainerViewHolder(View itemView)
        {
            super(itemView);
            tvName=(TextView)itemView.findViewById(R.id.tvName);
            tvLatestPrice=(TextView)itemView.findViewById(R.id.tvLatestPrice);
            tvGainPercent=(TextView)itemView.findViewById(R.id.tvGainPercent);
            imgArrow=(ImageView)itemView.findViewById(R.id.imgarrow);
            constraintLayout=(ConstraintLayout) itemView.findViewById(R.id.gainerlayout);
        }
    }
}
