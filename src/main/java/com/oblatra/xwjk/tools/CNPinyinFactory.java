/*
 * Wraps each list element as a CNPinyin, using a Contact's name as the sort text and
 * String.valueOf for any other element. The result keeps the input order and is not sorted.
 */
package com.oblatra.xwjk.tools;

import com.oblatra.xwjk.view.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 把列表转成 CNPinyin 列表（Contact 取 name，其他取 toString）。转完后调用 Collections.sort 排序
 */
public class CNPinyinFactory {

    public static <T> ArrayList<CNPinyin<T>> createCNPinyinList(List<T> list) {
        ArrayList<CNPinyin<T>> result = new ArrayList<>(list.size());
        for (T t : list) {
            // A null element gets the text "null" and so lands in the N group.
            String text = t instanceof Contact ? ((Contact) t).name : String.valueOf(t);
            result.add(new CNPinyin<>(t, text));
        }
        return result;
    }
}
