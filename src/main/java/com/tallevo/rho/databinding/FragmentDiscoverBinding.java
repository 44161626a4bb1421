/*
 * Holds typed references to the views of R.layout.fragment_discover. Callers reach charts, lists,
 * labels and the market pager through fields instead of looking them up. Each public final field
 * is set once through the protected constructor, and FragmentDiscoverBindingImpl decides which
 * inflated view goes into which field. The inflate overloads build a new view tree from the layout
 * through ViewDataBinding.inflateInternal, while the bind overloads wrap a tree that is already
 * inflated. The shorter overloads pass DataBindingUtil.getDefaultComponent() to their deprecated
 * twins that take an explicit component.
 */
package com.tallevo.rho.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.tallevo.rho.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import me.relex.circleindicator.CircleIndicator;

/**
 * Stays abstract because it has no binding logic of its own. Dirty tracking, child rows and
 * executeBindings live in FragmentDiscoverBindingImpl.
 */
public abstract class FragmentDiscoverBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final CardView cardView3;

  @NonNull
  public final CircleIndicator circleindicater;

  /**
   * Typed as CardView whatever its name says, so code using it gets card methods, not
   * ConstraintLayout ones.
   */
  @NonNull
  public final CardView constraintLayout;

  @NonNull
  public final CardView crdViewMarket;

  @NonNull
  public final LineChart diachart;

  @NonNull
  public final ConstraintLayout discoverMainLayout;

  @NonNull
  public final LinearLayout earningsContainer;

  /**
   * In FragmentDiscoverBindingImpl this is slot 1, the container into which the five row_weekday
   * layouts are included.
   */
  @NonNull
  public final LinearLayout earningsWeekdays;

  @NonNull
  public final LineChart iwmchart;

  /**
   * The spinner comes from the castorflex circular progress bar library, not
   * android.widget.ProgressBar, so its API differs.
   */
  @NonNull
  public final CircularProgressBar progressBar;

  @NonNull
  public final LineChart qqqchart;

  @NonNull
  public final RecyclerView rcLosers;

  @NonNull
  public final RecyclerView rcSector;

  @NonNull
  public final RecyclerView recgainer;

  @NonNull
  public final LineChart spychart;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView14;

  @NonNull
  public final TextView textView17;

  @NonNull
  public final TextView textView18;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView20;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView tvdia1;

  @NonNull
  public final TextView tvdia2;

  @NonNull
  public final TextView tviwm1;

  @NonNull
  public final TextView tviwm2;

  @NonNull
  public final TextView tvperformance;

  @NonNull
  public final TextView tvqqq1;

  @NonNull
  public final TextView tvqqq2;

  @NonNull
  public final TextView tvspy1;

  @NonNull
  public final TextView tvspy2;

  @NonNull
  public final View view;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  @NonNull
  public final View view5;

  @NonNull
  public final ViewPager vpagerMarket;

  /**
   * The parameter order is a contract with FragmentDiscoverBindingImpl, which passes views by
   * position. Adding, removing or reordering a field means changing both constructors together, or
   * views of the same type end up in the wrong fields. _localFieldCount is the number of observed
   * fields the base class tracks; the subclass passes 0.
   */
  protected FragmentDiscoverBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardView, CardView cardView3, CircleIndicator circleindicater,
      CardView constraintLayout, CardView crdViewMarket, LineChart diachart,
      ConstraintLayout discoverMainLayout, LinearLayout earningsContainer,
      LinearLayout earningsWeekdays, LineChart iwmchart, CircularProgressBar progressBar,
      LineChart qqqchart, RecyclerView rcLosers, RecyclerView rcSector, RecyclerView recgainer,
      LineChart spychart, TextView textView, TextView textView14, TextView textView17,
      TextView textView18, TextView textView2, TextView textView20, TextView textView3,
      TextView textView4, TextView tvdia1, TextView tvdia2, TextView tviwm1, TextView tviwm2,
      TextView tvperformance, TextView tvqqq1, TextView tvqqq2, TextView tvspy1, TextView tvspy2,
      View view, View view2, View view3, View view4, View view5, ViewPager vpagerMarket) {
    // The base class must be set up before any field is assigned, and Java requires this call
    // first anyway.
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.cardView3 = cardView3;
    this.circleindicater = circleindicater;
    this.constraintLayout = constraintLayout;
    this.crdViewMarket = crdViewMarket;
    this.diachart = diachart;
    this.discoverMainLayout = discoverMainLayout;
    this.earningsContainer = earningsContainer;
    this.earningsWeekdays = earningsWeekdays;
    this.iwmchart = iwmchart;
    this.progressBar = progressBar;
    this.qqqchart = qqqchart;
    this.rcLosers = rcLosers;
    this.rcSector = rcSector;
    this.recgainer = recgainer;
    this.spychart = spychart;
    this.textView = textView;
    this.textView14 = textView14;
    this.textView17 = textView17;
    this.textView18 = textView18;
    this.textView2 = textView2;
    this.textView20 = textView20;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.tvdia1 = tvdia1;
    this.tvdia2 = tvdia2;
    this.tviwm1 = tviwm1;
    this.tviwm2 = tviwm2;
    this.tvperformance = tvperformance;
    this.tvqqq1 = tvqqq1;
    this.tvqqq2 = tvqqq2;
    this.tvspy1 = tvspy1;
    this.tvspy2 = tvspy2;
    this.view = view;
    this.view2 = view2;
    this.view3 = view3;
    this.view4 = view4;
    this.view5 = view5;
    this.vpagerMarket = vpagerMarket;
  }

  /**
   * When attachToParent is true, the inflated root is added to parent. When it is false, parent
   * only supplies layout parameters, and the caller adds the root later, as a fragment's
   * onCreateView usually does.
   */
  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates fragment_discover and returns the binding created for it, cast to
    // this type.
    return ViewDataBinding.<FragmentDiscoverBinding>inflateInternal(inflater, R.layout.fragment_discover, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout parameters and is left unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false here matches the single-argument form: a detached root.
    return ViewDataBinding.<FragmentDiscoverBinding>inflateInternal(inflater, R.layout.fragment_discover, null, false, component);
  }

  /**
   * For a view that was already inflated from fragment_discover, such as a fragment's root.
   * Nothing is inflated again.
   */
  public static FragmentDiscoverBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDiscoverBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a general ViewDataBinding, so the cast narrows it to this layout's
    // type.
    return (FragmentDiscoverBinding)bind(component, view, R.layout.fragment_discover);
  }
}
