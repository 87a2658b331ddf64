package app.executors;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 委托执行器服务类
 * <p>
 * 将所有调用转发给内部的ThreadPoolExecutor。
 */
public final class DelegatingExecutorService implements ExecutorService {
    /**
     * 10秒对应的毫秒数
     */
    public static final long KEEP_ALIVE_MILLIS = TimeUnit.SECONDS.toMillis(10L);
    /**
     * Every call goes to this pool, so shutting down through this wrapper shuts the pool itself
     * down. Queueing and rejection follow the pool's own settings.
     */
    public final ThreadPoolExecutor delegate;
    public static volatile int poolIndex;

    /**
     * 构造函数
     *
     * @param delegate ThreadPoolExecutor实例
     */
    public DelegatingExecutorService(ThreadPoolExecutor delegate) {
        // A null delegate is accepted here and fails with NullPointerException on the first
        // forwarded call.
        this.delegate = delegate;
    }

    /**
     * 执行命令
     *
     * @param command Runnable命令
     */
    @Override
    public final void execute(Runnable command) {
        // Throws RejectedExecutionException when the pool is shut down or saturated. An exception
        // thrown by the command reaches the worker thread, not the caller.
        delegate.execute(command);
    }

    /**
     * 获取线程池状态字符串表示
     *
     * @return 线程池状态字符串
     */
    @Override
    public final String toString() {
        return delegate.toString();
    }

    /**
     * 关闭线程池
     */
    @Override
    public final void shutdown() {
        delegate.shutdown();
    }

    /**
     * 立即关闭线程池
     *
     * @return 未执行的任务列表
     */
    @Override
    public final List shutdownNow() {
        // Returns only tasks that never started. Running tasks get an interrupt, which they may
        // ignore.
        List pending = delegate.shutdownNow();
        return pending;
    }

    /**
     * 检查线程池是否已关闭
     *
     * @return 是否已关闭
     */
    @Override
    public final boolean isShutdown() {
        return delegate.isShutdown();
    }

    /**
     * 检查线程池是否已终止
     *
     * @return 是否已终止
     */
    @Override
    public final boolean isTerminated() {
        return delegate.isTerminated();
    }

    /**
     * 等待线程池终止
     *
     * @param timeout 超时时间
     * @param unit 时间单位
     * @return 是否在超时前终止
     */
    @Override
    public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        // Blocks up to the timeout and returns false if the pool has not terminated by then. It
        // can only become true after a shutdown.
        return delegate.awaitTermination(timeout, unit);
    }

    /**
     * 提交Callable任务
     *
     * @param task Callable任务
     * @return Future对象
     */
    @Override
    public final Future submit(Callable task) {
        // Exceptions thrown by the task are captured in the Future and surface from get as
        // ExecutionException.
        Future future = delegate.submit(task);
        return future;
    }

    /**
     * 提交Runnable任务
     *
     * @param task Runnable任务
     * @return Future对象
     */
    @Override
    public final Future submit(Runnable task) {
        Future future = delegate.submit(task);
        return future;
    }

    /**
     * 提交带结果的任务
     *
     * @param task Runnable任务
     * @param result 预期结果
     * @return Future对象
     */
    @Override
    public final Future submit(Runnable task, Object result) {
        // The Future yields result, which may be null, once the task completes normally.
        Future future = delegate.submit(task, result);
        return future;
    }

    /**
     * 调用所有任务
     *
     * @param tasks 任务集合
     * @return Future列表
     */
    @Override
    public final List invokeAll(Collection tasks) throws InterruptedException {
        List futures = delegate.invokeAll(tasks);
        return futures;
    }

    /**
     * 调用所有任务并指定超时
     *
     * @param tasks 任务集合
     * @param timeout 超时时间
     * @param unit 时间单位
     * @return Future列表
     */
    @Override
    public final List invokeAll(Collection tasks, long timeout, TimeUnit unit) throws InterruptedException {
        // Tasks still unfinished when the timeout expires are cancelled, and their Futures report
        // cancellation.
        List futures = delegate.invokeAll(tasks, timeout, unit);
        return futures;
    }

    /**
     * 调用任意一个任务
     *
     * @param tasks 任务集合
     * @return 任意一个任务的结果
     */
    @Override
    public final Object invokeAny(Collection tasks) throws InterruptedException, ExecutionException {
        // Returns the result of one task that completed without throwing, and cancels the rest. It
        // throws ExecutionException only if none succeed.
        Object result = delegate.invokeAny(tasks);
        return result;
    }

    /**
     * 调用任意一个任务并指定超时
     *
     * @param tasks 任务集合
     * @param timeout 超时时间
     * @param unit 时间单位
     * @return 任意一个任务的结果
     */
    @Override
    public final Object invokeAny(Collection tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // Also throws TimeoutException when no task succeeds within the timeout.
        Object result = delegate.invokeAny(tasks, timeout, unit);
        return result;
    }
}
