package app.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.concurrent.CommonUtils;

/**
 * 项目集合类。
 * 
 * 该类表示一个包含多个 CommonUtils 实例的集合。
 * 提供了创建空集合和克隆集合的功能。
 */
public final class ItemSet {
    /**
     * 存储 CommonUtils 对象的哈希集合。
     */
    public HashSet items;

    /**
     * 创建一个空的集合实例。
     * 
     * @return 空的 ItemSet 对象
     */
    public static ItemSet createEmpty() {
        // 创建 ItemSet 实例
        ItemSet set = new ItemSet();
        // 初始化内部哈希集合
        set.items = new HashSet();
        
        // 定义可变参数（空数组）
        CommonUtils[] elements = new CommonUtils[]{};
        // 将数组转换为列表
        List elementList = Arrays.asList(elements);
        // 获取内部集合的引用
        HashSet target = set.items;
        // 将参数项添加到内部集合中
        target.addAll(elementList);
        // The added array is empty, so the set always starts empty, but items is never null.
        return set;
    }

    /**
     * 克隆当前集合。
     * 
     * 创建一个新的 ItemSet 实例，并将当前集合的所有元素复制到新实例中。
     * 
     * @return 克隆的 ItemSet 对象
     */
    @Override
    public final Object clone() {
        // 创建一个空的 ItemSet 作为克隆对象
        ItemSet copy = createEmpty();
        // 创建当前集合元素的不可变副本
        List snapshot = Collections.unmodifiableList(new ArrayList(this.items));
        // 将元素添加到克隆集合中
        HashSet target = copy.items;
        // Copies references only. The clone has its own HashSet, so adds and removes do not cross
        // over, but it shares the element objects with this set.
        target.addAll(snapshot);
        return copy;
    }
}
