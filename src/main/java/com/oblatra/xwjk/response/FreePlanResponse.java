/*
 * Holds one item's id, cover image address and content as public strings.
 */
package com.oblatra.xwjk.response;

public class FreePlanResponse {
    /**
     * 课程内容id
     */
    public String id;
    /**
     * 封面地址
     */
    public String coverImg;
    /**
     * 免费里程碑内容
     */
    public String content;
}
