/*
 * Copies the resultStatus and result entries out of a payment result map.
 */
package com.oblatra.xwjk.tools;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus 为 9000 表示支付成功，result 是同步返回的待验签信息
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // With a null map both fields stay null; a missing key also yields null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
