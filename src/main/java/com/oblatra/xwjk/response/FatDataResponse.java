/*
 * Holds one key and value pair, with int pic and color values.
 */
package com.oblatra.xwjk.response;

/**
 * description：体脂返回数据类
 */

public class FatDataResponse {
    public String key;
    public String value;
    public int pic;
    public int color;

}
