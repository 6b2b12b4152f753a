/*
 * Holds the serve and recipe ids and whether the package is digital.
 */
package com.oblatra.xwjk.response;

public class DigitalResponse {
    public String serveId;
    public String recipeId;
    public int isDigitalShow;//0  非数字化套餐   1数字化套餐
}
