package org.sysalia.videoengine;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Makes the views that a call's local preview and remote video are drawn on.
 */
public class ViERenderer {

    public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
        return new SurfaceView(context);
    }
}
