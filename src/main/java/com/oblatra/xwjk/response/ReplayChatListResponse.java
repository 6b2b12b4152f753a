/*
 * Serializable holder of ReplayChatList messages plus a Page whose nested Pd carries return_time.
 * Reading that value means checking page and page.pd for null first.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class ReplayChatListResponse implements Serializable {

    public List<ReplayChatList> list;
    public Page page;

    public class ReplayChatList implements Serializable {

        public String pt_name;
        public String pt_headimg;
        public String isdel;

        public String content;
        public String create_time;
        public String create_time_format;
        public String img;
    }

    public class Page {

        public Pd pd;

        public class Pd {

            public String return_time;
        }
    }
}
