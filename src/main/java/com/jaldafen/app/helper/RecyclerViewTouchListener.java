/*
 * Watches touches on a RecyclerView through a gesture detector and turns them into item clicks and
 * drag starts, which subclasses receive by overriding onItemClick and startDrag. Dragging applies
 * only to Tab2Fragment.EditViewHolder items: pressing at or right of the tab2_rank icon's left
 * edge starts it at once, and a long press elsewhere on the item starts it later. The rankTouched
 * flag, set for each press in onDown, keeps that long press from starting a second drag.
 */
package com.jaldafen.app.helper;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jaldafen.app.R;
import com.jaldafen.app.fragment.Tab2Fragment;

public class RecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;
    //按下位置是否在排序图标上
    private boolean rankTouched = false;

    public RecyclerViewTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureHandler());
    }

    //点击条目，由子类重写
    public void onItemClick(RecyclerView.ViewHolder vh) {

    }

    //开始拖动，由子类重写
    public void startDrag(RecyclerView.ViewHolder vh) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false lets the RecyclerView keep handling scrolls while the detector only
        // observes the events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // findChildViewUnder returns null when the tap lands between or outside items, so no
            // click is reported then.
            View view = recyclerView.findChildViewUnder(e.getX(),e.getY());
            if(view!=null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                onItemClick(holder);
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Reset for every new press so a drag from the previous gesture does not suppress this
            // gesture's long press.
            rankTouched = false;

            View view = recyclerView.findChildViewUnder(e.getX(),e.getY());

            if(view!=null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if(holder instanceof Tab2Fragment.EditViewHolder){
                    ImageView rankView = (ImageView) holder.itemView.findViewById(R.id.tab2_rank);
                    if(e.getX()>=rankView.getLeft()){
                        rankTouched = true;
                        startDrag(holder);
                    }
                }
            }

            return super.onDown(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if(!rankTouched) {
                View view = recyclerView.findChildViewUnder(e.getX(),e.getY());

                if(view!=null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                    if(holder instanceof Tab2Fragment.EditViewHolder){
                        startDrag(holder);
                    }
                }
            }
        }
    }

}
