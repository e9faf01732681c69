// Stand-in for AChartEngine's XYSeriesRenderer (not served here): colour and point marker of one line or bar series.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private PointStyle pointStyle = PointStyle.CIRCLE;
    private boolean fillPoints;

    public void setPointStyle(PointStyle pointStyle) {
        // Stored but unread; points are always drawn as circles here.
        this.pointStyle = pointStyle;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }
}
