/*
 * Serializable holder with continuous_total as an int and eb_gold and sign_gold as strings.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;

public class SignDayResponse implements Serializable {

    public int continuous_total;

    public String eb_gold;//金币

    public String sign_gold;
}
