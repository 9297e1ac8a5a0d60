/*
 * Shows the first open-account page, where the next button moves the host OpenAccountActivity to
 * page 1 only while the agreement box is ticked, and tapping the agreement row opens the agreement
 * page in WebViewActivity. The agreed flag is written only by the checkbox listener and read only
 * by the next button listener. When the application's source name differs from the default name,
 * that name in the agreement text is swapped for the source name.
 */
package com.jaldafen.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldafen.app.DolphinApplication;
import com.jaldafen.app.R;
import com.jaldafen.app.activity.OpenAccountActivity;
import com.jaldafen.app.activity.WebViewActivity;

/**
 * 开户过程的第一个界面
 */
public class OpenAccountFragment1 extends BaseFragment {
	/**
	 * Starts true, so the next button works until the user first taps the checkbox; each later tap
	 * flips it.
	 */
	private boolean agreed = true;
	private Button nextButton;
	private ImageView checkBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_open_account1, null);
		nextButton = (Button) rootView.findViewById(R.id.open_account_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while the box is unticked do nothing; the gray background set by the
				// checkbox listener only shows this state.
				if (!agreed)
					return;

				// 进入下一个界面
				OpenAccountActivity act = (OpenAccountActivity) getActivity();
				// The cast assumes this fragment sits in OpenAccountActivity; any other host
				// throws ClassCastException on this tap.
				act.showPage(1);
			}
		});

		checkBox = (ImageView) rootView
				.findViewById(R.id.open_account_imageview);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agreed = !agreed;
				if (agreed) {
					// 已同意
					checkBox.setImageResource(R.drawable.selected);
					// The checkbox icon and the button background are switched together, so the
					// button's look always matches the agreed flag after a tap.
					nextButton.setBackgroundResource(R.drawable.corner_red2);
				} else {
					// 不同意
					checkBox.setImageResource(R.drawable.unselected);
					nextButton.setBackgroundResource(R.drawable.corner_gray);
				}
			}
		});

		rootView.findViewById(R.id.open_account_protocol_layout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 打开协议网页
						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						intent.putExtra("webActivityUrl",
								"https://h5.app.example/agreement/openAccount.html");
						startActivity(intent);
					}
				});

		// 名称不同时，替换协议文本中的名称
		String sourceName = DolphinApplication.getInstance().getSourceName();
		if (!"海豚外汇".equals(sourceName)) {
			TextView agreeText = (TextView) rootView
					.findViewById(R.id.open_account_agreement);
			String text = agreeText.getText().toString();
			// String.replace swaps every occurrence, so a text that names the default name twice
			// gets the source name in both places.
			text = text.replace("海豚外汇", sourceName);
			agreeText.setText(text);
		}

		return rootView;
	}
}
