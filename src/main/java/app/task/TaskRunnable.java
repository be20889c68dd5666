package app.task;

/**
 * 可执行且能提供值的任务
 */
public interface TaskRunnable extends ValueSupplier, Runnable {
}
