/*
 * Holds one lesson summary. Every field is a String except is_free, which is an int here but a
 * String in CollectCourseResponse.
 */
package com.oblatra.xwjk.response;

public class HomeLessonResponse {

    public String id;
    public String title;
    public String author;
    public String course_price;
    public String coverimg;
    public String view_num;
    public String type;
    public String speaker;
    public String jobtitle;
    public String type2;
    public int is_free;
}
