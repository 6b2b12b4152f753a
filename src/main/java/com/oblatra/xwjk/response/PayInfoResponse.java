/*
 * Holds payment order data: order numbers, prepay and signing fields, a gateway address and an
 * order string, all as text.
 */
package com.oblatra.xwjk.response;

public class PayInfoResponse {
    /**
     * 订单号
     */
    public String orderno;

    public String prepayid;

    public String partnerid;

    public String appid;

    public String sign;

    public String package1;

    public String noncestr;

    public String timestamp;

    public String payment_method;

    public String gateway_url;

    public String order_sn;
    public String alipaypost;//旧版接口的支付宝订单串
}
