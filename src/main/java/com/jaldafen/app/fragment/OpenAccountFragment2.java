/*
 * Shows the second open-account page, whose button opens TigerRegisterActivity and closes the host
 * activity. When the application's source name differs from the default name, the description text
 * is rebranded by replacing two name forms, the combined one first.
 */
package com.jaldafen.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldafen.app.DolphinApplication;
import com.jaldafen.app.R;
import com.jaldafen.app.activity.TigerRegisterActivity;

/**
 * 开户过程的第二个界面
 */
public class OpenAccountFragment2 extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_open_account2, null);
		rootView.findViewById(R.id.open_account_go).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 立即开户
						Intent intent = new Intent(getActivity(),
								TigerRegisterActivity.class);
						startActivity(intent);
						// Finishing the host removes the open-account pages, so pressing back in
						// the registration screen does not return to them.
						getActivity().finish();
					}
				});

		// 名称不同时，替换描述文本中的名称
		String sourceName = DolphinApplication.getInstance().getSourceName();
		// When the source name equals the default name, the description keeps the text from the
		// layout unchanged.
		if (!"海豚外汇".equals(sourceName)) {
			TextView desc = (TextView) rootView
					.findViewById(R.id.open_account_desc);
			String text = desc.getText().toString();
			// The longer combined phrase is replaced first; otherwise replacing "Jaldafen" alone
			// would leave a stray "海豚外汇" after the new name.
			text = text.replace("Dolphinwit海豚外汇", sourceName).replace(
					"Jaldafen", sourceName);
			desc.setText(text);
		}

		return rootView;
	}
}
