/*
 * Holds a list of chat conversations. Each has its last message, unread count, pin and service
 * flags, and its members. Unlike the chat history types, these classes are not Serializable.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class ChatMsgResponse {

    public List<ChatMsg> data;

    public class ChatMsg {
        public String chatId;
        public String groupId;
        public String groupName;
        public String lastContent;
        public String lasttimes;
        public int unRead;
        public int isTop; // 是否置顶 0  非置顶(默认)   1 置顶
        public int isServe; // 是否是服务账号 0  非服务账号(默认)   1 服务账号
        public List<Member> memberList;
    }

    /**
     * Declared in ChatMsgResponse rather than in ChatMsg, although ChatMsg.memberList is its only
     * use here.
     */
    public class Member {
        public String headImg;
        public String realName;
        public String userId;
        public int role;  //是否是群主
        public int age;
        public int sex;
        public int isServe; // 是否是服务账号 0  非服务账号(默认)   1 服务账号
    }
}
