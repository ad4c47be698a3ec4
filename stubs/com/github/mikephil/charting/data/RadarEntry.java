// Stand-in for the chart library (not served by any registry here): keeps what it is given, draws nothing.
package com.github.mikephil.charting.data;

public class RadarEntry {

    private final float value;
    private final Object data;

    public RadarEntry(float value, Object data) {
        this.value = value;
        this.data = data;
    }
}
