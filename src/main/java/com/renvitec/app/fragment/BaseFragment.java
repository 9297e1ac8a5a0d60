/*
 * Base class for the app's pages. It manages one progress dialog per fragment and shows toasts
 * through Toaster. It provides the getTitle hook that the pager adapter reads for tab labels. It
 * also offers a signed mobile-binding request that shows the dialog and hands the session and
 * mobile number to MobileBindCallback.
 */
package com.renvitec.app.fragment;

import android.support.v4.app.Fragment;

import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.NumberFormatter;
import com.jaldafen.app.util.Toaster;
import com.renvitec.app.util.UserSession;
import com.jaldafen.app.widget.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
    /**
     * Created lazily by showProgress and reused; onDestroy dismisses it and sets it back to null.
     */
    private ProgressDialog progressDialog;

    /**
     * Does nothing while the activity is finishing. The dialog is built on first use and is shown
     * only if it is not already showing, so repeated calls never stack dialogs.
     */
    public void showProgress() {
        if (!getActivity().isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * No effect when the dialog was never created or is already hidden.
     */
    public void dismissProgress() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toaster.getInstance().show(msg);
    }

    /**
     * The empty default means a page that does not override this gets a blank tab.
     */
    public String getTitle() {
        return "";
    }

    /**
     * 请求绑定手机号
     */
    public void requestMobileBind() {
        // The dialog is shown before the request is built, so closing it is left to whoever
        // handles the response.
        showProgress();
        UserSession session = new UserSession(getActivity());
        String mobile = session.getMobile();
        // 组装参数
        Map<String, String> params = new HashMap<>();
        // The mobile number is read once and passed to both the request and the callback, so both
        // use the same value.
        params.put("token", session.getToken());
        JSONObject p = new JSONObject();
        try {
            // mid是一个固定值
            p.put("mid", "088");
            p.put("mobile", mobile);
        } catch (JSONException e) {
            // On a JSONException the error is only printed, and the possibly incomplete object is
            // still sent.
            e.printStackTrace();
        }
        params.put("p", p.toString());
        // 生成签名
        params.put("timestamp", System.currentTimeMillis() + "");
        // The timestamp is added before signing and the sign is added last, so the signature
        // covers every other parameter.
        String sign = NumberFormatter.sign(params);
        params.put("sign", sign);

        ApiClient.getInstance().request(MobileBindRequest.class)
                .params(params)
                .enqueue(new MobileBindCallback(this, session, mobile));
    }

    @Override
    public void onDestroy() {
        // The dialog is released before super.onDestroy so it does not outlive the fragment.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
}
