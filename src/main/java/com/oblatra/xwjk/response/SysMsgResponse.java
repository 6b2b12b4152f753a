package com.oblatra.xwjk.response;

import java.util.List;

public class SysMsgResponse {
    public List<SysMsg> data;

    /**
     * status is 0 for unread and 1 for read. eventType defaults to 2 for events. format only
     * supports an automatic jump when the whole value is wrapped in braces with url and title
     * keys.
     */
    public class SysMsg {
        /**
         * 主键
         */
        public int id;
        /**
         * 公众号ID
         */
        public String eventKey;
        /**
         * 标题
         */
        public String title;
        /**
         * 内容
         */
        public String content;
        /**
         * 类型  现在直接存的 表名+id
         */
        public String type;
        /**
         * 状态(0未读 1已读)
         */
        public int status;
        /**
         * 图片地址
         */
        public String headImg;
        /**
         * 昵称
         */
        public String nickName;
        /**
         * 事件类型   为事件时 这个字段默认未2 代表事件
         */
        public int eventType;
        /**
         * 哪一个id
         */
        public int needId;
        /**
         * 发送人id
         */
        public int sentUser;
        /**
         * 跳转数据对应的json格式   当 且仅当所有的以{} 包裹 对应的 key 为 url title 可以自动跳转
         */
        public String format;

        public String linkUrl;
    }
}
