/*
 * Serializable holder of a single string field, is_pwd.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;

public class PwdResponse implements Serializable {

    public String is_pwd;
}
