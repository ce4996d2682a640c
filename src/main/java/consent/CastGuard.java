/*
 * Throws ClassCastException for any non-null argument and returns quietly for null.
 */
package consent;

public abstract class CastGuard {
    // 非空对象视为类型不匹配
    public static void requireNull(Object instance) {
        if (instance != null) {
            throw new ClassCastException();
        }
    }
}
