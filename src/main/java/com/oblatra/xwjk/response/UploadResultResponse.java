/*
 * Holds id, image and video strings, and each stays null until it is set.
 */
package com.oblatra.xwjk.response;

public class UploadResultResponse {

    public String id;
    public String image;
    public String video;
}
