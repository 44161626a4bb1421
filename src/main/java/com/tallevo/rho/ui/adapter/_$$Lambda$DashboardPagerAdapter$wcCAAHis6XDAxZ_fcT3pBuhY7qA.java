package com.tallevo.rho.ui.adapter;

import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.tallevo.rho.ui.Model.DashboardBalances;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * Consumer that keeps the adapter, a list, a string, four text views and a pie chart, and passes
 * them on together with each emitted value.
 */
public final class _$$Lambda$DashboardPagerAdapter$wcCAAHis6XDAxZ_fcT3pBuhY7qA implements Consumer {
    private final DashboardPagerAdapter f$0;
    private final ArrayList f$1;
    private final String f$2;
    private final TextView f$3;
    private final TextView f$4;
    private final TextView f$5;
    private final TextView f$6;
    private final PieChart f$7;

    public _$$Lambda$DashboardPagerAdapter$wcCAAHis6XDAxZ_fcT3pBuhY7qA(DashboardPagerAdapter dashboardPagerAdapter, ArrayList arrayList, String str, TextView textView, TextView textView2, TextView textView3, TextView textView4, PieChart pieChart) {
        this.f$0 = dashboardPagerAdapter;
        this.f$1 = arrayList;
        this.f$2 = str;
        this.f$3 = textView;
        this.f$4 = textView2;
        this.f$5 = textView3;
        this.f$6 = textView4;
        this.f$7 = pieChart;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        // The emitted value must be a DashboardBalances[]; any other type fails this cast with
        // ClassCastException.
        this.f$0._lambda$instantiateItem$0$DashboardPagerAdapter(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, (DashboardBalances[]) obj);
    }
}
