/*
 * Holds one post with the same seven string fields as TeacherSayResponse.TeacherSay, but as a
 * top-level class.
 */
package com.oblatra.xwjk.response;

public class TeacherSayResponse2 {

    /**
     * 主键
     */
    public String id;
    /**
     * 内容
     */
    public String content;
    /**
     * 朋友圈分享图片
     */
    public String shareCoverimg;
    /**
     * 创建时间
     */
    public String createTime;
    /**
     * 排序
     */
    public String postType;
    /**
     * 1:显示首页
     */
    public String isIndex;
    /**
     * 1:朋友圈分享权限
     */
    public String isAuthority;
}
