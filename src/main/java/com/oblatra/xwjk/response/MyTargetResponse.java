/*
 * Holds starting, current and target body weights in kilograms as doubles.
 */
package com.oblatra.xwjk.response;

public class MyTargetResponse {
    /**
     * 开始体重（kg）
     */
    public double startWeight;
    /**
     * 当前体重（kg）
     */
    public double weight;
    /**
     * 目标体重（kg）
     */
    public double targetWeight;
}
