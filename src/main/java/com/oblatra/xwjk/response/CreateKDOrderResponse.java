/*
 * Holds a created recharge order. rechargeTime is a long while payTime is a string, and the money
 * amount and rate are whole ints.
 */
package com.oblatra.xwjk.response;

public class CreateKDOrderResponse {

    public long id;
    public String payOrderNo;
    public String rechargeSn;
    public String rechargeType;
    public String rechargeWay;
    public long rechargeTime;
    public String payTime;
    public int rechargeMoney;
    public int rechargeRate;
    public String payStatus;
    public String userName;
    public int userId;
    public String paymentPluginId;
}
