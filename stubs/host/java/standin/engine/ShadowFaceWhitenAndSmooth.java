package standin.engine;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.sysalia.videoengine.FaceWhitenAndSmooth;

/**
 * Stand-in for the native engine's side of FaceWhitenAndSmooth (libvoipengine): the Context it hands
 * over is the application's, the one the engine was created with.
 */
@Implements(value = FaceWhitenAndSmooth.class, isInAndroidSdk = false)
public class ShadowFaceWhitenAndSmooth {

    @Implementation
    protected static Context GetFaceContext() {
        return RuntimeEnvironment.getApplication();
    }
}
