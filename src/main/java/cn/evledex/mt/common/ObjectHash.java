/*
 * Returns an object's hashCode, or 0 when the reference is null.
 */
package cn.evledex.mt.common;

public final class ObjectHash {

    public static int nullSafeHashCode(Object o) {
        return o != null ? o.hashCode() : 0;
    }
}
