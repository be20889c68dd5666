package app.task;

/**
 * Supplies a value on demand; TaskRunnable pairs it with Runnable.
 */
public interface ValueSupplier {

    /**
     * @return 提供的值
     */
    Object get();
}
