package org.sysalia.jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage face-beauty filter (see GPUImage): an OpenGL shader on the device, it
 * does nothing here.
 */
public class GPUImageFaceBeautyFilter {

    public GPUImageFaceBeautyFilter() {
    }

    public void init() {
    }

    public void onOutputSizeChanged(int width, int height) {
    }
}
