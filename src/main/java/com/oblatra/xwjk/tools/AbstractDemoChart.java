/*
 * Base class for line charts from the charting library. Subclasses return the chart view, name and
 * description, and build their data and styles with the two helpers. Series i in the dataset pairs
 * with renderer i, so both arrays should be given in the same order.
 */
package com.oblatra.xwjk.tools;

import android.content.Context;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

/**
 * 折线图的基类：子类给出图表，这里建数据和样式
 */
public abstract class AbstractDemoChart {

    public abstract View execute(Context context);

    public abstract String getName();

    public abstract String getDesc();

    /** 每条线一个 XYSeries，第 i 条线的点是 xValues.get(i)、yValues.get(i) */
    protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues, List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // The number of series comes from titles, so xValues and yValues need at least
        // titles.length entries, or get() throws.
        for (int i = 0; i < titles.length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            double[] xV = xValues.get(i);
            double[] yV = yValues.get(i);
            // Points are paired by index and stop at the shorter array: 5 x values with 3 y values
            // give 3 points.
            for (int k = 0; k < xV.length && k < yV.length; k++)
                series.add(xV[k], yV[k]);
            dataset.addSeries(series);
        }
        return dataset;
    }

    /** 每条线的颜色、线下填充色、线宽和点的样式 */
    protected XYMultipleSeriesRenderer buildRenderer(int[] colors, int[] fillColors, float[] lineWidths, PointStyle[] styles) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // colors sets the series count; fillColors, lineWidths and styles need at least as many
        // items, or indexing throws.
        for (int i = 0; i < colors.length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setFillBelowLineColor(fillColors[i]);
            r.setLineWidth(lineWidths[i]);
            r.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }
}
