// Stand-in for AChartEngine's BarChart (not served here): only its Type, which ChartFactory.getBarChartView takes.
package org.achartengine.chart;

public class BarChart {

    /** STACKED: every series is drawn from the axis up, later series over earlier ones. */
    public enum Type {
        /**
         * Only STACKED exists here; AChartEngine also has DEFAULT.
         */
        STACKED
    }

    private BarChart() {
    }
}
