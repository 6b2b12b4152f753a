/*
 * Plain record of user profile fields. All of them are strings, including height, weight and
 * serve_vip, so numeric or flag checks must parse or compare the text.
 */
package com.oblatra.xwjk.response;

public class UserInfoResponse {

    public String ec_uid;
    public String gyh_uid;

    public String username;
    public String realname;
    public String sex;

    public String img;
    public String birthday;

    public String height;
    public String weight;

    public String tags;
    public String tags_name;
    public String serve_vip;//0:未会员 1:会员
    public String course_vip;
    public String status;

    public String zfg_headimg;
}
