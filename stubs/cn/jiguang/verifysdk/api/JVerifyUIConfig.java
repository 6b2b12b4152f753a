// Stand-in for JVerification (cn.jiguang.verifysdk, a one-tap sign-in SDK not served here): the members the app calls.
package cn.jiguang.verifysdk.api;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The auth page's look. No auth page is shown here, so the builder only collects the options. */
public class JVerifyUIConfig {
    private final Map<String, Object> options;
    private final List<View> navViews;
    private final List<View> customViews;

    private JVerifyUIConfig(Builder b) {
        options = Collections.unmodifiableMap(new LinkedHashMap<>(b.options));
        navViews = Collections.unmodifiableList(new ArrayList<>(b.navViews));
        customViews = Collections.unmodifiableList(new ArrayList<>(b.customViews));
    }

    public static class Builder {
        private final Map<String, Object> options = new LinkedHashMap<>();
        private final List<View> navViews = new ArrayList<>();
        private final List<View> customViews = new ArrayList<>();

        private Builder put(String name, Object value) {
            options.put(name, value);
            return this;
        }

        public Builder setStatusBarColorWithNav(boolean v) { return put("statusBarColorWithNav", v); }
        public Builder setStatusBarDarkMode(boolean v) { return put("statusBarDarkMode", v); }
        public Builder setStatusBarTransparent(boolean v) { return put("statusBarTransparent", v); }
        public Builder setStatusBarHidden(boolean v) { return put("statusBarHidden", v); }
        public Builder setNavReturnImgPath(String v) { return put("navReturnImgPath", v); }
        public Builder setNavReturnBtnOffsetX(int v) { return put("navReturnBtnOffsetX", v); }
        public Builder setLogoImgPath(String v) { return put("logoImgPath", v); }
        public Builder setLogoHeight(int v) { return put("logoHeight", v); }
        public Builder setLogoWidth(int v) { return put("logoWidth", v); }
        public Builder setLogBtnImgPath(String v) { return put("logBtnImgPath", v); }
        public Builder setLogBtnWidth(int v) { return put("logBtnWidth", v); }
        public Builder setLogBtnHeight(int v) { return put("logBtnHeight", v); }
        public Builder setNavText(String v) { return put("navText", v); }
        public Builder setNavColor(int v) { return put("navColor", v); }
        public Builder setSloganTextColor(int v) { return put("sloganTextColor", v); }
        public Builder setSloganTextSize(int v) { return put("sloganTextSize", v); }
        public Builder setNumberColor(int v) { return put("numberColor", v); }
        public Builder setNumberSize(Number v) { return put("numberSize", v); }
        public Builder setLogBtnTextSize(int v) { return put("logBtnTextSize", v); }
        public Builder setPrivacyOffsetX(int v) { return put("privacyOffsetX", v); }
        public Builder setPrivacyTextSize(int v) { return put("privacyTextSize", v); }
        public Builder setPrivacyCheckboxSize(int v) { return put("privacyCheckboxSize", v); }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { put("appPrivacyBaseColor", baseColor); return put("appPrivacyLinkColor", linkColor); }
        public Builder setCheckedImgPath(String v) { return put("checkedImgPath", v); }
        public Builder setUncheckedImgPath(String v) { return put("uncheckedImgPath", v); }
        public Builder setPrivacyWithBookTitleMark(boolean v) { return put("privacyWithBookTitleMark", v); }
        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> v) { return put("privacyNameAndUrlBeanList", v); }
        public Builder setPrivacyNavColor(int v) { return put("privacyNavColor", v); }
        public Builder setPrivacyStatusBarColorWithNav(boolean v) { return put("privacyStatusBarColorWithNav", v); }

        /** The callback would run when the view is clicked on the auth page, which is never shown here. */
        public Builder addNavControlView(View view, JVerifyUIClickCallback callback) {
            navViews.add(view);
            return this;
        }

        /**
         * The finishOnClick flag and the callback are both ignored here, and only the view is
         * kept. In JVerification the view is shown on the auth page, a click on it runs the
         * callback, and a true finishOnClick also closes the page.
         */
        public Builder addCustomView(View view, boolean finishOnClick, JVerifyUIClickCallback callback) {
            customViews.add(view);
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
