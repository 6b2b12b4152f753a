/*
 * Pairs a total held as a String with a list of evaluation entries, each with patient, date,
 * content, status and reviewer fields.
 */
package com.oblatra.xwjk.response;

import java.util.List;

/**
 * 专家信息
 */
public class DoctorInfoEvaluateListResponse {

    public String total;
    public List<DoctorInfoEvaluateList> list;

    public class DoctorInfoEvaluateList{

        public String patient_id;
        public String g_date;
        public String g_cons;
        public String g_stat;
        public String nickname;
        public String headimg;
        public String title;
    }
}
