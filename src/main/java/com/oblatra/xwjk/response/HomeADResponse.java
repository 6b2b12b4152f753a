/*
 * Holds one home-page advert with the same five fields as ArticleDetailsResponse.AdvertList.
 */
package com.oblatra.xwjk.response;

public class HomeADResponse {

    public String id;
    public String title;
    public String img;
    public String islogin;
    public String url;
}
