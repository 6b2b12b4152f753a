/*
 * Plain holder for one splash-screen ad: image, link, display time and kind.
 */
package com.oblatra.xwjk.response;

/**
 * 启动页广告
 */
public class WelcomeDataResponse {

    public String img;
    public String url;
    /**
     * 展示秒数
     */
    public int times;
    /**
     * 1 打开链接，4 视频
     */
    public int eventType;
}
