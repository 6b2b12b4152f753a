/*
 * Models a comment thread: data lists top-level KpComment entries, each with nested ReplyList
 * replies and a UserList of users. ReplyList reuses the UserList type declared inside KpComment.
 * Comments hold their text in contentText and time in date, while replies use contentStr and
 * createTime, so code rendering both must read different fields.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class KpCommentResponse {
    public List<KpComment> data;

    public class KpComment {
        /**
         * 评论id
         */
        public String id;
        /**
         * 用户ID
         */
        public String userid;
        /**
         * 评论内容
         */
        public String contentText;

        /**
         * 添加时间
         */
        public String date;
        /**
         * 微信头像
         */
        public String url;
        /**
         * 被评论人
         */
        public String toUsers;
        /**
         * 被评论id
         */
        public String toUids;

        /**
         * Null until set; allReply holds a separate count, and nothing here keeps it equal to this
         * list's size.
         */
        public List<ReplyList> replyList;
        public List<UserList> userList;
        /**
         * 微信昵称
         */
        public String name;
        /**
         * 点赞量
         */
        public int praiseTotal;
        /**
         * 回复总数
         */
        public int allReply;
        /**
         * 当前用户是否点赞
         */
        public int isPraise;

        /**
         * Shared by comments and replies; its id is an int, while userid on comments and replies
         * is a String.
         */
        public class UserList {
            public int id;
            public String username;
            public String realname;
            public int sex;
            public String headImg;
            public String nickname;
        }

        public class ReplyList {
            public int id;
            public String userid;
            /**
             * 评论内容
             */
            public String contentStr;

            /**
             * 添加时间
             */
            public String createTime;
            /**
             * 微信头像
             */
            public String url;
            /**
             * 被评论人
             */
            public String toUsers;
            /**
             * 被评论ID
             */
            public String toUids;

            /**
             * 微信昵称
             */
            public String name;

            public List<UserList> userList;
        }
    }
}
