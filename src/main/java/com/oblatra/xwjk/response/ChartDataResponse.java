/*
 * Holds one scored chart point with its id and creation time, all as strings.
 */
package com.oblatra.xwjk.response;

public class ChartDataResponse {
    public String id;
    public String score;
    public String createTime;
}
