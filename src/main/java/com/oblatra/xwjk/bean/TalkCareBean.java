/*
 * Models the followed-topics response as a data object holding a list of topics, each with an id,
 * a name and an image, all read-only.
 */
package com.oblatra.xwjk.bean;

import java.util.List;

/**
 * 我关注的话题
 */
public class TalkCareBean {

    private TalkCareData data;

    public TalkCareData getData() {
        return data;
    }

    public static class TalkCareData {

        private List<TalkCare> list;

        public List<TalkCare> getList() {
            return list;
        }
    }

    /**
     * TalkCare sits beside TalkCareData rather than inside it, so code refers to it as
     * TalkCareBean.TalkCare.
     */
    public static class TalkCare {

        private String id;
        private String name;
        private String image;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
