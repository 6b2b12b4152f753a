// Stand-in for Banner 1.4.x (com.youth.banner, not served by any registry here): the members the app calls.
package com.youth.banner.listener;

/** Told which page of the banner was tapped. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
