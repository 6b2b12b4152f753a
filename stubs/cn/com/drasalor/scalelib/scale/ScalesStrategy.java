// Stand-in for the Drasalor scale SDK (cn.com.drasalor.scalelib, a device SDK not served here): the members the app calls.
package cn.com.drasalor.scalelib.scale;

import cn.com.drasalor.scalelib.bean.EvaluationResultBean;
import cn.com.drasalor.scalelib.bean.UserBean;

/** The byte protocol of one scale model (M1ScalesUtil, N1ScalesUtil). */
public interface ScalesStrategy {

    /** The user-info command written to the scale. */
    byte[] packageDownData(UserBean userBean);

    /** The weight in kg carried by a received frame, 0 when it carries none. */
    float parseWeight(byte[] datas);

    /** Fills {@code resultBean} from a received result frame and returns it, or null when the frame holds no result. */
    EvaluationResultBean getResultData(UserBean userBean, byte[] data, EvaluationResultBean resultBean);

    /** The command for an operating code (e.g. 0x8F: send the next packet). */
    byte[] conversionCodeData(int mOperatingCode);
}
