// Stand-in for MPAndroidChart (not served by any registry here), written from the app's callers:
// bar and line data shown together; its data sets are those of both.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet> {
    private BarData barData;
    private LineData lineData;

    public CombinedData() {
        super(new ArrayList<>());
    }

    public void setData(BarData data) {
        barData = data;
    }

    public void setData(LineData data) {
        lineData = data;
    }

    public BarData getBarData() {
        return barData;
    }

    @Override
    public List<IDataSet> getDataSets() {
        List<IDataSet> dataSets = new ArrayList<>();
        if (barData != null) {
            dataSets.addAll(barData.getDataSets());
        }
        if (lineData != null) {
            dataSets.addAll(lineData.getDataSets());
        }
        return dataSets;
    }
}
