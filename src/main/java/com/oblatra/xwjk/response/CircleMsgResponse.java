/*
 * Holds one circle with its chat details, member count and member list. cynum is a string, and
 * nothing here ties it to the size of cylist.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class CircleMsgResponse implements Serializable {
    public String id;
    public String cid;
    public String userid;
    public String groupid;
    public String addtime;
    public String chat_name;
    public String chat_status;
    public String chat_type;
    public String cynum; //圈子成员数
    public String summary; //圈子简介
    public List<CircleMerber> cylist;

    /**
     * An inner Serializable class, so serializing a member also serializes its enclosing
     * CircleMsgResponse.
     */
    public class CircleMerber implements Serializable {
        public String userid;
        public String realname;
        public String headimg;
        public String usummary;
        public String professional;
        public String role;
        public String mobile;
        public String jobtitle;
        public String deptname;
        public String hospital_name;
    }
}
