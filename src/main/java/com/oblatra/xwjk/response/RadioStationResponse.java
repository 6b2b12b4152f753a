package com.oblatra.xwjk.response;

public class RadioStationResponse {
    public String title;
    public String content;
    public String coverimg;
    public String img;
    public int order;
    public int listenTotal;//收听数

    public String  audio;//音频
    public long duration;//音频时间
    public String createBy;//创建人
    public String createTime;//创建时间
    public String updateBy;//更新人
    public int status;//状态（1正常 2停用）
    /**
     * id is text while order, listenTotal and status are ints.
     */
    public String id;
    public String keyword;//关键词
    public String updateTime;//更新时间
    public int questionperiod;//问题所在期数
}
