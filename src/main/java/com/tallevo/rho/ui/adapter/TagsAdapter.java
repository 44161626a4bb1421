/*
 * Shows an array of tag strings as RecyclerView buttons, each on a rounded background in the
 * theme's accent colour with text in its tint colour.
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

public class TagsAdapter extends RecyclerView.Adapter<TagsViewHolder> {

    private Context context;
    String[] item;

    public TagsAdapter() {

    }


    @Override
    public TagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_trade_chart_tags, parent, false);

        return new TagsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TagsViewHolder holder, int position) {

        holder.getBtn().setText(item[position]);

        // A new GradientDrawable is built on every bind, so theme colours are read fresh whenever
        // a row is rebound; the corner radius of 45 is in pixels.
        GradientDrawable shape = new GradientDrawable();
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
    public long getItemId(int position) {
        return position;
    }


    /**
     * The array is kept as passed; getItemCount is its length and positions index it directly.
     */
    public TagsAdapter(Context context, String[] item) {
        this.context = context;
        this.item = item;
    }
}
