/*
 * Holds one broadcast message, with an isread flag and its creation time in raw and formatted
 * form, all as Strings.
 */
package com.oblatra.xwjk.response;

public class BroadcastListResponse {

    public String id;
    public String title;
    public String img;
    public String type;
    public String isread;
    public String url;
    public String subject;
    public String create_time;
    public String content;
    public String create_time_format;

}
