// Stand-in for MPAndroidChart's ChartData (the library is not served): keeps the data sets a chart shows.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> dataSets;

    public ChartData() {
        dataSets = new ArrayList<>();
    }

    public ChartData(List<T> sets) {
        dataSets = sets != null ? sets : new ArrayList<T>();
    }

    @SafeVarargs
    public ChartData(T... sets) {
        dataSets = new ArrayList<>();
        for (T set : sets) dataSets.add(set);
    }

    public List<T> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }
    /**
     * An index outside the list throws here, unlike MPAndroidChart, which returns null for it.
     */
    public T getDataSetByIndex(int index) { return dataSets.get(index); }

    public void addDataSet(T set) {
        if (set != null) dataSets.add(set);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) count += set.getEntryCount();
        return count;
    }

    public void setHighlightEnabled(boolean enabled) {
        for (T set : dataSets) set.setHighlightEnabled(enabled);
    }

    /** True only when every data set allows highlighting. */
    public boolean isHighlightEnabled() {
        for (T set : dataSets) if (!set.isHighlightEnabled()) return false;
        return true;
    }

    public void setDrawValues(boolean enabled) {
        for (T set : dataSets) set.setDrawValues(enabled);
    }
}
