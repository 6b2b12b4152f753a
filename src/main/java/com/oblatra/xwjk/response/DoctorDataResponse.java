/*
 * Holds a doctor summary. Every field is a string, including the counts followNum and askNum.
 */
package com.oblatra.xwjk.response;

/**
 * description：医生信息类
 */

public class DoctorDataResponse {
    public String org;
    public String img;
    public String gyhHeadimg;//微信头像
    public String followNum;//关注数
    public String hospital;
    public String realname;
    public String professional;//专业
    public String department;//科室
    public String doctorId;
    public String askNum;
}
