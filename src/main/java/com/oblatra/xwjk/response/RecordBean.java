/*
 * Plain holder for one record entry shown in a list, built in one step through its constructor.
 */
package com.oblatra.xwjk.response;

/**
 * 健康记录入口（标题、最近记录说明、图标）
 */
public class RecordBean {

    public String title;
    public String content;
    /**
     * 图标资源 id
     */
    public int resId;

    public RecordBean(String title, String content, int resId) {
        this.title = title;
        this.content = content;
        this.resId = resId;
    }
}
