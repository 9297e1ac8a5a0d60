/*
 * Configures ItemTouchHelper so items are dragged only when a drag is started from code, not by
 * long press, and reports each change to listeners. Moves and swipes go to the MoveSwipeListener
 * as adapter positions. View holders that implement DragStateListener are told when they are
 * picked up and released, and an optional DragFinishListener hears about every release.
 * setDragFinishListener returns this so it can be chained after the constructor.
 */
package com.jaldafen.app.helper;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeDragCallback extends ItemTouchHelper.Callback {
    private MoveSwipeListener moveListener;

    private DragFinishListener dragFinishListener;

    public SwipeDragCallback(MoveSwipeListener moveListener) {
        this.moveListener = moveListener;
    }

    //长按拖动关闭
    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press dragging off, a drag only begins when code calls
        // ItemTouchHelper.startDrag for a holder.
        return false;
    }

    //允许侧滑
    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * 网格布局可上下左右拖动，其他布局只能上下拖动，不设侧滑方向
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0 in both branches, so the drag directions are the only movement
        // allowed by these flags.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            //上下左右
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
            //上下
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
    }

    /**
     * 拖拽位置发生变化之后的回调函数
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder) {

        int from=fromHolder.getAdapterPosition();
        int to=toHolder.getAdapterPosition();

        // Positions are read from the holders at the moment of the move; returning true tells
        // ItemTouchHelper the move was accepted.
        moveListener.onItemMoved(from, to);

        return true;
    }

    /**
     * 滑动之后的回调函数
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        moveListener.onItemSwiped(position);
    }

    /**
     * 用于控制侧滑的时候Item的移动范围
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        //swipe左右侧滑的时候垂直方向不移动（1为侧滑状态）
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Only the horizontal offset is applied, so the row stays on its line while it is
            // swiped.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * Item变为touch状态之后的回调函数
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        //0为空闲状态
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Any non-idle state, drag or swipe, reports a pick-up to holders that implement
            // DragStateListener.
            if (viewHolder instanceof DragStateListener) {
                ((DragStateListener) viewHolder).onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 手指松开之后的回调函数
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // clearView runs once the interaction ends, after super has reset the view, so the finish
        // listener fires before the holder's own cleanup.
        if (dragFinishListener != null) {
            dragFinishListener.onDragFinished();
        }

        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onItemCleared();
        }
    }

    public interface MoveSwipeListener {
        void onItemMoved(int fromPosition, int toPosition);

        void onItemSwiped(int position);
    }

    public interface DragFinishListener {
        void onDragFinished();
    }

    public interface DragStateListener {
        void onItemSelected();

        void onItemCleared();
    }

    public SwipeDragCallback setDragFinishListener(DragFinishListener dragFinishListener) {
        this.dragFinishListener = dragFinishListener;

        return this;
    }
}
