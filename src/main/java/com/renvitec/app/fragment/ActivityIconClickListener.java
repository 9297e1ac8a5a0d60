package com.renvitec.app.fragment;

import android.content.Intent;
import android.view.View;

import com.renvitec.app.R;
import com.renvitec.app.activity.ActiveCenterActivity;

/**
 * The activity icon opens the activity centre and records the current activity as watched, so the
 * icon stops calling for attention until a new one comes.
 */
class ActivityIconClickListener implements View.OnClickListener {
    private final Tab1Fragment fragment;

    ActivityIconClickListener(Tab1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Without a current activity id nothing is stored. The icon is still reset and the
        // activity centre still opens.
        if (fragment.activeId != null) {
            fragment.prefs.putString("alreadyWatchedActiveId", fragment.activeId);
        }
        fragment.activityIcon.setImageResource(R.drawable.selected);
        fragment.startActivity(new Intent(fragment.getActivity(), ActiveCenterActivity.class));
    }
}
