/*
 * An immutable message carrying a user id and the new follow flag, both fixed at construction.
 */
package com.oblatra.xwjk.bean;

/**
 * 关注状态变化，经 LiveDataBus("care") 通知各列表。isFollow: "1" 已关注 "0" 未关注
 */
public class UserCareBusBean {

    private final String userId;
    private final String isFollow;

    public UserCareBusBean(String userId, String isFollow) {
        this.userId = userId;
        this.isFollow = isFollow;
    }

    public String getUserId() {
        return userId;
    }

    public String getIsFollow() {
        return isFollow;
    }
}
