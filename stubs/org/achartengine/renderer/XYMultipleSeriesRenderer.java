// Stand-in for AChartEngine's XYMultipleSeriesRenderer (not served here): axis ranges, text labels, bar width and point size of an XY chart.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    /**
     * Ranges start at 0 to 1 and are never fitted to the data, unlike AChartEngine, which takes
     * unset ranges from the series.
     */
    private double xAxisMin;
    private double xAxisMax = 1;
    private double yAxisMin;
    private double yAxisMax = 1;
    private float barWidth = -1;
    private float pointSize = 3;
    private int marginsColor;
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    private final Map<Double, String> yTextLabels = new TreeMap<>();

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double xAxisMin) {
        this.xAxisMin = xAxisMin;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double xAxisMax) {
        this.xAxisMax = xAxisMax;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double yAxisMin) {
        this.yAxisMin = yAxisMin;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double yAxisMax) {
        this.yAxisMax = yAxisMax;
    }

    /** A width in pixels, or -1 for a width taken from the x range. */
    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    /** The colour around the plot area; 0 leaves it undrawn. */
    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int marginsColor) {
        this.marginsColor = marginsColor;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public Map<Double, String> getYTextLabels() {
        return yTextLabels;
    }

    /**
     * Only stored; unlike AChartEngine, label counts, axis titles, alignment, colours and pan
     * limits don't change drawing here.
     */
    public void setXLabels(int count) { kept.put("xLabels", count); }

    public void setYLabels(int count) { kept.put("yLabels", count); }

    public void setXTitle(String title) { kept.put("xTitle", title); }

    public void setYTitle(String title) { kept.put("yTitle", title); }

    public void setXLabelsAlign(Paint.Align align) { kept.put("xLabelsAlign", align); }

    public void setYLabelsAlign(Paint.Align align) { kept.put("yLabelsAlign", align); }

    public void setXLabelsColor(int color) { kept.put("xLabelsColor", color); }

    public void setYLabelsColor(int scale, int color) { kept.put("yLabelsColor" + scale, color); }

    public void setPanLimits(double[] limits) { kept.put("panLimits", limits); }
}
