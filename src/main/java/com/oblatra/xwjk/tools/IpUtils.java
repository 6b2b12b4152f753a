/*
 * Finds a local IPv4 address by walking the device's network interfaces.
 */
package com.oblatra.xwjk.tools;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机当前网络（WiFi 或移动网络）的 IPv4 地址
 */
public class IpUtils {

    /**
     * 没有网络时返回 ""
     */
    public static String getIPAddress(Context context) {
        try {
            // Returns the first non-loopback IPv4 address on the first interface that is up and
            // not loopback, in the order the system lists them. Interfaces with only IPv6
            // addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as no interfaces being listed, falls through to "".
            e.printStackTrace();
        }
        return "";
    }
}
