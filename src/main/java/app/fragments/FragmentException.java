package app.fragments;

import androidx.fragment.app.Fragment;

/**
 * Fragment异常类
 * 
 * 该类用于表示与Fragment相关的异常情况，
 * 继承自RuntimeException。
 */
public final class FragmentException extends RuntimeException {

    /**
     * 存储出错的Fragment实例
     */
    public final Fragment fragment;

    /**
     * 构造函数，创建一个新的Fragment异常实例。
     * 
     * @param fragment 关联的Fragment实例
     * @param message 异常消息
     */
    public FragmentException(Fragment fragment, String message) {
        // 调用父类构造函数设置异常消息
        super(message);
        
        // 存储fragment引用
        this.fragment = fragment;
    }
}
