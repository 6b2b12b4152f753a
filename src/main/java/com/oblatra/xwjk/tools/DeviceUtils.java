/*
 * Gives the app channel number, read from the channel_no string resource through the application
 * instance. Calls go through one eagerly created instance.
 */
package com.oblatra.xwjk.tools;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;

/**
 * 设备绑定推送时上报的 app 渠道号（route）。Java 里用 DeviceUtils.INSTANCE 调用
 */
public class DeviceUtils {

    public static final DeviceUtils INSTANCE = new DeviceUtils();

    private DeviceUtils() {
    }

    /**
     * 渠道号取自资源 channel_no
     */
    public String getChannelName() {
        return DemoApplication.getInstance().getString(R.string.channel_no);
    }
}
