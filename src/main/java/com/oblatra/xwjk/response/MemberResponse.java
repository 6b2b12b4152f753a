/*
 * Holds a member's avatar, name, guardian flag, sex, age, user id and role as plain fields.
 */
package com.oblatra.xwjk.response;

public class MemberResponse {
    public String headImg;

    public String realName;
    /**
     * 监护人
     */
    public int isServe;

    public int sex;

    public int age;

    /**
     * userId 别人userId
     */
    public int userId;

    public int role;


}
