/*
 * Flat record of one lesson with text, timing, pricing and counter fields and no logic. The int
 * and double fields read 0 when never set, and the String fields read null.
 */
package com.oblatra.xwjk.response;

public class LessonAmazingResponse {

    public String id;
    public String title;
    public String create_time;

    public int type2;
    public String create_time_format;

    public String duration;
    public String duration_format;

    public String speaker;
    public String jobtitle;
    public String cstatus;
    public String tags_str;

    public String coverimg;
    /**
     * course_price is a double, so amounts carry binary rounding and should be compared with a
     * tolerance, not ==.
     */
    public double course_price;
    public int is_free;
    public int free_times;
    public int view_num;

    public int collect_total;
    public int praise_total;
    public int share_total;

    public String start_time;
    public String end_time;

    public int inarr;
    public String r_sort;
    public int countdown;
}
