/*
 * Stand-in for the com.github.chrisbanes.photoview library, which the package registries do not
 * serve. Written from the app's callers.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {

    /**
     * A tap on the view outside the photo.
     */
    void onOutsidePhotoTap(ImageView imageView);
}
