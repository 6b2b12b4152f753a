/*
 * Holds one home-page article summary. Its counters are Strings, and coverimg is a list of image
 * strings.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class HomeEveryResponse {

    public String id;
    public String subject;
    public String author;
    public String imgs_style;
    public String view_num;
    public String share_total;
    public String comment_total;
    public String praise_total;
    public String collect_total;
    public String title;
    public List<String> coverimg;
}
