/*
 * Plain holder for the user's body data, with height in cm and weights as floats.
 */
package com.oblatra.xwjk.response;

/**
 * 用户基本信息（性别、生日、身高、体重、目标体重）
 */
public class UserInfoBean {

    public String userName;
    public String sex;
    public String birthday;
    /**
     * cm
     */
    public float height;
    /**
     * kg
     */
    public float weight;
    public float targetWeight;
}
