/*
 * Carries a single keyword string.
 */
package com.oblatra.xwjk.response;

public class HomeHotWordsResponse {

    public String keyword;
}
