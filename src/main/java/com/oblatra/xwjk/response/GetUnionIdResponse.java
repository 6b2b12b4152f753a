/*
 * Carries a user profile as public strings: openid, unionid, nickname, sex code, province, city,
 * country, avatar address and privilege, with no parsing of any value.
 */
package com.oblatra.xwjk.response;

public class GetUnionIdResponse {
    /**
     * openid
     */
    public String openid;
    /**
     * 公众平台唯一id
     */
    public String unionid;
    /**
     * 用户昵称
     */
    public String nickname;
    /**
     * 性别(1,男;2,女)
     */
    public String sex;

    /**
     * 省份
     */
    public String province;
    /**
     * 城市
     */
    public String city;
    /**
     * 国家
     */
    public String country;
    /**
     * 用户头像
     */
    public String headimgurl;
    /**
     * 特权
     */
    public String privilege;
}
