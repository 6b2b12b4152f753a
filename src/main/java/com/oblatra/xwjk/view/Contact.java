package com.oblatra.xwjk.view;

/**
 * One entry of the pinyin-indexed city list: the name shown and returned when picked.
 */
public class Contact {

    public String name;

    public Contact() {
    }

    public Contact(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
