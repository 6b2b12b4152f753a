/*
 * Wraps a list of question entries. Each has doctor and patient fields, separate status and
 * status2 and tag and tags fields, reply time and content, and an ordernumber, all as Strings.
 * Serializing one ServiceAskList also writes the enclosing response, because it is a non-static
 * inner class.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class ExpertAskListResponse implements Serializable{

    public List<ServiceAskList> list;

    public class ServiceAskList implements Serializable{
        public String qid;
        public String title;
        public String total;
        public String createtime;
        public String doctor_id;
        public String doctor_name;
        public String sex;
        public String grad_time;
        public String score;
        public String photo;
        public String is_answer;
        public String sortstatus;
        public String tags;
        public String type;
        public String order_type;
        public String status;
        public String status2;
        public String tag;
        public String age;
        public String job;
        public String issee;
        public String patient_name;
        public String replytime;
        public String replycon;
        public String ordernumber;
    }
}
