// Stand-in for the Drasalor scale SDK (cn.com.drasalor.scalelib, a device SDK not served here): the members the app calls.
package cn.com.drasalor.scalelib.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The evaluation of one measurement. Each value is kept under the name of its getter without
 * "get" ("weight", "BMI", "fatPercentage", ...); a value the scale did not send reads 0.
 * fatPercentage and its Max and Min are fractions (0.25 = 25 %), weights are in kg.
 */
public class EvaluationResultBean {

    private final Map<String, Float> values = new LinkedHashMap<>();

    /** Sets the value named like its getter, e.g. {@code setValue("weight", 65.3f)}. */
    public void setValue(String name, float value) {
        values.put(name, value);
    }

    /** Forgets every value (the app passes the same bean to every parse). */
    public void clear() {
        values.clear();
    }

    private float value(String name) {
        Float v = values.get(name);
        return v == null ? 0f : v;
    }

    public float getBMI() {
        return value("BMI");
    }

    public float getBmiMax() {
        return value("bmiMax");
    }

    public float getBmiMin() {
        return value("bmiMin");
    }

    public float getBmr() {
        return value("bmr");
    }

    public float getBodyAge() {
        return value("bodyAge");
    }

    public float getBoneMuscleWeight() {
        return value("boneMuscleWeight");
    }

    public float getBoneMuscleWeightMax() {
        return value("boneMuscleWeightMax");
    }

    public float getBoneMuscleWeightMin() {
        return value("boneMuscleWeightMin");
    }

    public float getBoneWeight() {
        return value("boneWeight");
    }

    public float getBoneWeightMin() {
        return value("boneWeightMin");
    }

    public float getFatControl() {
        return value("fatControl");
    }

    public float getFatFreeBodyWeight() {
        return value("fatFreeBodyWeight");
    }

    public float getFatFreeBodyWeightMax() {
        return value("fatFreeBodyWeightMax");
    }

    public float getFatFreeBodyWeightMin() {
        return value("fatFreeBodyWeightMin");
    }

    public float getFatLevel() {
        return value("fatLevel");
    }

    public float getFatPercentage() {
        return value("fatPercentage");
    }

    public float getFatPercentageMax() {
        return value("fatPercentageMax");
    }

    public float getFatPercentageMin() {
        return value("fatPercentageMin");
    }

    public float getFatWeight() {
        return value("fatWeight");
    }

    public float getFatWeightMax() {
        return value("fatWeightMax");
    }

    public float getFatWeightMin() {
        return value("fatWeightMin");
    }

    public float getGoalWeight() {
        return value("goalWeight");
    }

    public float getHepaticAdiposeInfiltration() {
        return value("hepaticAdiposeInfiltration");
    }

    public float getLBM() {
        return value("LBM");
    }

    public float getM_smm() {
        return value("m_smm");
    }

    public float getMuscleControl() {
        return value("muscleControl");
    }

    public float getMuscleWeight() {
        return value("muscleWeight");
    }

    public float getMuscleWeightMax() {
        return value("muscleWeightMax");
    }

    public float getMuscleWeightMin() {
        return value("muscleWeightMin");
    }

    public float getProteinWeight() {
        return value("proteinWeight");
    }

    public float getProteinWeightMax() {
        return value("proteinWeightMax");
    }

    public float getProteinWeightMin() {
        return value("proteinWeightMin");
    }

    public float getScore() {
        return value("score");
    }

    public float getSw() {
        return value("sw");
    }

    public float getSwMax() {
        return value("swMax");
    }

    public float getSwMin() {
        return value("swMin");
    }

    public float getVisceralFatPercentage() {
        return value("visceralFatPercentage");
    }

    public float getWaterPercentage() {
        return value("waterPercentage");
    }

    public float getWaterWeight() {
        return value("waterWeight");
    }

    public float getWaterWeightMax() {
        return value("waterWeightMax");
    }

    public float getWaterWeightMin() {
        return value("waterWeightMin");
    }

    public float getWeight() {
        return value("weight");
    }

    public float getWeightControl() {
        return value("weightControl");
    }

    @Override
    public String toString() {
        return "EvaluationResultBean" + values;
    }
}
