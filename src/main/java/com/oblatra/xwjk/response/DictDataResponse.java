/*
 * Holds three dictionary lists for sex, user goal and profession. Each entry is a DictData whose
 * code, label, type, value, sort and default flag are all strings.
 */
package com.oblatra.xwjk.response;

import java.util.List;

/**
 * description：字典返回数据类
 */

public class DictDataResponse {
    public List<DictData> sexList;
    public List<DictData> userGoalList;
    public List<DictData> userProfession;


    public class DictData{

        public String dictCode;
        public String dictLabel;
        public String dictType;
        public String dictValue;
        public String dictSort;
        public String isDefault;
    }
}
