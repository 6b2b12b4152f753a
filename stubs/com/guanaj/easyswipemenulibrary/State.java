// Stand-in for EasySwipeMenuLayout (com.guanaj.easyswipemenulibrary, not served by any registry here): the members the app calls.
package com.guanaj.easyswipemenulibrary;

/** Which menu of an EasySwipeMenuLayout is open. */
public enum State {
    LEFTOPEN, RIGHTOPEN, CLOSE
}
