/*
 * Carries a single chatid string.
 */
package com.oblatra.xwjk.response;

public class CreateChatResponse {

    public String chatid;
}
