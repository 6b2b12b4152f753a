// Stand-in for the ijkplayer view (com.dou361.ijkplayer, jjdxm-ijkplayer as the app customised it, not served here): the members the app calls.
package com.dou361.ijkplayer.listener;

import android.widget.ImageView;

public interface OnShowThumbnailListener {
    void onShowThumbnail(ImageView ivThumbnail);
}
