/*
 * Shows one guide picture. When the enter flag is set, it also shows the enter view, and a tap on
 * the picture opens MainActivity and closes the current activity. The image resource and the flag
 * are kept in the fragment's arguments, which onCreateView reads back.
 */
package com.renvitec.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvitec.app.R;
import com.renvitec.app.activity.MainActivity;

@SuppressLint("ValidFragment")
public class GuideFragment extends Fragment {
    private int imageRes;
    /**
     * Read from the arguments in onCreateView; a missing key reads as false.
     */
    private boolean showEnter = false;//显示进入

    /**
     * The system rebuilds the fragment through this one; the picture and the enter flag come back
     * from its arguments.
     */
    public GuideFragment() {
    }

    /**
     * Keeps the picture in the arguments, so a rebuilt fragment still shows it.
     */
    @SuppressLint("ValidFragment")
    public GuideFragment(int resId) {
        Bundle arguments = new Bundle();
        arguments.putInt("imageRes", resId);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs arguments to be set. If the fragment was made with the no-argument constructor and
        // none were set, getArguments returns null and this throws NullPointerException.
        imageRes = getArguments().getInt("imageRes");
        showEnter = getArguments().getBoolean("showEnter");
        View view = inflater.inflate(R.layout.fragment_guide, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv);
        imageView.setImageResource(imageRes);

        if (showEnter) {
            view.findViewById(R.id.enter).setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new GuideEnterListener(this));
        }

        return view;
    }

    /**
     * Skips the switch when the fragment has no activity or the activity is already finishing. A
     * second tap after finish() therefore starts nothing.
     */
    final void goToMain() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Writes straight into the arguments, so the resId constructor must have run. It must also be
     * called before onCreateView to have any effect.
     */
    public void setShowEnter(boolean showEnter) {
        getArguments().putBoolean("showEnter", showEnter);
    }
}
