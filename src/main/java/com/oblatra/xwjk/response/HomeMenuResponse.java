package com.oblatra.xwjk.response;

/**
 * eventKey and eventValue change meaning with the event type: for 1 they are an appid and a path,
 * for 2 an event name. isOutside is 1 for external, 0 otherwise. isPosition picks one of
 * destinations 1 to 7.
 */
public class HomeMenuResponse {
    /**
     * appId
     */
    public String appId;
    /**
     * 设备跳转链接
     */
    public String redictUrl;
    /**
     * 会话场景的小程序路径
     */
    public String pagePath;
    /**
     * 封面
     */
    public String coverimg;
    /**
     * 是否删除
     */
    public int isdel;
    /**
     * 主键
     */
    public String id;
    /**
     * 排序
     */
    public int sort;
    /**
     * 名称
     */
    public String title;
    /**
     * eventType为1时 此字段为appid   eventType为2时 此字段为事件名称
     */
    public String eventKey;
    /**
     * eventType为1时 此字段为小程序跳转路径
     */
    public String eventValue;
    /**
     * 是否是外链接 1：外部   0：不是
     */
    public int isOutside;
    /**
     * 跳转位置类型   1:关注公众号    2:群聊列表
     * 3:个人中心-->设备>绑定设备
     * 4:个人中心-->运动记录
     * 5:首页-->行动方案
     * 6:首页-->三瘦刘同行
     * 7:首页-->饮食记录
     */
    public int isPosition;
}
