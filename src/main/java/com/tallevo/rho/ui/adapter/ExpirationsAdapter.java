/*
 * Shows option expiration dates as buttons, reformatting each from yyyy-MM-dd to MMM-dd-yy and
 * drawing selected dates filled and the rest outlined. A tap only emits that row's position
 * through expirationClicks, also exposed as selectedExpiration. The adapter never changes the
 * selection itself; the caller must pass a new selected array through setData and notify the
 * adapter to redraw.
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
import com.tallevo.rho.ui.adapter.viewholders.ExpirationsViewHolder;
import com.tallevo.rho.utilities.Common;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class ExpirationsAdapter extends RecyclerView.Adapter<ExpirationsViewHolder> {

  /**
   * Emits the position of each tapped expiration; as a PublishSubject, it sends taps only to
   * subscribers present at the time.
   */
  public PublishSubject<Integer> expirationClicks = PublishSubject.create();

  public Observable<Integer> selectedExpiration = expirationClicks;

  private Context context;
  List<String> item;
  /**
   * Parallel to item: selected[i] marks row i, so the array must be at least as long as the list.
   * A null entry counts as unselected.
   */
  Boolean[] selected;

  /**
   * Leaves item null; getItemCount needs a list from the other constructor or from setData first.
   */
  public ExpirationsAdapter() {}

  public ExpirationsAdapter(Context context, List<String> item, Boolean[] selected) {
    this.context = context;
    int len = item.size();
    this.item = item;
    this.selected = selected;
  }

  @Override
  public ExpirationsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.expirations_list_item, parent, false);
    return new ExpirationsViewHolder(view);
  }

  public void onBindViewHolder(ExpirationsViewHolder holder, final int position) {

    holder
        .getBtnExpiration()
        .setText(Common.sharedInsance.parseDateOption(item.get(position),"yyyy-MM-dd","MMM-dd-yy"));

    GradientDrawable drawable = new GradientDrawable();
    // Unselected dates get a 1-pixel tint outline with tint text; the selected date is filled with
    // the tint color and uses the navigation color for contrasting text.
    if (selected[position] == null || !selected[position]) {
      drawable.setStroke(1, ThemeManager.sharedInsance.theme.getTintColor());
      holder.getBtnExpiration().setTextColor(ThemeManager.sharedInsance.theme.getTintColor());
    } else {
      drawable.setColor(ThemeManager.sharedInsance.theme.getTintColor());
      holder
          .getBtnExpiration()
          .setTextColor(ThemeManager.sharedInsance.theme.getNavigationColor());
    }

    drawable.setCornerRadius(5);
    holder.getBtnExpiration().setBackground(drawable);

    // The tag is rewritten on each bind, so a recycled button always emits the position it is
    // currently showing.
    holder.getBtnExpiration().setTag(position);

    holder.getBtnExpiration().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        expirationClicks.onNext((Integer) view.getTag());
      }
    });
  }

  @Override
  public int getItemCount() {
    return item.size();
  }

  public void setData(
      List<String> item, Boolean[] selected) {
    this.item = item;
    this.selected = selected;
 }

  @Override
  public long getItemId(int position) {
    return position;
  }
}
