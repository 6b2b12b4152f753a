/*
 * Turns a list of cities from a response into Contact items holding only each city's name, in the
 * same order.
 */
package com.oblatra.xwjk.tools;

import android.content.Context;

import com.oblatra.xwjk.response.CityDepartmentPositionListResponse;
import com.oblatra.xwjk.view.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表转成选择城市页用的 Contact 列表
 */
public class TestUtils {

    /**
     * The list must not be null, because the for-each loop would throw; an empty list gives an
     * empty result.
     */
    public static List<Contact> contactList(Context context, List<CityDepartmentPositionListResponse.CityList> list) {
        List<Contact> contacts = new ArrayList<>();
        for (CityDepartmentPositionListResponse.CityList city : list) {
            contacts.add(new Contact(city.name));
        }
        return contacts;
    }
}
