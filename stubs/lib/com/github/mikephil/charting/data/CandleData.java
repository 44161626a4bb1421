// Stand-in for MPAndroidChart's CandleData (the library is not served): keeps candle data sets.
package com.github.mikephil.charting.data;

public class CandleData extends ChartData<CandleDataSet> {
    public CandleData(CandleDataSet set) {
        super();
        addDataSet(set);
    }
}
