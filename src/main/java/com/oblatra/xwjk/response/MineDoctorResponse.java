/*
 * Plain holder of three string fields: userid, realname and headimg.
 */
package com.oblatra.xwjk.response;

public class MineDoctorResponse {

    public String userid;
    public String realname;
    public String headimg;
}
