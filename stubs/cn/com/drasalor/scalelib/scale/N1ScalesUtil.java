// Stand-in for the Drasalor scale SDK (cn.com.drasalor.scalelib, a device SDK not served here): the members the app calls.
package cn.com.drasalor.scalelib.scale;

import cn.com.drasalor.scalelib.bean.EvaluationResultBean;
import cn.com.drasalor.scalelib.bean.UserBean;

/**
 * The protocol of the mini scale (N1, "BodyMini1"), the twin of M1ScalesUtil.
 * <p>
 * A result frame, as the scale screens stitch it together from the notified packets:
 * <pre>
 *   byte 0      0xBC
 *   byte 1      packet order
 *   byte 2      number of values (29 in a complete result)
 *   byte 3      flags (bit 0: measurement failed, bit 1: more packets follow)
 *   bytes 4..   the values, 2 bytes each, unsigned big-endian, in the order of {@link #RESULT_FIELDS}
 *   last 4      frame end (D4 C6 C8 D4 in stitched frames)
 * </pre>
 * Each value is in tenths (655 = 65.5), except fatPercentage and fatPercentageMax, which are
 * fractions in thousandths (253 = 0.253). The weight therefore sits in bytes 4-5 in tenths of a
 * kg, where M1ScalesUtil reads it too. The user command has M1's layout; an operating code is sent
 * as its single byte.
 */
public class N1ScalesUtil implements ScalesStrategy {

    /** The values of a result frame, in frame order, named like the getters of EvaluationResultBean. */
    static final String[] RESULT_FIELDS = {
            "weight", "BMI", "fatPercentage", "fatWeight", "muscleWeight", "waterPercentage", "waterWeight",
            "boneWeight", "proteinWeight", "visceralFatPercentage", "bmr", "bodyAge", "boneMuscleWeight", "LBM",
            "fatFreeBodyWeight", "sw", "goalWeight", "weightControl", "fatControl", "muscleControl", "score",
            "fatLevel", "hepaticAdiposeInfiltration", "m_smm", "bmiMax", "bmiMin", "swMax", "swMin",
            "fatPercentageMax"};

    private static final int HEAD = 4;
    private static final int TAIL = 4;

    @Override
    public byte[] packageDownData(UserBean userBean) {
        byte[] datas = new byte[5];
        datas[0] = 0x10;
        datas[1] = (byte) userBean.defaultId;
        datas[2] = (byte) (userBean.getSex() == 0 ? 0x00 : 0x01);
        datas[3] = (byte) userBean.getAge();
        datas[4] = (byte) userBean.getHeight();
        return datas;
    }

    @Override
    public float parseWeight(byte[] datas) {
        if (datas == null || datas.length < HEAD + 2) {
            return 0f;
        }
        return unsigned16(datas, HEAD) / 10f;
    }

    @Override
    public EvaluationResultBean getResultData(UserBean userBean, byte[] data, EvaluationResultBean resultBean) {
        return decodeResult(data, resultBean);
    }

    @Override
    public byte[] conversionCodeData(int mOperatingCode) {
        return new byte[]{(byte) mOperatingCode};
    }

    /**
     * Reads a result frame into {@code resultBean} (cleared first). Null when the frame is too
     * short, does not start with 0xBC, reports a failed measurement, or weighs 0.
     */
    static EvaluationResultBean decodeResult(byte[] data, EvaluationResultBean resultBean) {
        if (data == null || data.length < HEAD + 2 + TAIL || (data[0] & 0xFF) != 0xBC || (data[3] & 0x01) != 0) {
            return null;
        }
        int count = Math.min(data[2] & 0xFF, Math.min(RESULT_FIELDS.length, (data.length - HEAD - TAIL) / 2));
        if (count == 0 || unsigned16(data, HEAD) == 0) {
            return null;
        }
        EvaluationResultBean bean = resultBean == null ? new EvaluationResultBean() : resultBean;
        bean.clear();
        for (int i = 0; i < count; i++) {
            String name = RESULT_FIELDS[i];
            float scale = name.startsWith("fatPercentage") ? 1000f : 10f;
            bean.setValue(name, unsigned16(data, HEAD + 2 * i) / scale);
        }
        return bean;
    }

    private static int unsigned16(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF);
    }
}
