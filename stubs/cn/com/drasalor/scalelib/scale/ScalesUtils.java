// Stand-in for the Drasalor scale SDK (cn.com.drasalor.scalelib, a device SDK not served here): the members the app calls.
package cn.com.drasalor.scalelib.scale;

import android.util.Log;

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
     * The model's result. M1ScalesUtil computes it in the vendor's native library m1-lib, which
     * cannot be had here: without it the frame is read in the layout N1ScalesUtil reads.
     */
    public EvaluationResultBean getResultData(UserBean userBean, byte[] data, EvaluationResultBean resultBean) {
        try {
            return strategy.getResultData(userBean, data, resultBean);
        } catch (UnsatisfiedLinkError e) {
            Log.w("ScalesUtils", "native m1-lib absent, result frame read in the N1 layout");
            return N1ScalesUtil.decodeResult(data, resultBean);
        }
    }

    public byte[] conversionCodeData(int mOperatingCode) {
        return strategy.conversionCodeData(mOperatingCode);
    }
}
