package com.renvitec.app.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvitec.app.R;

/** Leaves a gap under each row of a list; a negative space takes the app's list spacing. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(Context context, int space) {
        // Any negative space means R.dimen.list_item_spacing, and 0 means no gap. getDimension
        // gives pixels, which are truncated, e.g. 8.5 becomes 8.
        this.space = space < 0 ? (int) context.getResources().getDimension(R.dimen.list_item_spacing) : space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is set, so the first row has no gap above it.
        outRect.bottom = space;
    }
}
