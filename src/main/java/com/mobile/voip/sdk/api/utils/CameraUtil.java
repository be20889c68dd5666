/*
 * Makes every camera open wait a full second if the previous open through this class was less than
 * a second ago, then opens the camera with the given id.
 */
package com.mobile.voip.sdk.api.utils;

import android.hardware.Camera;

public class CameraUtil {

    private static long lastOpenTime = 0L;

    public static Camera open(int cameraId) {
        if(lastOpenTime == 0L) {
            lastOpenTime = System.currentTimeMillis();
        }
        long time = System.currentTimeMillis();
        long between = time - lastOpenTime;
        // On the very first call lastOpenTime has just been set to now, so between is about 0 and
        // that open also sleeps one second.
        if(between < 1000L) {
            try {
                Thread.sleep(1000L);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }

        // time was read before the sleep, so the stored time is up to a second earlier than the
        // real open.
        lastOpenTime = time;
        return Camera.open(cameraId);
    }
}
