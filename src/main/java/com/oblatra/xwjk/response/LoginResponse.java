/*
 * Holds login results: ids, token, role code, nickname and login count, plus four extra string
 * fields declared together. isfinish starts at -1, so if the filling code leaves it unset it stays
 * -1 and can be told apart from 0 and 1.
 */
package com.oblatra.xwjk.response;

public class LoginResponse {
    /**
     * 用户openId
     */
    public String ecsUserId;
    /**
     * accessToken
     */
    public String accessToken;
    /**
     * 用户账号
     */
    public String uid;
    /**
     * 用户手机
     */
    public String username;
    /**
     * 角色：0 普通用户 1管理员 2医生
     */
    public String role;
    /**
     * 用户昵称
     */
    public String nickname;
    /**
     * 是否完结信息(0:填写完善信息,1:不用填写完善信息),默认-1
     */
    public int isfinish = -1;
    /**
     * 登录次数
     */
    public int loginTimes;
    /**
     * 旧版登录接口（1001/1002/1003）的字段：用户id、管理端用户id、token、商城用户id
     */
    public String userid, gyh_uid, token, ec_uid;

}
