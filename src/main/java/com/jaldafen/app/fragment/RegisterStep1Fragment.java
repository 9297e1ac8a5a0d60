/*
 * Runs the first registration step: the user enters a phone number, asks for an SMS code, then
 * submits number and code for checking, with the type field sent in both requests. Both requests
 * go through ApiClient with this fragment as callback, and onResponse tells them apart by request
 * code 1 (send code) and 2 (check code). A successful send starts a 60-second countdown thread
 * that posts each remaining second to a Handler, which updates the hint and brings the send button
 * back at zero. A successful check calls RegisterActivity.showNextStep. setType should be called
 * before either button is tapped, since type is read only when a request is built.
 */
package com.jaldafen.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.activity.RegisterActivity;
import com.jaldafen.app.activity.WebViewActivity;
import com.jaldafen.app.helper.EditTextBinder;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.widget.ProgressImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册过程的第一步
 */
public class RegisterStep1Fragment extends BaseFragment {
	/**
	 * At most one countdown runs: startCountdown stops the previous thread before replacing it,
	 * and onDestroy stops the current one.
	 */
	private CodeCountdownThread codeTimer;
	/**
	 * Receives the countdown messages; msg.what carries the seconds left.
	 */
	private Handler handler;
	private EditText phoneInput;
	private EditText codeInput;
	private View checkCodeButton;
	private Button nextButton;
	private String type;
	private LoginPreferences userSession;
	private ProgressImageView progressImage;
	private boolean agreed = true;
	private ImageView selectedIcon;
	private TextView codeInfoToast;
	private View.OnClickListener clickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.register_step1, null);
		initViews(rootView);
		return rootView;
	}

	/**
	 * 初始化各个UI控件
	 */
	private void initViews(View rootView) {
		// 获取验证码按钮
		checkCodeButton = rootView.findViewById(R.id.register_check_code_btn);
		// 下一步按钮
		nextButton = (Button) rootView.findViewById(R.id.register_next_btn);
		// 手机号输入框
		phoneInput = (EditText) rootView.findViewById(R.id.register_phone_number);
		// 验证码输入框
		codeInput = (EditText) rootView
				.findViewById(R.id.register_check_code_et);
		// 进度条
		progressImage = (ProgressImageView) rootView
				.findViewById(R.id.register_progress_image);
		// 同意协议的勾选框
		selectedIcon = (ImageView) rootView.findViewById(R.id.register_selected);

		// One listener serves all four clickable views and dispatches on the clicked view's id.
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.register_check_code_btn:
					sendCode();
					break;

				case R.id.register_next_btn:
					// While the agreement box is unticked, the next button does nothing.
					if (!agreed)
						return;
					submitRegister();
					break;

				case R.id.register_selected:
					agreed = !agreed;
					if (agreed) {
						selectedIcon.setImageResource(R.drawable.selected);
						nextButton.setBackgroundResource(R.drawable.corner_red2);
					} else {
						selectedIcon.setImageResource(R.drawable.unselected);
						nextButton.setBackgroundResource(R.drawable.corner_gray);
					}
					break;

				case R.id.register_protocl:
					// 打开协议网页
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("webActivityUrl",
							"https://h5.app.example/agreement/openAccount.html");
					startActivity(intent);
					break;
				}
			}
		};

		rootView.findViewById(R.id.register_protocl).setOnClickListener(
				clickListener);
		selectedIcon.setOnClickListener(clickListener);
		checkCodeButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);

		codeInfoToast = (TextView) rootView
				.findViewById(R.id.register_code_info_toast);
		// 倒计时时更新提示文字
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Example: the first message carries 60 and shows 60秒后重发; the last carries 0,
				// after which the hint is hidden and the send button reappears.
				int seconds = msg.what;
				codeInfoToast.setText(seconds + "秒后重发");

				if (seconds == 0) {
					checkCodeButton.setVisibility(View.VISIBLE);
					codeInfoToast.setVisibility(View.INVISIBLE);
				}
			}
		};

		// 绑定清除控件
		EditTextBinder.bind(phoneInput,
				rootView.findViewById(R.id.register_clear1),
				rootView.findViewById(R.id.register_line1));
		EditTextBinder.bind(codeInput,
				rootView.findViewById(R.id.register_clear2),
				rootView.findViewById(R.id.register_line2));

		focusInput(phoneInput);
	}

	/**
	 * 延时为控件弹出输入法
	 */
	private void focusInput(final EditText input) {
		// The keyboard request runs on a Timer thread after 298 ms instead of at once; each call
		// creates its own Timer.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) input
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(input, 0);
			}
		}, 298);
	}

	/**
	 * 获取验证码
	 */
	private void sendCode() {
		String phone = phoneInput.getText().toString().trim();
		// An invalid number stops here with a toast from validatePhone, before the button is
		// hidden, so the user can simply try again.
		if (!validatePhone(phone)) {
			return;
		}

		// 隐藏按钮，显示转圈动画
		checkCodeButton.setVisibility(View.INVISIBLE);
		progressImage.setVisibility(View.VISIBLE);

		progressImage.start();

		Map<String, String> params = new HashMap<>();
		params.put("mobile", phone);
		params.put("type", type);
		// Request code 1 routes the reply to the send-code branch of onResponse.
		ApiClient.request("app/userInfo/sendSmsCode", params, 1,
				this);
	}

	@Override
	public void onResponse(ApiResponse rs, int requestCode) {
		// The base class handles the reply first; the branches below then update this page.
		super.onResponse(rs, requestCode);

		if (requestCode == 1) // 获取验证码
		{
			// 隐藏进度条
			progressImage.setVisibility(View.INVISIBLE);

			// 停止转动圆圈
			progressImage.stop();

			// The spinner is stopped for both outcomes; on failure the server message is shown and
			// the send button returns at once, on success the button stays hidden and the
			// countdown takes over.
			if (rs.isFailed()) {
				// 发送失败
				showToast(rs.getMessage());
				// 重新显示获取验证码按钮
				checkCodeButton.setVisibility(View.VISIBLE);
			} else {
				// 发送成功
				showToast("验证码已发送");

				// 显示下方提示信息，并开始倒计时
				codeInfoToast.setVisibility(View.VISIBLE);
				startCountdown();
			}
		} else if (requestCode == 2) // 校验验证码
		{
			if (rs.isFailed()) {
				// 校验失败
				showToast(rs.getMessage());
			} else {
				onCodeValidated();
			}
		}
	}

	/**
	 * 开启倒计时
	 */
	private void startCountdown() {
		// Interrupting the old thread sets its stopped flag, so it posts no further seconds that
		// would clash with the new count.
		if (codeTimer != null) {
			codeTimer.interrupt();
		}

		codeTimer = new CodeCountdownThread();
		codeTimer.start();
	}

	/**
	 * 验证手机号码是否有效
	 * 
	 * @param phone
	 *            输入的手机号
	 * @return 手机号是否有效
	 */
	private boolean validatePhone(String phone) {
		// Example: an empty string gives 请输入手机号码; "12345" has 5 characters and gives 手机号码输入错误; an
		// 11-character string starting with 1 passes, as only length and first character are
		// checked.
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号码");
		} else if (phone.length() != 11 || !phone.startsWith("1")) {
			showToast("手机号码输入错误");
		} else {
			return true;
		}

		return false;
	}

	/**
	 * 提交手机号和验证码进行校验
	 */
	private void submitRegister() {
		String phone = phoneInput.getText().toString().trim();
		// Unlike the phone number, the code is not trimmed, so it is sent exactly as typed.
		String code = codeInput.getText().toString();

		if (!validatePhone(phone)) {
			return;
		}

		if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码");
			return;
		}

		showProgress();

		Map<String, String> params = new HashMap<>();
		params.put("mobile", phone);
		params.put("code", code);
		params.put("type", type);
		// Request code 2 routes the reply to the check branch of onResponse, which moves on only
		// when the response is not failed.
		ApiClient.request("app/userInfo/validationCode", params, 2,
				this);
	}

	/**
	 * 校验通过后进入下一步
	 */
	private void onCodeValidated() {
		((RegisterActivity) getActivity()).showNextStep();
	}

	/**
	 * 获取输入的手机号
	 */
	public String getPhone() {
		// Trimmed the same way as in sendCode and submitRegister, so callers get the same text
		// form that was validated and sent.
		return phoneInput.getText().toString().trim();
	}

	/**
	 * 获取输入的验证码
	 */
	public String getCode() {
		return codeInput.getText().toString();
	}

	/**
	 * 设置请求中使用的类型参数
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 设置登录信息
	 */
	public void setUserSession(LoginPreferences userSession) {
		this.userSession = userSession;
	}

	@Override
	public void onDestroy() {
		if (codeTimer != null) {
			codeTimer.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * 倒计时线程
	 */
	class CodeCountdownThread extends Thread {
		/**
		 * Counts from 60 down to 0 inclusive, so 61 messages are posted about one second apart.
		 */
		int seconds = 60;
		boolean stopped = false;

		@Override
		public void run() {
			// An interrupt during sleep is caught and the loop carries on, so it is the stopped
			// flag, not the interrupt, that ends the loop.
			while (seconds >= 0 && !stopped) {
				// 向控件更新线程发送消息
				Message msg = handler.obtainMessage();
				msg.what = seconds;
				msg.sendToTarget();
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				--seconds;
			}
		}

		@Override
		public void interrupt() {
			// Setting the flag before interrupting makes the loop exit on its next check, even
			// though the caught InterruptedException clears the thread's interrupt status.
			stopped = true;
			super.interrupt();
		}
	}
}
