/*
 * Groups three filter lists. Job titles and departments share the code-and-name FilterList shape,
 * while regions use CityList, which adds fname and pinyin.
 */
package com.oblatra.xwjk.response;

import java.io.Serializable;
import java.util.List;

public class CityDepartmentPositionListResponse implements Serializable{

    public List<FilterList> jobtitle_list;
    public List<CityList> region_list;
    public List<FilterList> department_list;

    public class CityList implements Serializable{

        public String fname;
        public String name;
        public String code;
        public String pinyin;
    }

    public class FilterList implements Serializable{

        public String code;
        public String name;
    }

}
