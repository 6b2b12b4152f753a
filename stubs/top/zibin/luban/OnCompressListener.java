// Stand-in for Luban (top.zibin.luban, not served by any registry here): the members the app calls.
package top.zibin.luban;

import java.io.File;

/** Told on the main thread when compression starts, and the result of each file. */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
