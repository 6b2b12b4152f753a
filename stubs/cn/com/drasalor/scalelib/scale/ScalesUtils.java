// Stand-in for the Drasalor scale SDK (cn.com.drasalor.scalelib, a device SDK not served here): the members the app calls.
package cn.com.drasalor.scalelib.scale;

import cn.com.drasalor.scalelib.bean.EvaluationResultBean;
import cn.com.drasalor.scalelib.bean.UserBean;

/** Runs the protocol of the scale model it is given. */
public class ScalesUtils {

    private final ScalesStrategy strategy;

    public ScalesUtils(ScalesStrategy strategy) {
        this.strategy = strategy;
    }

    public byte[] packageDownData(UserBean userBean) {
        return strategy.packageDownData(userBean);
    }

    public float parseWeight(byte[] datas) {
        return strategy.parseWeight(datas);
    }

    /**
     * The model's result. M1ScalesUtil computes it in the native library m1-lib (its stand-in is
     * stubs/native/m1-lib.c, built to target/native).
     */
    public EvaluationResultBean getResultData(UserBean userBean, byte[] data, EvaluationResultBean resultBean) {
        return strategy.getResultData(userBean, data, resultBean);
    }

    public byte[] conversionCodeData(int mOperatingCode) {
        return strategy.conversionCodeData(mOperatingCode);
    }
}
