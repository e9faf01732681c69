// Stand-in for AChartEngine's PointStyle (not served here): the point marker of a line series.
package org.achartengine.chart;

public enum PointStyle {
    /**
     * Only CIRCLE here; AChartEngine has more.
     */
    CIRCLE
}
