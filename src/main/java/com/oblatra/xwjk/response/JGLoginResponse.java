/*
 * Wraps a login reply as code, message and data, all held as strings.
 */
package com.oblatra.xwjk.response;

public class JGLoginResponse {
    /**
     * {"code":2000, "msg":"登录成功", "data":"数据"}
     */
    public String code;
    public String msg;
    public String data;
}
