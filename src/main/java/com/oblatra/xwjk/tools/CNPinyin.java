/*
 * Wraps an item with its sort text and a group letter computed once. Items are ordered first by
 * group letter (A to Z, with # last), then by the Chinese collator on the full text.
 */
package com.oblatra.xwjk.tools;

import android.os.Build;

import java.util.Comparator;
import java.util.Locale;

/**
 * 一条带拼音首字母的数据：按首字母分组（A-Z，其他为 #），组内按拼音排序
 */
public class CNPinyin<T> implements Comparable<CNPinyin<T>> {

    /**
     * 中文排序规则（ICU 的拼音顺序）。\uFDD0 加字母是这套规则里每个字母分组的起点
     */
    private static final Comparator<Object> COLLATOR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? android.icu.text.Collator.getInstance(Locale.CHINA)
            : java.text.Collator.getInstance(Locale.CHINA);

    public final T data;
    private final String text;
    /**
     * Computed in the constructor and never changed; it is always an uppercase A-Z or '#'.
     */
    private final char firstChar;

    public CNPinyin(T data, String text) {
        this.data = data;
        // Null text is treated as empty, which puts the item in the '#' group.
        this.text = text == null ? "" : text;
        this.firstChar = firstCharOf(this.text);
    }

    public char getFirstChar() {
        return firstChar;
    }

    @Override
    public int compareTo(CNPinyin<T> other) {
        if (firstChar != other.firstChar) {
            // # 排在最后
            if (firstChar == '#') return 1;
            if (other.firstChar == '#') return -1;
            // Both letters are A-Z here, so their char difference gives alphabetical order.
            return firstChar - other.firstChar;
        }
        return COLLATOR.compare(text, other.text);
    }

    /**
     * 首字母：英文字母直接转大写，汉字取拼音首字母，其他返回 #
     */
    private static char firstCharOf(String text) {
        if (text.isEmpty()) {
            return '#';
        }
        char c = text.charAt(0);
        // For ASCII, letters are uppercased and digits or symbols go to '#'.
        if (c < 128) {
            return Character.isLetter(c) ? Character.toUpperCase(c) : '#';
        }
        String s = String.valueOf(c);
        char first = '#';
        // Keeps the last letter whose group start sorts at or before the character. A character
        // that sorts before the 'A' start keeps '#'.
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            if (COLLATOR.compare("\uFDD0" + letter, s) <= 0) {
                first = letter;
            }
        }
        return first;
    }
}
