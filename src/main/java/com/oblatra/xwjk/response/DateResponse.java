/*
 * Holds a times string together with int full and is_appointment values.
 */
package com.oblatra.xwjk.response;

/**
 * 预约时间接口
 */
public class DateResponse {

    public String times;
    public int full;
    public int is_appointment;
}
