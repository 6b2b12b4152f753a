/*
 * Holds profile values as strings, with flag selecting basic setup or edit. The fields run from
 * name and sex to target weight, avatar, job name and job, each carrying one value.
 */
package com.oblatra.xwjk.response;

public class SaveInfoResponse {
    /**
     * 1.基础信息完善  2.个人资料修改
     */
    public String flag;
    /**
     * 姓名不能为空！
     */
    public String name;
    /**
     * 性别不能为空！
     */
    public String sex;
    /**
     * 身高不能为空！
     */
    public String height;
    /**
     * 体重不能为空！
     */
    public String weight;
    /**
     * 出生日期不能为空！
     */
    public String birthday;
    /**
     * 目标不能为空！
     */
    public String purpose;
    /**
     * 目标体重不能为空！
     */
    public String purposeWeight;
    /**
     * 头像不能为空！
     */
    public String headimg;
    /**
     * 请填写您的职业信息！
     */
    public String jobName;
    /**
     * 职业
     */
    public String job;
}
