/*
 * Checks that when the user refuses screen capture, signalled by RESULT_CANCELED and a null data
 * intent, CreateMediaProjection returns false and nothing is shared.
 */
package org.sysalia.videoengine;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screen sharing when the user refuses the capture. */
@RunWith(RobolectricTestRunner.class)
public class ViEMediaProjectionTest {

    @Test
    public void aRefusedCaptureSharesNothing() {
        ViEMediaProjection projection = new ViEMediaProjection(RuntimeEnvironment.getApplication(), 320, 1280, 720);
        assertFalse(projection.CreateMediaProjection(Activity.RESULT_CANCELED, null));
    }
}
