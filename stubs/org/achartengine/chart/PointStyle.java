// Stand-in for AChartEngine (org.achartengine, not served by any registry here): the members the app calls.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
