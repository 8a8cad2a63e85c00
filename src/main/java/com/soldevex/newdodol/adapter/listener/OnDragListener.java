package com.soldevex.newdodol.adapter.listener;

/**
 * listviem拖动排序事件的回调
 */
public interface OnDragListener {

    /**
     * 当视图出现 Move
     * @param fromPosition 目标数据
     * @param toPosition 目标数据
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * 当拖动结束时需要存储顺序
     */
    void afterItemMove();

    /**
     * 当视图出现Dismiss
     * @param position 目标数据
     */
    void onItemDismiss(int position);
}
