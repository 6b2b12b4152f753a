/*
 * Holds two lists of tag entries, myTag and allTag, whose inner LabelList items each carry a
 * string id, name and value.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class LableListResponse implements Serializable {

    public List<LabelList> myTag;
    public List<LabelList> allTag;

    public class LabelList implements Serializable {
        public String id;
        public String name;
        public String value;
    }
}
