/*
 * Holds one advertisement record. istyppe is the only int; every other field is a string.
 */
package com.oblatra.xwjk.response;

/**
 * description：广告数据类
 */

public class AdDataResponse {
    public int istyppe;
    public String id;
    public String url;
    public String cover;
    public String isdelete;
    public String client;
    public String issort;
}
