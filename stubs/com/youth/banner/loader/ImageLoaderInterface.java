// Stand-in for Banner 1.4.x (com.youth.banner, not served by any registry here): the members the app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/** Makes the view of one banner page and fills it with one of the images given to the banner. */
public interface ImageLoaderInterface<T extends View> {

    T createImageView(Context context);

    void displayImage(Context context, Object path, T imageView);
}
