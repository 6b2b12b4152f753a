/*
 * Models the radio list response: a data object holding the online listener total and the list of
 * episodes. Each Radio carries its id, title, HTML content, audio address, counters and period,
 * plus a playing flag that is never read from the response and only changes through setPlaying.
 * Radio is nested directly in RadioListBean rather than in RadioData, and it shares its simple
 * name with RadioBean.Radio, so an import must pick the right one.
 */
package com.oblatra.xwjk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 电台列表
 */
public class RadioListBean {

    private RadioData data;

    public RadioData getData() {
        return data;
    }

    public static class RadioData {

        /**
         * 在线人数
         */
        private String listenTotal;
        private List<Radio> list;

        public String getListenTotal() {
            return listenTotal;
        }

        public List<Radio> getList() {
            return list;
        }
    }

    /**
     * 一期电台；the list is passed to RadioDetailActivity as a Serializable extra.
     */
    public static class Radio implements Serializable {

        private String id;
        private String title;
        /**
         * html
         */
        private String content;
        /**
         * 音频地址
         */
        private String audio;
        private String listenTotal;
        private String questionperiod;
        /**
         * 本地播放状态
         */
        private boolean playing;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getAudio() {
            return audio;
        }

        public String getListenTotal() {
            return listenTotal;
        }

        public String getQuestionperiod() {
            return questionperiod;
        }

        public boolean isPlaying() {
            return playing;
        }

        /**
         * playing is a plain non-transient field, so it is serialized with the episode, and a
         * Radio sent in an Intent keeps its current play state.
         */
        public void setPlaying(boolean playing) {
            this.playing = playing;
        }
    }
}
