// Stand-in for the Aliyun player SDK (com.aliyun.player, a player SDK not served here): the members the app calls.
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer(context);
    }
}
