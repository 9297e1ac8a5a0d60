/*
 * Bare ViewHolder that only wraps a view, for rows with no bound fields.
 */
package com.jaldafen.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PlaceholderHolder extends RecyclerView.ViewHolder {

    public PlaceholderHolder(View itemView) {
        super(itemView);
    }
}
