/*
 * Describes a weekly recipe cycle: publish and pinning flags, its week number and day range, and a
 * list of per-day meal entries in zfgRecipeCycleItems. Everything is public fields with no logic,
 * so day values such as formatStartDay arrive as text. The flags are plain ints whose values
 * follow the field comments: istop takes 0 or 1, while issp has three states (0 normal, 1
 * carousel, 2 pinned).
 */
package com.oblatra.xwjk.response;

import java.util.List;

public class HomeFoodResponse {
    /**
     * 新建时间
     */
    public String addtime;
    /**
     * 状态(0未发布1发布)
     */
    public int status;
    /**
     * 是否置顶(0不置顶1置顶)
     */
    public int istop;
    /**
     * 置顶开始时间(时间戳)
     */
    public String sptime;
    /**
     * 置顶结束时间(时间戳)
     */
    public String tjtime;
    /**
     * 周数
     */
    public int cycle;
    /**
     * 菜谱id
     */
    public int rid;
    /**
     * 周菜谱标题
     */
    public String wordurl;
    /**
     * 推荐菜谱id（逗号分隔多个）
     */
    public String xltj;
    /**
     * 健身运动
     */
    public String sports;
    /**
     * 创建者id
     */
    public String createorId;
    /**
     * 是否置顶(0普通状态 1轮播状态 2置顶状态)
     */
    public int issp;
    /**
     * 周菜谱id
     */
    public int id;
    /**
     * 备注
     */
    public String remark;
    /**
     * 当前天
     */
    public int startDay;
    /**
     * 第几天始
     */
    public int continueDay;
    /**
     * 周菜谱天数
     */
    public String findDate;
    /**
     * 第几天始
     */
    public String formatStartDay;
    /**
     * 第几天终
     */
    public String formatEndDay;
    /**
     * 周菜谱列表
     */
    public List<HomeFood> zfgRecipeCycleItems;

    /**
     * One meal entry in the cycle, holding its day number, meal category id and recommended weight
     * as text. As a non-static inner class, each instance holds a reference to an enclosing
     * HomeFoodResponse, so it cannot be created without one.
     */
    public class HomeFood {
        /**
         * 周菜谱每天id
         */
        public int id;
        /**
         * 周菜谱id
         */
        public String cycleId;
        /**
         * 天数几
         */
        public int days;
        /**
         * 餐别id
         */
        public int type;
        /**
         * 创建时间
         */
        public String createTime;
        /**
         * 英文跳转
         */
        public String name;
        /**
         * 早餐|加餐|午餐|加餐|晚餐
         */
        public String time;
        /**
         * 推荐卡路里重量
         */
        public String weight;
        /**
         * 段位二级id
         */
        public int type2;

        /**
         * 备注
         */
        public String remark;
        /**
         * 图片
         */
        public String image;
    }
}
