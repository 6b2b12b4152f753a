/*
 * Models the topic categories response: a list of categories, each holding its own list of topics,
 * plus a selection flag that exists only in the app. Categories and topics have setters as well as
 * getters, so the same classes serve for parsed data and for entries built in code. Both levels
 * are inner classes, so a Talk is tied to a TalkType instance and a TalkType is tied to a
 * TalkTypeBean.
 */
package com.oblatra.xwjk.bean;

import java.util.List;

/**
 * 话题分类及其话题。TalkType and Talk are inner (non-static) classes: callers write
 * {@code new TalkTypeBean().new TalkType().new Talk()}.
 */
public class TalkTypeBean {

    private List<TalkType> data;

    public List<TalkType> getData() {
        return data;
    }

    public class TalkType {

        private String id;
        private String name;
        private List<Talk> topicList;
        /**
         * 本地选中状态
         */
        private boolean select;

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Talk> getTopicList() {
            return topicList;
        }

        /**
         * Stores the given list by reference, so later changes to that list show through
         * getTopicList.
         */
        public void setTopicList(List<Talk> topicList) {
            this.topicList = topicList;
        }

        public boolean isSelect() {
            return select;
        }

        /**
         * The flag is plain state, and nothing here clears the other categories' flags, so keeping
         * a single category selected at a time is up to the caller.
         */
        public void setSelect(boolean select) {
            this.select = select;
        }

        public class Talk {

            private String id;
            private String name;
            private String icon;
            private String categoryid;
            /**
             * "1" 已关注 "0" 未关注
             */
            private String is_follow;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setCategoryid(String categoryid) {
                this.categoryid = categoryid;
            }

            public String getIs_follow() {
                return is_follow;
            }

            public void setIs_follow(String is_follow) {
                this.is_follow = is_follow;
            }
        }
    }
}
