/*
 * Stand-in for the com.github.chrisbanes.photoview library, which the package registries do not
 * serve. Written from the app's callers.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /**
     * A tap on the photo; x and y are the tap's place on the photo as fractions (0..1) of its
     * width and height.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
