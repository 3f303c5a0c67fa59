// Stand-in for MPAndroidChart's YAxis: settings the plain BarChart stand-in accepts and ignores.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setGridColor(int color) {
    }

    public void setZeroLineColor(int color) {
    }

    public void setTextColor(int color) {
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setSpaceTop(float percent) {
    }

    public void setAxisMinValue(float min) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
