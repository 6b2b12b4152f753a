// Stand-in for AChartEngine (org.achartengine, not served by any registry here): the members the app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/** Draws a line chart: axes, the text labels of the x axis, y values, and each series as a line with its points. */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer r;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.r = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = r.margins;
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        if (right <= left || bottom <= top)
            return;
        // The margins colour fills the whole view, plot area included; AChartEngine paints that
        // colour only in the margins around the plot.
        canvas.drawColor(r.marginsColor);
        double xMin = r.xMin, xMax = r.xMax, yMin = r.yMin, yMax = r.yMax;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                if (Double.isNaN(r.xMin)) xMin = Double.isNaN(xMin) ? series.getX(i) : Math.min(xMin, series.getX(i));
                if (Double.isNaN(r.xMax)) xMax = Double.isNaN(xMax) ? series.getX(i) : Math.max(xMax, series.getX(i));
                if (Double.isNaN(r.yMin)) yMin = Double.isNaN(yMin) ? series.getY(i) : Math.min(yMin, series.getY(i));
                if (Double.isNaN(r.yMax)) yMax = Double.isNaN(yMax) ? series.getY(i) : Math.max(yMax, series.getY(i));
            }
        }
        if (Double.isNaN(xMin) || Double.isNaN(yMin))
            return;
        if (xMax <= xMin) xMax = xMin + 1;
        if (yMax <= yMin) yMax = yMin + 1;
        double sx = (right - left) / (xMax - xMin), sy = (bottom - top) / (yMax - yMin);
        paint.setTextSize(r.labelsTextSize);
        paint.setStyle(Paint.Style.FILL);
        if (r.showAxes) {
            paint.setColor(r.axesColor);
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);
        }
        paint.setColor(r.xLabelsColor);
        paint.setTextAlign(r.xLabelsAlign);
        // Only these text labels are drawn along the x axis; AChartEngine also draws xLabels
        // numeric labels unless that count is set to 0.
        for (Map.Entry<Double, String> e : r.xTextLabels.entrySet())
            canvas.drawText(e.getValue(), (float) (left + (e.getKey() - xMin) * sx), bottom + r.labelsTextSize * 1.5f, paint);
        paint.setColor(r.yLabelsColor);
        paint.setTextAlign(r.yLabelsAlign);
        for (int i = 0; i <= r.yLabels && r.yLabels > 0; i++) {
            // The range is split into yLabels equal steps and each label is rounded to a whole
            // number; for example, 0 to 10 with 4 labels gives 0, 3, 5, 8, 10 (2.5 and 7.5 rounded
            // up). AChartEngine chooses rounded step values instead.
            double v = yMin + (yMax - yMin) * i / r.yLabels;
            float y = (float) (bottom - (v - yMin) * sy);
            canvas.drawText(String.valueOf(Math.round(v)), left - r.yLabelsPadding, y, paint);
            // The grid is horizontal lines only, at the y labels and in their colour;
            // AChartEngine's showGrid also draws vertical lines.
            if (r.showGrid)
                canvas.drawLine(left, y, right, y, paint);
        }
        for (int s = 0; s < dataset.getSeriesCount() && s < r.getSeriesRendererCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer sr = r.getSeriesRendererAt(s);
            Path line = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) (left + (series.getX(i) - xMin) * sx), y = (float) (bottom - (series.getY(i) - yMin) * sy);
                if (i == 0) line.moveTo(x, y);
                else line.lineTo(x, y);
            }
            if (sr.fillColor != 0 && series.getItemCount() > 0) {
                Path area = new Path(line);
                area.lineTo((float) (left + (series.getX(series.getItemCount() - 1) - xMin) * sx), bottom);
                area.lineTo((float) (left + (series.getX(0) - xMin) * sx), bottom);
                area.close();
                paint.setColor(sr.fillColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(area, paint);
            }
            paint.setColor(sr.color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(sr.lineWidth);
            canvas.drawPath(line, paint);
            paint.setStyle(sr.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < series.getItemCount() && sr.pointStyle == PointStyle.CIRCLE; i++)
                canvas.drawCircle((float) (left + (series.getX(i) - xMin) * sx), (float) (bottom - (series.getY(i) - yMin) * sy),
                        sr.lineWidth + 3, paint);
        }
    }
}
