// Stand-in for AChartEngine's SeriesSelection (not served here): which series and point lie under the last touch.
package org.achartengine.model;

public class SeriesSelection {

    private final int seriesIndex;
    private final int pointIndex;

    /**
     * AChartEngine's constructor also takes the x value and the value.
     */
    public SeriesSelection(int seriesIndex, int pointIndex) {
        this.seriesIndex = seriesIndex;
        this.pointIndex = pointIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public int getPointIndex() {
        return pointIndex;
    }
}
