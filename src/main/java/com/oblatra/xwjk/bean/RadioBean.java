/*
 * Models the latest radio episode response as a bare list of episodes, each with a title, its
 * period number and a listener count, all held as strings.
 */
package com.oblatra.xwjk.bean;

import java.util.List;

/**
 * 最新一期电台
 */
public class RadioBean {

    private List<Radio> data;

    public List<Radio> getData() {
        return data;
    }

    public static class Radio {

        private String title;
        /**
         * 期数
         */
        private String questionperiod;
        private String listenTotal;

        public String getTitle() {
            return title;
        }

        public String getQuestionperiod() {
            return questionperiod;
        }

        public String getListenTotal() {
            return listenTotal;
        }
    }
}
