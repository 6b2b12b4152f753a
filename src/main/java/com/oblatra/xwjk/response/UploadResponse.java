package com.oblatra.xwjk.response;

/**
 * 文件上传结果。Different upload services fill different keys; the others stay null.
 */
public class UploadResponse {

    public String id;
    public String url;
    public String savePath;
    public String showpath;
    public String voice;
    public String video;
    public String video_Thumb_id;
    public String videoThumb;
    public String showvideo;
    public String show_video_Thumb;
}
