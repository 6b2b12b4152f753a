package com.oblatra.xwjk.adapter;

import android.content.Context;

import com.oblatra.xwjk.response.SysMsgResponse;

import java.util.List;

/**
 * Feedback notices. They come from the same notice list as the system messages (type "1" instead
 * of "2"), so the rows are AdapterSysMsg's.
 */
public class AdapterFeedBackMsg extends AdapterSysMsg {

    public AdapterFeedBackMsg(Context context, List<SysMsgResponse.SysMsg> list) {
        super(context, list);
    }
}
