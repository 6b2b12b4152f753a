/*
 * Holds a single string, sns_id, and nothing else.
 */
package com.oblatra.xwjk.response;

public class ThreeLoginResponse {

    public String sns_id;
}
