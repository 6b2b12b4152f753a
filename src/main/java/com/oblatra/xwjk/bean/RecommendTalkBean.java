/*
 * Models the recommended-topics response as a plain list of topics, each with a name and an image
 * address, both settable so that a topic can also be built in code.
 */
package com.oblatra.xwjk.bean;

import java.util.List;

/**
 * 推荐话题。RecommendTalk is an inner (non-static) class: callers write
 * {@code new RecommendTalkBean().new RecommendTalk()}.
 */
public class RecommendTalkBean {

    private List<RecommendTalk> data;

    public List<RecommendTalk> getData() {
        return data;
    }

    public class RecommendTalk {

        private String name;
        private String image;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
