/*
 * Models the search keyword response as a list of entries, each holding one keyword string.
 */
package com.oblatra.xwjk.bean;

import java.util.List;

/**
 * 搜索关键词
 */
public class SearchBean {

    private List<Search> data;

    public List<Search> getData() {
        return data;
    }

    public static class Search {

        private String keyword;

        public String getKeyword() {
            return keyword;
        }
    }
}
