/*
 * Shows one guide image. When the register flag is set, it also reveals a bottom bar: a tap on the
 * image opens MainActivity and a tap on the register area opens RegisterActivity. Either tap
 * finishes the host activity. setShowRegister writes into the arguments set by the image
 * constructor, so it needs that constructor to have run, because getArguments returns null
 * otherwise.
 */
package com.jaldafen.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldafen.app.R;
import com.jaldafen.app.activity.MainActivity;
import com.jaldafen.app.activity.RegisterActivity;

/**
 * Takes its image through the constructor and keeps it, with the register flag, in its arguments,
 * so a fragment the system creates again still has them.
 */
@SuppressLint("ValidFragment")
public class GuideFragment extends Fragment{

	/**
	 * Used by the system when it re-creates the fragment; the arguments are restored by the
	 * framework.
	 */
	public GuideFragment() {
	}

	@SuppressLint("ValidFragment")
	public GuideFragment(int imageResource){
		Bundle args = new Bundle();
		args.putInt("imageResource", imageResource);
		setArguments(args);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_guide, null);
		ImageView imageView = (ImageView) root.findViewById(R.id.guide_imageview);
		imageView.setImageResource(getArguments().getInt("imageResource"));
		// A missing flag reads as false, so only the image is shown.
		if (getArguments().getBoolean("showRegister")) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigateTo(MainActivity.class);
				}
			});
			View bottom = root.findViewById(R.id.guide_bottom_layout);
			bottom.setVisibility(View.VISIBLE);
			View register = root.findViewById(R.id.guide_register_layout);
			register.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigateTo(RegisterActivity.class);
				}
			});
		}
		return root;
	}

	private void navigateTo(Class activityClass) {
		// Nothing is started if the fragment is detached or the activity is already finishing,
		// which stops a second tap from launching twice.
		if (getActivity() != null && !getActivity().isFinishing()) {
			Intent intent = new Intent(getActivity(), activityClass);
			// Only the register screen is told it came from the guide.
			if (activityClass == RegisterActivity.class) intent.putExtra("fromGuide", true);
			getActivity().startActivity(intent);
			// Finishing the activity keeps Back from returning to the guide.
			getActivity().finish();
		}
	}

	public void setShowRegister(boolean showRegister) {
		getArguments().putBoolean("showRegister", showRegister);
	}
}
