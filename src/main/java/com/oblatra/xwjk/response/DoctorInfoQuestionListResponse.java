/*
 * Pairs a total held as a String with a list of question entries, each with patient, time, content
 * and reviewer fields.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class DoctorInfoQuestionListResponse {

    public String total;
    public List<DoctorInfoQuestionList> list;

    public class DoctorInfoQuestionList{

        public String patient_id;
        public String create_time;
        public String id;
        public String content;
        public String nickname;
        public String headimg;
        public String qcontent;
    }
}
