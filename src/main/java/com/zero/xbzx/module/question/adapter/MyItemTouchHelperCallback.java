/*
 * Drives drag-to-reorder and swipe-to-delete for a SendImageAdapter through ItemTouchHelper.
 * getMovementFlags locks the last entry of the adapter's path list and picks the allowed
 * directions from the layout manager. Drags and swipes then become adapter.moveItem and
 * adapter.removeItem calls. While a gesture runs, a dragged row is tinted, its offsets are
 * reported on each draw, and the tint is cleared when the gesture ends. Each of these stages is
 * also forwarded to the optional OnItemRemoveListener.
 */
package com.zero.xbzx.module.question.adapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.List;

/**
 * RecyclerView Item触摸帮助类回调
 */

public class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private SendImageAdapter adapter;
    /**
     * Both gesture switches start on and are returned as they stand by isLongPressDragEnabled and
     * isItemViewSwipeEnabled.
     */
    private boolean longPressDragEnabled = true;
    private OnItemRemoveListener removeListener;
    private boolean swipeEnabled = true;

    public MyItemTouchHelperCallback(SendImageAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 拖拽/滑动 时会回调的监听器
     */
    public interface OnItemRemoveListener {
        /**
         * 选中状态改变时调用(拖拽开始/滑动开始/结束)
         */
        void onItemSelected(int actionState);

        /**
         * 清除item的拖拽或滑动效果时调用
         */
        void onItemCleared(int adapterPosition);

        /**
         * 滑动或拖拽某item绘制时回调当前位移
         */
        void onItemDraw(float dx, float dy, int position);
    }

    /**
     * @param removeListener 拖拽/滑动时会回调的监听器
     */
    public void setOnItemRemoveListener(OnItemRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * 用户可拖拽或者侧滑的方向，最后一项(添加按钮)不可移动
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //最后一项禁止拖拽和滑动
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int adapterPosition = viewHolder.getAdapterPosition();
        List<String> paths = adapter.getImagePaths();
        int dragFlags = 0, swipeFlags = 0;
        // Returning zero flags for the final path, the add tile, makes ItemTouchHelper ignore drag
        // and swipe on it; with three paths, position 2 is locked.
        if (adapterPosition == paths.size() - 1) return makeMovementFlags(dragFlags, swipeFlags);

        // The grid test must come first because GridLayoutManager is a subclass of
        // LinearLayoutManager, so testing for the linear type first would send grids into the
        // orientation branch.
        if (layoutManager instanceof GridLayoutManager //GridView 网格布局
                || layoutManager instanceof StaggeredGridLayoutManager) {
            // Grid items can be dragged down, left or right and swiped sideways. Any other layout
            // manager type leaves both flag sets at zero.
            dragFlags = ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (layoutManager instanceof LinearLayoutManager) {
            final int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {//ListView 横向
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                // Horizontal lists drag only along their axis but can be swiped in all four
                // directions, as vertical lists can.
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (orientation == LinearLayoutManager.VERTICAL) {//ListView 纵向
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }


    /**
     * 当ItemTouchHelper.Callback该帮助类移动Item时候调用
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // 交换位置
        adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        // Returns true even when moveItem leaves the list unchanged because the move involves the
        // last entry.
        return true;
    }


    /**
     * Called when a ViewHolder is swiped by the user.
     * <p>
     * 侧滑是直接删除当前item
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Removes the swiped path through removeItem, which skips the last entry; getMovementFlags
        // already keeps that entry from being swiped.
        adapter.removeItem(viewHolder.getAdapterPosition());
    }

    /**
     * 是否允许长按拖拽
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    /**
     * 是否允许侧滑删除
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }


    /* onSelectedChanged() # 该Item被选中时的操作
      当ItemTouchHelper.Callback该帮助类拖动或侧滑的时候首先会响应该方法
       actionState：
      ItemTouchHelper.ACTION_STATE_DRAG 拖动，
      ItemTouchHelper.ACTION_STATE_SWIPE 侧滑，
      ItemTouchHelper.ACTION_STATE_IDLE 原始状态
    * */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        //拖动时添加背景颜色
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Only the drag state gets here, since idle and swipe are both excluded, so swiped
            // rows keep their background.
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
        if (removeListener != null)
            removeListener.onItemSelected(actionState);//记录当前的状态
        // The listener hears the new state before super updates ItemTouchHelper's own handling.
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 拖动/滑动结束后调用，清除背景颜色并通知监听器
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        super.clearView(recyclerView, viewHolder);
        // Colour 0 is fully transparent, which undoes the drag tint set in onSelectedChanged.
        viewHolder.itemView.setBackgroundColor(0);

        if (removeListener != null)
            removeListener.onItemCleared(viewHolder.getAdapterPosition());

    }


    /**
     * 绘制被拖动或滑动的item时调用，将当前位移回调给监听器
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Offsets are reported before super applies them to the view, once for each draw pass of a
        // drag or swipe.
        if (removeListener != null)
            removeListener.onItemDraw(dX, dY, viewHolder.getAdapterPosition());

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

}
