/*
 * Compares body measurements before and after a plan: each prv field has an after counterpart,
 * such as prvWeight and afterWeight, all held as strings. Numeric comparison needs parsing first;
 * for example, "120" and "115" give a loss of 5 jin.
 */
package com.oblatra.xwjk.response;

public class PlanDetailsResponse {
    /**
     * 项目id
     */
    public int id;
    /**
     * bmi(指数)
     */
    public String prvBmi;
    /**
     * 标准脂肪百分比(%)
     */
    public String prvStandardfatpercentage;
    /**
     * 用户id
     */
    public int uid;
    /**
     * 内脏脂肪(%)
     */
    public String prvFatweight;
    /**
     * 肌肉量(斤)
     */
    public String prvMuscleweight;
    /**
     * 体重(斤)
     */
    public String prvWeight;
    /**
     * 类型 1:对比前  2:对比后
     */
    public String census;
    /**
     * bmi(指数)
     */
    public String afterBmi;
    /**
     * 标准脂肪百分比(%)
     */
    public String afterStandardfatpercentage;
    /**
     * 内脏脂肪(%)
     */
    public String afterFatweight;
    /**
     * 肌肉量(斤)
     */
    public String afterMuscleweight;
    /**
     * 体重(斤)
     */
    public String afterWeight;
}
