/*
 * Wraps a page of collected courses with a collect_id per entry. Every field is a String,
 * including the counters and is_free, whereas HomeLessonResponse holds is_free as an int. Because
 * CourseList is a non-static inner class, serializing one course also writes the enclosing
 * Serializable response.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class CollectCourseResponse implements Serializable{

    public List<CourseList> list;

    public class CourseList implements Serializable{

        public String id;
        public String collect_id;
        public String title;
        public String course_price;
        public String type2;
        public String type;
        public String jobtitle;
        public String end_time;
        public String speaker;
        public String start_time;
        public String tags_str;
        public String is_free;
        public String cstatus;
        public String view_num;
        public String share_total;
        public String praise_total;
        public String collect_total;
        public String create_time_format;
        public String create_time;
        public String coverimg;
    }
}
