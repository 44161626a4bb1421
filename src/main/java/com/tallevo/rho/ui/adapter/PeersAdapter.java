/*
 * Shows an array of strings as rounded, theme-colored tag buttons in a RecyclerView, one per
 * element, building a new pill background on each bind.
 */
package com.tallevo.rho.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.adapter.viewholders.TagsViewHolder;

public class PeersAdapter extends RecyclerView.Adapter<TagsViewHolder> {

    private Context context;
    String[] item;

    /**
     * Leaves the array null, so getItemCount would fail; use the two-argument constructor.
     */
    public PeersAdapter() {}

    public PeersAdapter(Context context, String[] item) {
        this.context = context;
        int length = item.length;
        this.item = item;
    }

    @Override
    public TagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_trade_chart_tags, parent, false);
        return new TagsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TagsViewHolder holder, int position) {
        holder.getBtn().setText(item[position]);
        GradientDrawable shape = new GradientDrawable();
        // The radius is in pixels, so the pill's roundness varies with screen density.
        shape.setCornerRadius(45);
        shape.setColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor());
        holder.getBtn().setBackground(shape);
        holder.getBtn().setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
    }

    @Override
    public int getItemCount() {
        return item.length;
    }

    @Override
    public long getItemId(int i) {
        // Returns the position as the ID.
        return i;
    }
}
