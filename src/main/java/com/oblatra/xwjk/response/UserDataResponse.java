/*
 * Plain holder for a member's profile with public fields. sex and isfinish are text codes, while
 * isBind is numeric, so checks must compare each in its own type.
 */
package com.oblatra.xwjk.response;

/**
 * 用户信息（member userinfo）
 */
public class UserDataResponse {

    public String username;
    public String realname;
    public String nickname;
    public String gyhHeadimg;
    public String img;
    /**
     * 1是男 2是女
     */
    public String sex;
    public String birthday;
    public String region;
    public String expect;
    /**
     * "0" 表示基本信息未完善
     */
    public String isfinish;
    /**
     * 1 已绑定
     */
    public int isBind;
}
