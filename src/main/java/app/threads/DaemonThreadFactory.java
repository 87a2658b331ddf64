package app.threads;

import java.util.concurrent.ThreadFactory;

/**
 * 守护线程工厂类
 * <p>
 * 用于创建指定名称和守护线程状态的线程实例。
 *
 * @property name 线程名称
 * @property daemon 是否为守护线程
 */
public final class DaemonThreadFactory implements ThreadFactory {
    /**
     * Every thread from this factory gets exactly this name with no counter, so threads from one
     * factory share a name.
     */
    public final String name;
    public final boolean daemon;

    /**
     * 构造函数
     *
     * @param name 线程名称
     * @param daemon 是否为守护线程
     */
    public DaemonThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    /**
     * 创建新线程
     *
     * @param r 要执行的Runnable任务
     * @return 创建的线程实例
     */
    @Override
    public final Thread newThread(final Runnable r) {
        // 使用指定名称创建新线程
        final Thread thread = new Thread(r, this.name);
        // 设置线程的守护状态
        thread.setDaemon(this.daemon);
        return thread;
    }
}
