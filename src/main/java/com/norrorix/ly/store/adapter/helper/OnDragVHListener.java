package com.norrorix.ly.store.adapter.helper;

/**
 * 需要手动拖拽的接口，供使用者实现，在合适的地方回调执行
 *
 */
public interface OnDragVHListener {

    /**
     * Item被选中时候回调
     */
    void onItemSelected();

    /**
     * Item在拖动结束   或滑动删除结束 后finish
     */
    void onItemFinish();
}
