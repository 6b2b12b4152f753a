/*
 * Holds one city entry as name, code, fullname, sl and seftid strings.
 */
package com.oblatra.xwjk.response;

public class GetCityResponse {

    public String name;
    public String code;
    public String fullname;
    public String sl;
    public String seftid;
}
