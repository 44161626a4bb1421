// Stand-in for MPAndroidChart's PieData (the library is not served): keeps the one pie data set.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet set) {
        super();
        addDataSet(set);
    }
}
