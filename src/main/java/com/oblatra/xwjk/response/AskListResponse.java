/*
 * Holds one question entry: its title and content, the answering doctor, an answer flag, a score
 * and the creation time in raw and formatted form.
 */
package com.oblatra.xwjk.response;

public class AskListResponse {

    public String title;
    public String content;
    public String qid;
    public String doctor_id;
    public String doctor_name;
    public String sex;
    public String doctor_headimg;
    public String is_answer;
    public String score;
    public String grad_time;
    public String createtime;
    public String createtime_format;
    public String gyh_uid;

    public String tags;
}
