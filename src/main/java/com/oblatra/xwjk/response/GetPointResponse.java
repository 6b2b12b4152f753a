package com.oblatra.xwjk.response;

/**
 * The coin balance is held as text; parse it before any arithmetic.
 */
public class GetPointResponse {
    /**
     * {"gold": "字符类型"}
     */
    public String gold; //记录的健康币
}
