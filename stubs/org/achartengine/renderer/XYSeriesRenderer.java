// Stand-in for AChartEngine (org.achartengine, not served by any registry here): the members the app calls.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/** How one line is drawn. */
public class XYSeriesRenderer {
    public int color;
    public int fillColor;
    public float lineWidth = 1;
    public PointStyle pointStyle;
    public boolean fillPoints;

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillBelowLineColor(int color) {
        this.fillColor = color;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setPointStyle(PointStyle style) {
        this.pointStyle = style;
    }

    public void setFillPoints(boolean fill) {
        this.fillPoints = fill;
    }
}
