/*
 * Holds one carousel advert, with a times counter stored as an int while every other field is a
 * String.
 */
package com.oblatra.xwjk.response;

/**
 * 广告轮播图
 */
public class AdResponse {

    public String id;
    public String title;
    public String img;
    public String event_type;
    public String event_key;
    public String event_value;
    public String islogin;
    public String url;


    /**
     * 展示次数
     */
    public int times;
}
