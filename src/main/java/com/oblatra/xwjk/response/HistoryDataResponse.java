/*
 * Wraps one chart data set: labels in xAxis, values in series, plus min and max bounds.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class HistoryDataResponse {
    public WeightMap weightMap;   //历史详情弹窗

    public class WeightMap {
        public List<String> xAxis;

        public List<Double> series;

        public double min;

        public double max;
    }
}
