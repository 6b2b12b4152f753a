/*
 * Serializable holder of a user's basic profile. It covers body measures, job, shape, sports and
 * habits, several of them paired with _val fields, and health flags, contact, region and tags.
 * Each head image name is paired with a _url field. Every field is a String, so numeric values
 * such as height and weight must be parsed by callers.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;

public class BasicInfoResponse implements Serializable{

    public String birth;
    public String height;
    public String weight;
    public String job;
    public String shape;
    public String sports;
    public String habit;
    public String sports_val;
    public String job_val;
    public String shape_val;

    public String habit_val;
    public String ismed;
    public String issmoke;
    public String isdrink;
    public String username;
    public String mobile;
    public String sex;
    public String region;
    public String region_code;
    public String job_type;
    public String cs_mobile;
    //运动现状
    public String sports_text;
    public String tags;
    public String tags_name;


    //照片
    public String gyh_headimg;
    public String gyh_headimg_url;
    public String zfg_headimg;
    public String zfg_headimg_url;

    public String sdasd;

}
