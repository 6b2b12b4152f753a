/*
 * Flat record of one question entry, with the asker's age and sex, the question text and times,
 * order data and the answering doctor's fields. Every field is a String, so the reader must parse
 * values such as score and status before treating them as numbers or flags.
 */
package com.oblatra.xwjk.response;

public class MyAskListResponse {

    public String age;
    public String sex;

    public String qid;
    public String title;
    public String tags;
    public String total;//0 追问 1表评论

    public String replycon;
    public String status;
    public String createtime;
    public String createtime_format;
    public String replytime;
    public String type;
    public String is_answer;
    public String ordernumber;
    public String order_type;
    public String doctor_id;
    public String status2;
    public String job;
    public String doctor_headimg;
    public String doctor_name;
    public String score;
    public String tag;

    public String grad_time;
    public String patient_name;
}
