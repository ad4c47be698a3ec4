// Stand-in for the chart library (not served by any registry here): keeps what it is given, draws nothing.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
