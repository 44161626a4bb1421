/*
 * Holds a weekday row's two TextViews and a bindable weekday string. setWeekday is left abstract
 * for RowWeekdayBindingImpl, which stores the string, marks the row dirty and later copies it into
 * weekdayLabel. The inflate and bind overloads work as in the discover binding, but against
 * R.layout.row_weekday.
 */
package com.tallevo.rho.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tallevo.rho.R;

public abstract class RowWeekdayBinding extends ViewDataBinding {
  @NonNull
  public final TextView weekdayLabel;

  @NonNull
  public final TextView weekdayNumber;

  @Bindable
  protected String mWeekday;

  protected RowWeekdayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView weekdayLabel, TextView weekdayNumber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.weekdayLabel = weekdayLabel;
    this.weekdayNumber = weekdayNumber;
  }

  /**
   * The shown implementation stores the value, sets dirty bit 0x1, notifies property 1 and
   * requests a rebind. Just assigning mWeekday would leave the label unchanged.
   */
  public abstract void setWeekday(@Nullable String weekday);

  @Nullable
  public String getWeekday() {
    return mWeekday;
  }

  @NonNull
  public static RowWeekdayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowWeekdayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Same inflateInternal path as the discover binding, with row_weekday as the layout.
    return ViewDataBinding.<RowWeekdayBinding>inflateInternal(inflater, R.layout.row_weekday, parent, attachToParent, component);
  }

  @NonNull
  public static RowWeekdayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowWeekdayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RowWeekdayBinding>inflateInternal(inflater, R.layout.row_weekday, null, false, component);
  }

  /**
   * For an existing row_weekday view tree. FragmentDiscoverBindingImpl instead gets its rows from
   * mapBindings.
   */
  public static RowWeekdayBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RowWeekdayBinding bind(@NonNull View view, @Nullable Object component) {
    return (RowWeekdayBinding)bind(component, view, R.layout.row_weekday);
  }
}
