/*
 * Exposes one shared Registry instance, created once by the static initializer when the class
 * loads.
 */
package app.fragments;

import java.util.LinkedHashMap;

/**
 * Fragment注册表类。
 */
public final class Registry {
    /**
     * Registry的单例实例。
     */
    public static final Registry INSTANCE;

    static {
        Registry registry = new Registry();
        // 创建的映射没有被保存
        new LinkedHashMap();
        INSTANCE = registry;
    }
}
