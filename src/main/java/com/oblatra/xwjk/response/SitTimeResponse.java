/*
 * Holds a date and a reminder type code as strings.
 */
package com.oblatra.xwjk.response;

public class SitTimeResponse {
    /**
     * 日期
     */
    public String days;
    /**
     * 类型(断坐：daibe，定时：dingshi)
     */
    public String type;
}
