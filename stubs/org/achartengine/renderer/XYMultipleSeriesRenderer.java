// Stand-in for AChartEngine (org.achartengine, not served by any registry here): the members the app calls.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Axes, labels and margins of a chart, and the renderers of its lines. */
public class XYMultipleSeriesRenderer {
    public final List<XYSeriesRenderer> renderers = new ArrayList<>();
    public final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    public double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    public int xLabels = 5, yLabels = 5;
    public int axesColor = Color.GRAY, labelsColor = Color.GRAY, xLabelsColor = Color.GRAY, yLabelsColor = Color.GRAY;
    public int marginsColor = Color.TRANSPARENT;
    public float labelsTextSize = 10, legendTextSize = 10, axisTitleTextSize = 10, chartTitleTextSize = 10, chartValuesTextSize = 10;
    public float yLabelsPadding;
    public Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.RIGHT;
    /**
     * The legend, zoom-button, fit-legend, pan and zoom settings are only stored. GraphicalView
     * draws no legend or buttons and handles no touches, unlike AChartEngine.
     */
    public boolean showLegend = true, showGrid, showAxes = true, zoomButtonsVisible, fitLegend;
    public boolean panX = true, panY = true, zoomX = true, zoomY = true;
    public int[] margins = {20, 30, 10, 20};

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void addTextLabel(double x, String text) {
        addXTextLabel(x, text);
    }

    public void setShowLegend(boolean show) { showLegend = show; }
    public void setXAxisMin(double v) { xMin = v; }
    public void setXAxisMax(double v) { xMax = v; }
    public void setYAxisMin(double v) { yMin = v; }
    public void setYAxisMax(double v) { yMax = v; }
    public void setXLabels(int count) { xLabels = count; }
    public void setYLabels(int count) { yLabels = count; }
    public void setAxesColor(int color) { axesColor = color; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public void setLegendTextSize(float size) { legendTextSize = size; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    /**
     * The scale argument is ignored, so one colour serves the y labels of every scale;
     * AChartEngine keeps a separate colour for each scale.
     */
    public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
    public void setChartValuesTextSize(float size) { chartValuesTextSize = size; }
    public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public void setShowGrid(boolean show) { showGrid = show; }
    public void setShowAxes(boolean show) { showAxes = show; }
    public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }
    public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
    public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
    public void setMargins(int[] margins) { this.margins = margins; }
    public void setFitLegend(boolean fit) { fitLegend = fit; }
}
