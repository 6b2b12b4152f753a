package com.oblatra.xwjk.response;

public class MsgUnreadNumResponse {

    /**
     * Counters are ints, so unset ones read as 0 and can be added into a sum.
     */
    public int serve_um_total;//服务通知数
    public int count_um_total;//好友通知数

    public int system_um_total;//系统通知数

    public int pc_um_total;//评论通知数
    public int qt_um_total;//群通知数

    public int serveprogress_um_total;//服务进度通知数
}
