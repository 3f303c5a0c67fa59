// Stand-in for MPAndroidChart's YAxisValueFormatter: formats a y-axis value as label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
