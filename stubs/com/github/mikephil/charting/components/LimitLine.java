// Stand-in for the chart library (not served by any registry here): keeps what it is given, draws nothing.
package com.github.mikephil.charting.components;

public class LimitLine {

    public enum LimitLabelPosition {
        /**
         * Holds only RIGHT_BOTTOM; the library enum also has LEFT_TOP, LEFT_BOTTOM and RIGHT_TOP.
         */
        RIGHT_BOTTOM
    }

    private final float limit;
    private final String label;
    private float lineWidth;
    private float dashLineLength;
    private float dashSpaceLength;
    private float dashPhase;
    private LimitLabelPosition labelPosition;
    private float textSize;
    private int lineColor;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    /**
     * Stores the width as given, whereas the library clamps it between 0.2 and 12.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        this.dashLineLength = lineLength;
        this.dashSpaceLength = spaceLength;
        this.dashPhase = phase;
    }

    public void setLabelPosition(LimitLabelPosition labelPosition) {
        this.labelPosition = labelPosition;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
}
