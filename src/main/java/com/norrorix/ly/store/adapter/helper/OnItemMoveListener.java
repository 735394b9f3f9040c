package com.norrorix.ly.store.adapter.helper;

/**
 * 在drag和swipe后的回调，供使用者实现
 *
 */
public interface OnItemMoveListener {

    /**
     * dragItem移动后回调
     *
     * @param fromPosition dragItem原来的位置
     * @param toPosition   dragItem移动到的位置
     */
    void onItemMove(int fromPosition, int toPosition);
}
