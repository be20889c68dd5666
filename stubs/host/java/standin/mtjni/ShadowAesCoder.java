package standin.mtjni;

import cn.evledex.mt.util.AesCoder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library mt-jni (a Robolectric shadow, registered in robolectric.properties): AesCoder
 * loads it for a key that the library hides. The stand-in holds no key, so AesCoder.encrypt takes the code's own
 * fallback and the endpoint goes out as it is.
 */
@Implements(AesCoder.class)
public class ShadowAesCoder {

    @Implementation
    protected String keyFromJNI() {
        return null;
    }
}
