/*
 * Holds chart data: x-axis labels, numeric series values, and min and max bounds.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class HomeDataResponse {
    public List<String> xAxis;

    public List<Double> series;

    public double min;

    public double max;
}
