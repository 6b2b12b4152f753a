/*
 * Holds health figures: blood pressure and blood sugar as nested string readings, plus urone,
 * water, a total score and sleep hours. water starts at -1, so a value left unset stays
 * distinguishable from a real 0.
 */
package com.oblatra.xwjk.response;

public class MyDimensionResponse {
    public BloodPressure bloodPressure;
    public BloodSugar bloodSugar;

    public int urone;

    public int water = -1;
    /**
     * 总分（分）
     */
    public int dimension;

    /**
     * 昨日睡眠(小时)
     */
    public double sleep;

    public class BloodSugar {
        /**
         * 空腹血糖（mmol/L）
         */
        public String fbs;
        /**
         * 餐后两点血糖（mmol/L）
         */
        public String fbsAfter;
    }

    public class BloodPressure {
        /**
         * 收缩压
         */
        public String systolic;
        /**
         * 舒张压
         */
        public String diastolic;
    }
}
