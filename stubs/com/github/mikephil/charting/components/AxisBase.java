// Stand-in for the chart library (not served by any registry here): keeps what it is given, draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase {

    private final List<LimitLine> limitLines = new ArrayList<>();
    private IAxisValueFormatter valueFormatter;
    private float granularity;
    private float axisMinimum;
    private float axisMaximum;
    private boolean drawGridLines = true;
    private boolean enabled = true;

    /**
     * The library also sets a flag that turns granularity on; this stub only keeps the value.
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    /**
     * Only stores the bound, whereas the library also marks the axis minimum and maximum as custom
     * and recalculates the axis range.
     */
    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    public void setAxisMaximum(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
