/* A plain stand-in for the scale vendor's native library m1-lib (a device SDK part not available here). */
/*
 * EvaluationResultBean M1ScalesUtil.getM1ResultData(UserBean user, byte[] data, EvaluationResultBean bean)
 *
 * The result frame of the M1 scale (a packet whose bytes 2 and 3 are both 0 is a weight-only packet instead,
 * read by M1ScalesUtil.parseWeight), 8 bytes:
 *   byte 0      0x10 header (not checked)
 *   byte 1      user slot (not read)
 *   byte 2      0x01, the result flag (any non-zero value)
 *   byte 3      0x00 (not read)
 *   bytes 4-5   weight in tenths of a kg, unsigned big-endian
 *   bytes 6-7   impedance in ohms, unsigned big-endian
 *
 * The values are computed from the user (sex 0 male, any other value female; age in years; height in cm) and the
 * reading, with common published formulas: fat-free mass by the BIA equation of Deurenberg et al. (1991), water 73 %
 * and bone 5 % of it, protein what is left of it, muscle = fat-free mass less bone, skeletal muscle by Janssen et
 * al. (2000), BMR by Mifflin-St Jeor, standard weight 22 * h^2 (range BMI 18.5 to 24). Ranges: fat 10-20 % (men) or
 * 18-28 % (women), the masses as at the standard weight with that fat, skeletal muscle 40-50 % (30-40 %) of the
 * standard weight; the controls are the change that brings a value into its range. The visceral fat level, the
 * body age (age moved by the distance of the fat share from the middle of its range), the score (100 less the
 * distance of BMI from 22 and of the fat share from its range) and the fat level (1 lean, 2 normal, 3 over the fat
 * range by up to 5 points, 4 more) are plain estimates. Fractions: fatPercentage and its Max and Min; waterPercentage
 * is in percent. The bean passed in is cleared and filled (a new one when null) and returned; null, with nothing
 * set, for a frame shorter than 8 bytes, a zero weight or impedance, or a height <= 0.
 */
#include <jni.h>
#include <string.h>

static double clamp(double v, double lo, double hi) {
    return v < lo ? lo : v > hi ? hi : v;
}

JNIEXPORT jobject JNICALL Java_cn_com_drasalor_scalelib_scale_M1ScalesUtil_getM1ResultData(
        JNIEnv *env, jclass cls, jobject user, jbyteArray data, jobject bean) {
    jbyte f[8];
    if (user == NULL || data == NULL || (*env)->GetArrayLength(env, data) < 8)
        return NULL;
    (*env)->GetByteArrayRegion(env, data, 0, 8, f);
    double w = ((f[4] & 0xFF) << 8 | (f[5] & 0xFF)) / 10.0;
    int z = (f[6] & 0xFF) << 8 | (f[7] & 0xFF);
    jclass uc = (*env)->GetObjectClass(env, user);
    int age = (*env)->CallIntMethod(env, user, (*env)->GetMethodID(env, uc, "getAge", "()I"));
    int cm = (*env)->CallIntMethod(env, user, (*env)->GetMethodID(env, uc, "getHeight", "()I"));
    int female = (*env)->CallIntMethod(env, user, (*env)->GetMethodID(env, uc, "getSex", "()I")) != 0;
    if ((*env)->ExceptionCheck(env) || w == 0 || z == 0 || cm <= 0)
        return NULL;

    double h2 = cm / 100.0 * cm / 100.0, male = !female, ri = (double) cm * cm / z;
    double ffm = clamp(0.340 * ri + 15.34 * cm / 100.0 + 0.273 * w - 0.127 * age + 4.56 * male - 12.44,
            0.40 * w, 0.97 * w);
    double fat = w - ffm, pct = fat / w, bmi = w / h2, sw = 22 * h2;
    double water = 0.73 * ffm, bone = 0.05 * ffm, protein = ffm - water - bone, muscle = ffm - bone;
    double smm = 0.401 * ri + 3.825 * male - 0.071 * age + 5.102;
    double fatMin = female ? 0.18 : 0.10, fatMax = female ? 0.28 : 0.20;
    double ffmMin = sw * (1 - fatMax), ffmMax = sw * (1 - fatMin), smmMin = sw * (female ? 0.30 : 0.40);
    double smmMax = smmMin + 0.10 * sw;
    double over = pct > fatMax ? pct - fatMax : pct < fatMin ? fatMin - pct : 0, target = clamp(pct, fatMin, fatMax);
    double dBmi = bmi > 22 ? bmi - 22 : 22 - bmi;
    struct { const char *name; double value; } out[] = {
        {"weight", w}, {"BMI", bmi}, {"bmiMin", 18.5}, {"bmiMax", 24},
        {"fatPercentage", pct}, {"fatPercentageMax", fatMax}, {"fatPercentageMin", fatMin},
        {"fatWeight", fat}, {"fatWeightMin", sw * fatMin}, {"fatWeightMax", sw * fatMax},
        {"LBM", ffm}, {"fatFreeBodyWeight", ffm}, {"fatFreeBodyWeightMin", ffmMin}, {"fatFreeBodyWeightMax", ffmMax},
        {"muscleWeight", muscle}, {"muscleWeightMin", 0.95 * ffmMin}, {"muscleWeightMax", 0.95 * ffmMax},
        {"waterPercentage", 100 * water / w}, {"waterWeight", water},
        {"waterWeightMin", 0.73 * ffmMin}, {"waterWeightMax", 0.73 * ffmMax},
        {"boneWeight", bone}, {"boneWeightMin", 0.05 * ffmMin},
        {"proteinWeight", protein}, {"proteinWeightMin", 0.22 * ffmMin}, {"proteinWeightMax", 0.22 * ffmMax},
        {"boneMuscleWeight", smm}, {"boneMuscleWeightMin", smmMin}, {"boneMuscleWeightMax", smmMax},
        {"m_smm", smm / h2},
        {"visceralFatPercentage", clamp(bmi - 18 + (age - 20) / 10.0 - 2 * female, 1, 59)},
        {"bmr", 10 * w + 6.25 * cm - 5 * age + (female ? -161 : 5)},
        {"bodyAge", clamp(age + 50 * (pct - (fatMin + fatMax) / 2), age > 11 ? age - 10 : 1, age + 10)},
        {"sw", sw}, {"swMin", 18.5 * h2}, {"swMax", 24 * h2}, {"goalWeight", sw}, {"weightControl", sw - w},
        {"fatControl", ffm * target / (1 - target) - fat},
        {"muscleControl", clamp(muscle, 0.95 * ffmMin, 0.95 * ffmMax) - muscle},
        {"score", clamp(100 - 3 * dBmi - 150 * over, 50, 100)},
        {"fatLevel", pct < fatMin ? 1 : pct <= fatMax ? 2 : pct <= fatMax + 0.05 ? 3 : 4},
    };

    jclass bc = (*env)->FindClass(env, "cn/com/drasalor/scalelib/bean/EvaluationResultBean");
    if (bc == NULL)
        return NULL;
    if (bean == NULL)
        bean = (*env)->NewObject(env, bc, (*env)->GetMethodID(env, bc, "<init>", "()V"));
    if (bean == NULL)
        return NULL;
    (*env)->CallVoidMethod(env, bean, (*env)->GetMethodID(env, bc, "clear", "()V"));
    jmethodID set = (*env)->GetMethodID(env, bc, "setValue", "(Ljava/lang/String;F)V");
    for (size_t i = 0; i < sizeof out / sizeof out[0] && !(*env)->ExceptionCheck(env); i++) {
        /* tenths, thousandths for the fractions, as the scale reports them */
        double unit = strncmp(out[i].name, "fatPercentage", 13) == 0 ? 1000 : 10, v = out[i].value * unit;
        jstring name = (*env)->NewStringUTF(env, out[i].name);
        (*env)->CallVoidMethod(env, bean, set, name, (jfloat) ((v < 0 ? (long) (v - 0.5) : (long) (v + 0.5)) / unit));
        (*env)->DeleteLocalRef(env, name);
    }
    return (*env)->ExceptionCheck(env) ? NULL : bean;
}
