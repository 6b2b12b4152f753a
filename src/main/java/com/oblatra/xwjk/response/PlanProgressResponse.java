/*
 * Reports a plan's progress: title, status, day, week and schedule as strings, plus a nested body
 * weight snapshot and a doctor card. Weight keeps current values as doubles and change indicators
 * as ints in its isVar fields. Doctor holds profile fields, a serve count, and group and chat ids.
 */
package com.oblatra.xwjk.response;

public class PlanProgressResponse {
    /**
     * id
     */
    public String id;
    /**
     * 标题
     */
    public String title;
    /**
     * 状态(0进行，1完成)
     */
    public String status;
    /**
     * 方案周期
     */
    public String servId;
    /**
     * 方案类型 1、体质管理
     */
    public int schemeType;
    /**
     * 天
     */
    public String day;
    /**
     * 周
     */
    public String week;
    /**
     * 进度
     */
    public String schedule;
    /**
     * 身体数据 (包含体重bmi脂肪 内脏脂肪肌肉量)
     */
    public Weight bodyWeightChanges;
    /**
     * 医生信息
     */
    public Doctor doctorInofVo;

    /**
     * Each value has an isVar partner, such as weight with isVarWeight or bmi with isVarBmi; the
     * partners are ints while the values are doubles.
     */
    public class Weight {
        /**
         * 体重 (斤)
         */
        public double weight;
        /**
         * bmi(指数)
         */
        public double bmi;
        /**
         * 内脏脂肪(%)
         */
        public double visceralFatPercentage;
        /**
         * 标准脂肪(斤)
         */
        public double fatWeight;
        /**
         * 体重变化(斤)
         */
        public int isVarWeight;
        /**
         * bmi变化
         */
        public int isVarBmi;
        /**
         * SFV变化
         */
        public int isVarFatVisceralFatPercentage;
        /**
         * 标准脂肪
         */
        public int isVarFatWeight;

    }

    /**
     * Doctor card bound to an enclosing PlanProgressResponse as a non-static inner class.
     */
    public class Doctor {
        /**
         * 医生id
         */
        public String doctorId;
        /**
         * 医生姓名
         */
        public String doctorName;
        /**
         * 医生头像
         */
        public String headImg;
        /**
         * 医院名称
         */
        public String hospitalName;
        /**
         * 职称
         */
        public String jobTitle;
        /**
         * 科室
         */
        public String department;
        /**
         * 服务人数
         */
        public int serveTotal;
        /**
         * 群组id
         */
        public String groupId;
        /**
         * 聊天id
         */
        public String chatId;
    }
}
