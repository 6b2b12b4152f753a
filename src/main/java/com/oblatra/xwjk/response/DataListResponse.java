/*
 * Serializable list of entries, each a value, des and name string triple.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class DataListResponse implements Serializable{

    public List<DataList> list;

    public class DataList implements Serializable{
        public String value;
        public String des;
        public String name;
    }
}
