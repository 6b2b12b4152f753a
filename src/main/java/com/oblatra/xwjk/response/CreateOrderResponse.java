/*
 * Holds a created order. The fee and money totals are doubles, the gold total is an int, and both
 * times arrive as strings.
 */
package com.oblatra.xwjk.response;

public class CreateOrderResponse {

    public String id;
    public int userid;
    public String orderSn;
    public double totalFee;
    public String tradeNo;
    public int paymentType;
    public int payType;
    public String addtime;
    public String paytime;
    public int orderStatus;
    public double totalMoney;
    public String rewardType;
    public String notify;
    public int tid;
    public int orderType;
    public int totalGold;
}
