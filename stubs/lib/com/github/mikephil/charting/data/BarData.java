// Stand-in for MPAndroidChart's BarData (the library is not served): keeps bar data sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    public BarData(List<IBarDataSet> sets) {
        super(sets);
    }
}
