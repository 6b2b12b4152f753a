/*
 * Holds the same fields as AdResponse, without its times counter.
 */
package com.oblatra.xwjk.response;

public class BannerResponse {

    public String id;
    public String title;
    public String img;
    public String event_type;
    public String event_key;
    public String event_value;
    public String islogin;
    public String url;
}
