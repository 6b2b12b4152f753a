/*
 * Holds categories under data, each an int id with a name.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class TypeDataResponse {
    public List<TypeData> data;

    public class TypeData {
        /**
         * 主键
         */
        public int categoryId;
        /**
         * 栏目名称
         */
        public String categoryName;
    }
}
