/*
 * Holds one level of the region tree read from JSON, with getters only; lower levels nest the same
 * type again through cityList.
 */
package com.oblatra.xwjk.bean;

import java.util.List;

/**
 * 省市区（assets/BRCity.json）；cityList 为下一级，最后一级为空。
 */
public class City {

    private String name;
    private List<City> cityList;

    public String getName() {
        return name;
    }

    public List<City> getCityList() {
        return cityList;
    }
}
