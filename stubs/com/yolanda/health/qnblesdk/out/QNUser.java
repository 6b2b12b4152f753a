// Stand-in for the Qingniu/Yolanda scale SDK (com.yolanda.health.qnblesdk, a device SDK not served here): the members that its copies in the tree and the app call.
package com.yolanda.health.qnblesdk.out;

import java.util.Date;

/** The person measured, built by {@link QNBleApi#buildUser}: id, height in cm, gender, birthday. */
public class QNUser {

    private final String userId;
    private final int height;
    private final String gender;
    private final Date birthday;

    QNUser(String userId, int height, String gender, Date birthday) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthday = birthday;
    }

    int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "QNUser{userId=" + userId + ", height=" + height + ", gender=" + gender + ", birthday=" + birthday + "}";
    }
}
