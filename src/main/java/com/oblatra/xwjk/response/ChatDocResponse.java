/*
 * Holds a chat id and the doctor's id, name and avatar.
 */
package com.oblatra.xwjk.response;

public class ChatDocResponse {
    public String chatId;
    public String headImg;
    public String nickName;
    public String doctorId;
}
