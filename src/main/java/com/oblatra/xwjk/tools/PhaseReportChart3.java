/*
 * Builds a one-series AChartEngine line chart view from public fields set before execute: xValue
 * and yValue are the data, xVal the text per index, min the Y axis bottom, maxSize the last
 * visible X index and hua the horizontal pan switch. The Y axis top is recomputed from yValue on
 * each call, overwriting max. The line uses theme_blue, labels use color three, and the margin
 * area is white with wider left and top margins.
 */
package com.oblatra.xwjk.tools;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.oblatra.xwjk.R;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class PhaseReportChart3 extends AbstractDemoChart{
    public double[] xValue={1};
    public String[] xVal={""};
    public double[] yValue={0};
    public int max=100;
    public int min=-2;
    public boolean hua;
    public String type="";
    public int maxSize=7;

    @Override
    public View execute(Context context) {

        String[] types=new String[]{type};
        List<double[]> x = new ArrayList<double[]>();
        // A single pass, giving exactly one series to pair with the one type, color and point
        // style.
        for (int i = 0; i < 1; i++) {
            if(xValue==null)x.add(new double[]{0});
            else x.add(xValue);
        }
        List<double[]> values = new ArrayList<double[]>();
        if(yValue==null)values.add(new double[]{0});
        else values.add(yValue);

        int chartColor=context.getResources().getColor(R.color.theme_blue);
        int backColor=context.getResources().getColor(R.color.theme_blue_50);
        int[] colors = new int[] { chartColor };
        int[] colors1 = new int[] { backColor };

        PointStyle[] styles = new PointStyle[] {PointStyle.CIRCLE
        };

        XYMultipleSeriesRenderer renderer = buildRenderer(colors, colors1, new float[]{5}, styles);
        int length = renderer.getSeriesRendererCount();
        // Draws the circle markers solid.
        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
        }

        //手动添加标签文字
        for (int i = 0; i < xValue.length; i++) {
            // Each label sits at index i, independent of the numbers in xValue, so xVal must be at
            // least as long as xValue.
            renderer.addTextLabel(i, xVal[i]);
        }
        renderer.setShowLegend(true);//设置是否显示图例
        renderer.setXAxisMin(-1);
        // The view spans -1 to maxSize, so with the default 7 it shows indices 0 to 7 and more
        // points need horizontal panning.
        renderer.setXAxisMax(maxSize);
        renderer.setYAxisMin(min);
        max=(int) yValue[0];
        // Finds the largest y value truncated to an int, so {4.9, 20.6} gives 20.
        for (int i = 0; i < yValue.length; i++) {
            if(max<yValue[i])max= (int) yValue[i];
        }
        // Headroom is a tenth of the peak by integer division: 20 becomes 22, and a peak of 0 uses
        // 100 instead.
        if(max!=0) renderer.setYAxisMax(max+max/10);
        else renderer.setYAxisMax(100);

        // No automatic X labels are drawn, only the text labels set above.
        renderer.setXLabels(0);
        renderer.setYLabels(10);
        renderer.setAxesColor(context.getResources().getColor(R.color.three));
        renderer.setLabelsColor(context.getResources().getColor(R.color.three));
        renderer.setLegendTextSize(Utils.dp2px(context, 10));
        renderer.setLabelsTextSize(Utils.dp2px(context, 10));
        renderer.setYLabelsColor(0,context.getResources().getColor(R.color.three));
        renderer.setXLabelsColor(context.getResources().getColor(R.color.three));
        renderer.setAxisTitleTextSize(Utils.dp2px(context, 10));
        renderer.setChartTitleTextSize(Utils.dp2px(context, 10));
        renderer.setChartValuesTextSize(Utils.dp2px(context, 10));
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsPadding(Utils.dp2px(context,5));
        renderer.setMarginsColor(context.getResources().getColor(R.color.white));
        renderer.setShowGrid(false);
        renderer.setShowAxes(true);
        renderer.setZoomButtonsVisible(true);
        // Only horizontal panning can be enabled, by hua.
        renderer.setPanEnabled(hua,false);
        renderer.setZoomEnabled(false,false);//设置是否能进行缩小或放大
        renderer.setZoomButtonsVisible(false);//设置是否显示放大缩小按钮
        renderer.setMargins(new int[]{50, 100, 50, 50});//设置上左下右的宽度
        renderer.setFitLegend(true);
        return ChartFactory.getLineChartView(context, buildDataset(types, x, values), renderer);
    }
    @Override
    public String getName() {
        return "折线图";
    }

    @Override
    public String getDesc() {
        return "折线图描绘";
    }
}
