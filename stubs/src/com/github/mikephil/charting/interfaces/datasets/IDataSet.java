// Stand-in for MPAndroidChart (not served by any registry here), written from the app's callers:
// what a chart needs to know of any data set.
package com.github.mikephil.charting.interfaces.datasets;

public interface IDataSet {
    int getEntryCount();
}
