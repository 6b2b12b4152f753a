/*
 * Wraps a list of LessonAmazingResponse records, and list stays null until it is assigned.
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class LessonListResponse {

    public List<LessonAmazingResponse> list;
}
