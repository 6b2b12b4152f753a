/*
 * Holds a friendship flag and a chat id as public fields.
 */
package com.oblatra.xwjk.response;

public class FriendShipResponse {
    public boolean isFriend;
    public String chatid;
}
