/*
 * Version-check record in which isUpdate is the only int, so it reads 0 when absent.
 */
package com.oblatra.xwjk.response;

public class VersionResponse {

    public String version;//最新版本号
    public String url;
    public String mupdate;
    public int isUpdate;
    public String channel_no;//渠道号
    public String apksize;//包大小
    public String update_log;//更新说明
}
