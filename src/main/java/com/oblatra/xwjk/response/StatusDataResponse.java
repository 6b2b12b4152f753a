/*
 * Holds user totals as ints: invites, assessments, points, interactions, measurements and files,
 * plus day, week and status values.
 */
package com.oblatra.xwjk.response;

public class StatusDataResponse {
    /**
     * 邀请总数
     */
    public int inviteTotal;
    /**
     * 建议总数
     */
    public int assessTotal;
    /**
     * 积分总数
     */
    public int integrationTotal;
    /**
     * 互动
     */

    public int interactive;
    /**
     * 文章测评次数
     */

    public int measurementNumber;
    /**
     * 档案
     */

    public int fileNumber;
    /**
     * 完成度
     */

    public int day;

    public int week;

    public int status;
}
