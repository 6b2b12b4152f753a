package com.oblatra.xwjk.response;

/**
 * 秤配置 (FatCountActivity2 builds one for the new-SDK path; it is not handed to the SDK).
 */
public class Config {

    private boolean allowDuplicates;
    private int unit;

    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
