/*
 * Holds a page of chat history plus the group's details, all Serializable. ChatHistoryList and
 * ChatHistory are inner, non-static classes. Each of their instances carries a reference to its
 * enclosing object, and that object is serialized along with it. GroupMsg is static and carries no
 * such reference.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class ChatHistoryResponse implements Serializable {
    /**
     * The messages sit one level down, in list.data.
     */
    public ChatHistoryList list;
    public GroupMsg hx_map;

    public static class GroupMsg implements Serializable {
        public String group_id;
        public String groupname;
        public String owner;
        public String groupid;
        public String des;
        public String members;
        public String create_time;
    }

    public class ChatHistoryList implements Serializable{
        public List<ChatHistory> data;
    }

    public class ChatHistory implements Serializable {
        public String chatId; // 聊天id 社区
        public String msgId; // 消息ID 环信是id不一样 保持数据一致
        public String msgType;//  消息类型 0：文本 1：图片 2：语音 3：视频   4:系统问候语;
        public String content;
        public int linkType; //链接类型 0-无类型 1- 药品 2-食物 3-套餐
        public String linkTitle;
        public String linkDescription;
        public String linkUrl;
        public String linkCover;
        public String formUserHeadImg; // 发送方用户头像',
        public String formUserId;//  '发送方用户id',
        public String formUserName;//  '发送方用户名',
        public String imgContent;//   '图片地址',
        public String video;//  '视频地址',
        public String voice;//   '语音地址',
        public String videoThumb;//  '视频封面',
        public String voiceLen;//  '语音长度',
        public String times;
        public String read;
        public String imgId;//  图片id（关联）
        public int isdel; //删除状态:0 未删除 1 已删除',
        public String richTextMsg; //  '公共文章Url,后期拓展使用',
        public String backdropUrl;//  'e健康价值评估条背景。管理人员后台上传',
        public String cornerUrl;//  '点击跳转文章Url,拓展使用',
        public String sendTime;
        public String sendTimeFormat;
        public int isSend = 0;//是否是自己发生的消息 0 自己发送 1 对方发送
        /**
         * A quoted message is itself a ChatHistory, so quotes can nest, and each level carries its
         * own full set of fields.
         */
        public ChatHistory citeUserChat;// 消息的引用内容
        public List<FoodImg> foodImgVos; //食物摄入的图片,多个的情况下把所有的都放进一个引用里面去
        /**
         * Nested inside the inner class ChatHistory, so creating one outside deserialization needs
         * a ChatHistory instance.
         */
        public class FoodImg implements Serializable {
            public List<String> foodImageList;
            public String score;
            public String userId;
            public String time;
            public int type; //判断是否要跳到营养分析
            public String dateTime;
        }
    }

}
