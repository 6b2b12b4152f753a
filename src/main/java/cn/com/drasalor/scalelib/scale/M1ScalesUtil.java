/*
 * Implements the scale strategy for the M1 scale, with result scoring handed to the native m1-lib
 * library, which is loaded when the class is first used. packageDownData packs user fields into a
 * 5-byte outgoing frame. parseWeight reads the weight from a raw received frame. getResultData
 * passes the raw data straight to the native getM1ResultData.
 */
package cn.com.drasalor.scalelib.scale;

import cn.com.drasalor.scalelib.bean.EvaluationResultBean;
import cn.com.drasalor.scalelib.bean.UserBean;

public class M1ScalesUtil implements ScalesStrategy {

    // 由 m1-lib 本地库计算评估结果
    public static native EvaluationResultBean getM1ResultData(UserBean userBean,byte[] data,EvaluationResultBean resultBean);

    static {
        // This runs once, when the class initializes, so the native method works only after it
        // succeeds; if the library cannot be found, loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("m1-lib");
    }

    @Override
    public byte[] packageDownData(UserBean userBean) {
        /*
        【此处处理的往下发送的数据格式都是数据转换后的数据格式，非原始数据】
         */
        byte[] datas = new byte[5];
        datas[0] = 0x10;//头
        // The cast keeps only the low 8 bits of defaultId.
        datas[1] = (byte) userBean.defaultId;//用户ID
        //---转换数据
        byte[] mSexDatas = new byte[1];
        // Every sex value other than 0 is sent as 0x01.
        if (userBean.getSex()==0){
            mSexDatas[0] = 0x00;
        }else {
            mSexDatas[0] = 0x01;
        }
        datas[2] = mSexDatas[0];
        //---
        byte[] mAgeDatas = new byte[1];
        int age = userBean.getAge();
        // byteValue keeps the low 8 bits, so a height of 180 goes out as 0xB4, which reads as -76
        // in Java.
        mAgeDatas[0] = Integer.valueOf(age).byteValue();
        datas[3] = mAgeDatas[0];

        //---
        byte[] mHeightDatas = new byte[1];
        int height = userBean.getHeight();
        mHeightDatas[0] = Integer.valueOf(height).byteValue();
        datas[4] = mHeightDatas[0];

        return datas;
    }

    @Override
    public float parseWeight(byte[] datas) {
        /*
        【此处处理的数据都是接收之后的数据，原始数据】
         */
        //原始数据
        float weight = 0;
        // Bytes 2 and 3 must both be 0x00, and bytes 4-5 hold a big-endian weight in tenths:
        // 0x02,0x9A gives 2*256+154=666, so 66.6. A 5-byte frame passes this check but leaves
        // weight at 0.
        if (datas.length>4 && datas[2]==0x00 && datas[3]==0x00) {
            if(datas.length>5)
                weight = (float) (((0xFF&datas[4])*256 + (0xFF&datas[5]))/10.0);
            if (weight==0){
                return 0.0f;
            }
        }
        return weight;
    }

    @Override
    public EvaluationResultBean getResultData(UserBean userBean, byte[] data, EvaluationResultBean resultBean) {
        /*
        【此处处理的数据都是接收之后的数据，原始数据】
         */
        return getM1ResultData(userBean, data, resultBean);
    }

    @Override
    public byte[] conversionCodeData(int mOperatingCode) {
        // Returns an empty array for every operating code.
        return new byte[0];
    }


}
