/*
 * Holds one body composition measurement with its reference ranges and per-limb fat, bone and
 * muscle values. Every field is a String, so any numeric use needs parsing by the caller, and
 * parsing fails on a null or non-numeric value.
 */
package com.oblatra.xwjk.response;

public class FatCountResponse {
    /**
     * Both create_time and createTime are declared as separate fields. Nothing here keeps them in
     * step.
     */
    public String create_time;
    public String createTime;
    public String sw;//近期体重
    public String id;
    public String day;
    public String uid;
    public String score;//体脂分数
    public String weight;//体重
    public String bmi;//BMI
    public String fatPercentage;//脂肪率
    public String muscleWeight;//移动肌肉
    public String fatWeight;//脂肪重
    public String muscleControl;//肌肉控制
    public String obesity;//肥胖度
    public String fatControl;//脂肪控制
    public String waterPercentage;//含水率
    public String bmr;//基础代谢
    public String boneWeight;//骨骼含量
    public String fatlevel2;//内脏脂肪
    public String m_smm;//蛋白质
    public String whr;//腰臀比
    public String bodyAge;//理论年龄
    public String internalMoisture;//体内水分
    public String externalMoisture;//体外水分
    public String proteinWeight;//蛋白含量
    public String cid;//测量表id
    public String times;//最后更新时间
    public String weightControl;//体重控制
    public String boneMuscleWeight;//骨骼肌
    public String fatFreeBodyWeight;//瘦体重
    public String goalWeight;//目标体重
    public String edemaFactor;//水肿系数
    public String visceralFatPercentage;//内脏脂肪率
    public String physique;//身形
    /**
     * iscurrent and issync carry "0" or "1" as strings, not booleans.
     */
    public String iscurrent;//当前同步表 0是不同步  1是同步
    public String deviceType;//设备类型
    public String issync;//数据同步 0未同步，1已同步
    /**
     * By its comment, lbm means the same as fatFreeBodyWeight, but it is a separate field that may
     * differ.
     */
    public String lbm;//瘦体重
    public String waterWeight;//含水量

    /**
     * The range bounds come in Min/Max pairs, but their casing is not uniform (bmiMin with bmimax,
     * swmin with swMax). Use each name exactly as declared.
     */
    public String bmiMin;//bmi下限
    public String bmimax;//bmi上限
    public String boneMuscleWeightMin;
    public String boneMuscleWeightMax;
    public String boneWeightMin;
    public String boneWeightMax;
    public String fatPercentageMin;
    public String fatPercentageMax;
    public String fatFreeBodyWeightMin;
    public String fatFreeBodyWeightMax;
    public String fatWeightMin;
    public String fatWeightMax;
    public String muscleWeightMin;
    public String muscleWeightMax;
    public String proteinWeightMin;
    public String proteinWeightMax;
    public String visceralFatPercentageMin;
    public String visceralFatPercentageMax;
    public String swmin;
    public String swMax;
    public String waterWeightMin;
    public String waterWeightMax;
    public String weightMin;
    public String weightMax;
    public String whrMin;
    public String whrMax;
    public String standardFatPercentage;//标准脂肪率
    public String trunkLimbFat;//躯干脂肪
    public String leftUpperExtremityFat;//左上肢脂肪
    public String rightUpperExtremityFat;//右上肢脂肪
    public String leftLowerExtremityFat;//左下肢脂肪
    public String rightLowerExtremityFat;//右下肢脂肪
    public String trunkLimbBone;
    public String leftUpperExtremityBone;
    public String rightUpperExtremityBone;
    public String leftLowerExtremityBone;
    public String rightLowerExtremityBone;
    public String leftUpperExtremityMuscle;//左上肢 肌肉
    public String rightUpperExtremityMuscle;//右上肢 肌肉
    public String leftLowerExtremityMuscle;//左下肢 肌肉
    public String rightLowerExtremityMuscle;//右下肢 肌肉

    /**
     * These last four fields carry no description here; like the rest, they are strings.
     */
    public String hepaticAdiposeInfiltration;
    public String fattyLiverRisk;
    public String bodyshape;
    public String trunkLimbMuscle;//躯干肌肉
}
