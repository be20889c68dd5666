package org.sysalia.jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage, the OpenGL ES image filter library that the media engine carries under
 * this package (no served package offers it under these names, and the host has no GPU). It applies
 * no filter: it hands back the image it is given, as an ARGB_8888 bitmap of the same size.
 */
public class GPUImage {

    private Bitmap image;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFaceBeautyFilter filter) {
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image.copy(Bitmap.Config.ARGB_8888, false);
    }
}
