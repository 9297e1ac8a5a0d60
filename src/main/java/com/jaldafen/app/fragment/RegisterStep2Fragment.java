/*
 * Runs the second step shared by registration and password recovery: it collects a password, lets
 * the user toggle its visibility, and passes it to RegisterActivity. The type set through setType
 * picks the mode; the value findPwd changes the prompt text and sends the password to
 * resetPassword instead of register. setType has to be called before the view is created, because
 * initViews reads type only once to choose the prompt, while submitPassword reads it again on each
 * tap.
 */
package com.jaldafen.app.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.activity.RegisterActivity;
import com.jaldafen.app.helper.EditTextBinder;

/**
 * 注册过程的第二步
 */
public class RegisterStep2Fragment extends BaseFragment {
	private EditText pwdInput;
	private String type;
	private Button finishButton;
	private TextView pwdPrompt;
	/**
	 * Starts true, so the first tap on the eye icon takes the show-password branch.
	 */
	private boolean passwordHidden = true;
	private ImageView eyeIcon;

	/**
	 * 设置页面用来做注册还是找回密码
	 */
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.register_step2, null);
		initViews(rootView);
		return rootView;
	}

	/**
	 * 初始化各个UI控件
	 */
	private void initViews(View rootView) {
		pwdInput = (EditText) rootView.findViewById(R.id.register_pwd_et);
		pwdPrompt = (TextView) rootView.findViewById(R.id.register_pwd_prompt);
		finishButton = (Button) rootView.findViewById(R.id.register_finish_btn);
		eyeIcon = (ImageView) rootView.findViewById(R.id.register_eye);

		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPassword();
			}
		});

		eyeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passwordHidden) {
					// 显示密码
					pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					eyeIcon.setImageResource(R.drawable.login_see);
				} else {
					// 隐藏密码
					pwdInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					eyeIcon.setImageResource(R.drawable.login_not_see);
				}

				// 将光标移到最后
				int index = pwdInput.getText().toString().length();
				pwdInput.setSelection(index, index);

				// The flag flips only after both views are updated, so the branch above always
				// reads the state from before the tap.
				passwordHidden = !passwordHidden;
			}
		});

		// 如果是找回密码，修改文本
		if ("findPwd".equals(type)) {
			pwdPrompt.setText("请输入新密码");
		}

		// 绑定清除控件
		EditTextBinder.bind(pwdInput,
				rootView.findViewById(R.id.register_clear3),
				rootView.findViewById(R.id.register_line3));
	}

	/**
	 * 提交密码
	 */
	private void submitPassword() {
		// The cast assumes this fragment sits in RegisterActivity; any other host throws
		// ClassCastException on submit.
		RegisterActivity act = (RegisterActivity) getActivity();
		String password = pwdInput.getText().toString();

		// Lengths 6 to 22 inclusive pass: 5 characters gives 密码不规范, 6 and 22 are accepted, 23 is
		// rejected; the characters themselves are not checked.
		if (password.length() < 6 || password.length() > 22) {
			showToast("密码不规范");
		} else {
			if ("findPwd".equals(type)) {
				act.resetPassword(password);
			} else {
				act.register(password);
			}
		}
	}
}
