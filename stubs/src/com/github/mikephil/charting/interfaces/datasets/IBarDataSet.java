// Stand-in for MPAndroidChart (not served by any registry here), written from the app's callers:
// a data set of bars.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet extends IDataSet {
}
