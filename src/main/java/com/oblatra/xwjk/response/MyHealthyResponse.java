/*
 * Holds a step count as text and calories as an int.
 */
package com.oblatra.xwjk.response;

public class MyHealthyResponse {
    /**
     * 步数
     */
    public String steps;

    /**
     * 千卡
     */
    public int calorie;
}
