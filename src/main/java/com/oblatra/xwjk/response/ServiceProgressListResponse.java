/*
 * Holds a list of ServiceProgressList entries, each a progress message with status, title,
 * content, addtime and its formatted form, ex_day, ex_week, msgtype, chatid, url and msg_id with
 * msg_title. Every field is a String.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class ServiceProgressListResponse {

    public List<ServiceProgressList> list;

    public class ServiceProgressList {

        public String status;
        public String serve_id;
        public String title;
        public String content;
        public String addtime;
        public String addtime_format;
        public String ex_day;
        public String ex_week;
        public String id;
        public String msgtype;
        public String chatid;
        public String url;
        public String msg_id;
        public String msg_title;
    }
}
