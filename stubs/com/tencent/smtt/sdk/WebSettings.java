// Stand-in for the X5 WebView (com.tencent.smtt, a renderer SDK not served here): the members the app calls, handed on to android.webkit.
package com.tencent.smtt.sdk;

/**
 * Hands each setting on to the inner android.webkit.WebView's settings. Settings that android.webkit no longer
 * has (app cache, plugins, default zoom, geolocation database path) are only kept.
 */
public class WebSettings {
    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;

    public enum ZoomDensity { FAR, MEDIUM, CLOSE }

    public enum LayoutAlgorithm { NARROW_COLUMNS }

    public enum PluginState { ON }

    private final android.webkit.WebSettings real;
    private boolean appCacheEnabled;
    private PluginState pluginState;
    private ZoomDensity defaultZoom;
    private String geolocationDatabasePath;

    WebSettings(android.webkit.WebSettings real) {
        this.real = real;
    }

    public void setJavaScriptEnabled(boolean flag) { real.setJavaScriptEnabled(flag); }
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) { real.setJavaScriptCanOpenWindowsAutomatically(flag); }
    public void setDatabaseEnabled(boolean flag) { real.setDatabaseEnabled(flag); }
    public void setDomStorageEnabled(boolean flag) { real.setDomStorageEnabled(flag); }
    public void setAllowFileAccess(boolean flag) { real.setAllowFileAccess(flag); }
    public void setLoadWithOverviewMode(boolean flag) { real.setLoadWithOverviewMode(flag); }
    public void setUseWideViewPort(boolean flag) { real.setUseWideViewPort(flag); }
    public void setSupportZoom(boolean flag) { real.setSupportZoom(flag); }
    public void setBuiltInZoomControls(boolean flag) { real.setBuiltInZoomControls(flag); }
    public void setMediaPlaybackRequiresUserGesture(boolean flag) { real.setMediaPlaybackRequiresUserGesture(flag); }
    public void setGeolocationEnabled(boolean flag) { real.setGeolocationEnabled(flag); }
    public void setCacheMode(int mode) { real.setCacheMode(mode); }
    public void setMixedContentMode(int mode) { real.setMixedContentMode(mode); }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        real.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }

    public void setAppCacheEnabled(boolean flag) { appCacheEnabled = flag; }
    public void setPluginState(PluginState state) { pluginState = state; }
    public void setDefaultZoom(ZoomDensity zoom) { defaultZoom = zoom; }
    public void setGeolocationDatabasePath(String path) { geolocationDatabasePath = path; }
}
