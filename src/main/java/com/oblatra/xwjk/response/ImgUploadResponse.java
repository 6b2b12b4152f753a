/*
 * Holds a single upload status flag, kept as a string rather than a boolean.
 */
package com.oblatra.xwjk.response;

public class ImgUploadResponse {
    /**
     * 是否上报失败
     */
    public String isUpload;
}
