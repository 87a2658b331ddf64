package app.sport.ui;

/**
 * 列表项点击回调接口
 */
public interface ItemClickCallback {
    /**
     * 项点击回调
     * 
     * @param position 项索引
     */
    void onItemClick(int position);

    /**
     * 项长按回调
     * 
     * @param position 项索引
     */
    void onItemLongClick(int position);
}
