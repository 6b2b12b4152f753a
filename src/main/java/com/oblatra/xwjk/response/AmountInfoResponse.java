/*
 * Holds money and gold totals plus reward rules. RewardList is an inner class, so its instances
 * need an enclosing response.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class AmountInfoResponse {
    public double money;
    public double gold_total;
    public List<RewardList> reward_rule;

    public class RewardList{
        public String name;
        public String value;
    }
}
