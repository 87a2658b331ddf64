package app.executors;

import java.util.concurrent.ThreadFactory;

/**
 * 命名线程工厂类
 *
 * @property name 线程名称前缀
 * @property daemon 是否为守护线程
 */
public final class NamedThreadFactory implements ThreadFactory {
    public int threadCount;
    public final String name;
    public final boolean daemon;

    /**
     * 构造函数
     *
     * @param name 线程名称前缀
     * @param daemon 是否为守护线程
     */
    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    /**
     * 创建新线程
     *
     * @param runnable 要执行的Runnable任务
     * @return 创建的线程实例
     */
    @Override
    public final synchronized Thread newThread(Runnable runnable) {
        // 创建新的线程实例
        Thread thread = new Thread(runnable, "glide-" + name + "-thread-" + threadCount);
        thread.setDaemon(daemon);
        // The increment happens under the factory's lock, so each thread from one factory gets a
        // distinct suffix. Numbering starts at 0, giving glide-<name>-thread-0 for the first
        // thread.
        threadCount++;
        return thread;
    }
}
