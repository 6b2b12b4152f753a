/*
 * Holds two strings, status and ordertype, and has no logic.
 */
package com.oblatra.xwjk.response;

public class QuestionStatusResponse {

    public String status;
    public String ordertype;
}
