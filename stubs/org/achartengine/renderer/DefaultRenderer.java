// Stand-in for AChartEngine's DefaultRenderer (not served here): the series renderers and look of a chart; settings the plain drawing doesn't use are only kept.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
    /** Settings that the plain drawing does not use, kept by name. */
    protected final Map<String, Object> kept = new HashMap<>();

    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private float labelsTextSize = 10;
    private boolean showAxes = true;
    private boolean showLabels = true;
    private int[] margins = {20, 30, 10, 20};

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) {
        renderers.add(index, renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean applyBackgroundColor) {
        this.applyBackgroundColor = applyBackgroundColor;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setAxesColor(int axesColor) {
        this.axesColor = axesColor;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int labelsColor) {
        this.labelsColor = labelsColor;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float labelsTextSize) {
        this.labelsTextSize = labelsTextSize;
    }

    public boolean isShowAxes() {
        return showAxes;
    }

    public void setShowAxes(boolean showAxes) {
        this.showAxes = showAxes;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    /** top, left, bottom, right */
    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    /**
     * These setters only store the value in kept, so titles, legend, grid, pan, zoom and click
     * settings change nothing here, unlike AChartEngine.
     */
    public void setChartTitle(String title) { kept.put("chartTitle", title); }

    public void setChartTitleTextSize(float size) { kept.put("chartTitleTextSize", size); }

    public void setAxisTitleTextSize(float size) { kept.put("axisTitleTextSize", size); }

    public void setLegendTextSize(float size) { kept.put("legendTextSize", size); }

    public void setLegendHeight(int height) { kept.put("legendHeight", height); }

    public void setShowLegend(boolean show) { kept.put("showLegend", show); }

    public void setFitLegend(boolean fit) { kept.put("fitLegend", fit); }

    public void setShowGrid(boolean show) { kept.put("showGrid", show); }

    public void setShowCustomTextGrid(boolean show) { kept.put("showCustomTextGrid", show); }

    public void setPanEnabled(boolean enabled) { kept.put("panEnabled", enabled); }

    public void setZoomEnabled(boolean enabled) { kept.put("zoomEnabled", enabled); }

    public void setZoomButtonsVisible(boolean visible) { kept.put("zoomButtonsVisible", visible); }

    public void setInScroll(boolean inScroll) { kept.put("inScroll", inScroll); }

    public void setClickEnabled(boolean enabled) { kept.put("clickEnabled", enabled); }
}
