/*
 * Holds message list entries. Each DataBean exposes sendTime only through getSendTime, which
 * normalizes it to a yyyy-MM-dd string.
 */
package com.oblatra.xwjk.response;

import android.text.TextUtils;

import com.blankj.utilcode.util.TimeUtils;

import java.util.List;

public class MsgListResponse {
    public List<DataBean> data;

    public class DataBean {
        public String type;//跳转页面，mf：跳转PDF内页
        public String title;
        public String content;
        public String cover;
        public String recipeId;
        private String sendTime;//"2019-03-08"
        public String redicturl;


        public String getSendTime() {
            // Empty or null input returns an empty string rather than a parsed date.
            if (TextUtils.isEmpty(sendTime))
                return "";
            long millis = TimeUtils.string2Millis(sendTime);
            // string2Millis with its default pattern returns -1 on failure, so a plain date like
            // "2019-03-08" falls through to this yyyy-MM-dd parse.
            if (millis == -1)
                millis = TimeUtils.string2Millis(sendTime, "yyyy-MM-dd");
            return TimeUtils.millis2String(millis, "yyyy-MM-dd");
        }
    }
}
