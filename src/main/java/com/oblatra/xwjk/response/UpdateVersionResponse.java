/*
 * Holds an app update record: version, channel, package url and size, log, date and flags. Both
 * mupdate and isflag use 1 for yes and 2 for no, so a 0 left by an unset int field matches
 * neither.
 */
package com.oblatra.xwjk.response;

public class UpdateVersionResponse {
    /**
     * 主键
     */
    public int id;
    /**
     * 版本号
     */
    public String version;
    /**
     * 渠道号
     */
    public String channelNo;
    /**
     * 安装包url
     */
    public String url;
    /**
     * 安装包大小
     */
    public int apksize;
    /**
     * 更新日志
     */
    public String updateLog;
    /**
     * 添加日期
     */
    public String addtime;
    /**
     * 是否强制更新(1：强制更新，2：非强制更新)
     */
    public int mupdate;
    /**
     * 是否发布(1,是,2:否)
     */
    public int isflag;
    /**
     * 渠道名称
     */
    public String channelName;
}
