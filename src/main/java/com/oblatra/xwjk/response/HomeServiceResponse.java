/*
 * Holds one service card's id, title, description, image and url strings.
 */
package com.oblatra.xwjk.response;

public class HomeServiceResponse {

    public String id;
    public String title;
    public String describe;
    public String img;
    public String url;
}
