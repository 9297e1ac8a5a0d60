/*
 * Fills its layout with a WebViewFragment, after placing a withdrawal page URL on the host
 * activity's intent under the key "webActivityUrl".
 */
package com.jaldafen.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldafen.app.R;

public class DepositFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_deposit, null);

        getActivity().getIntent().putExtra("webActivityUrl", "https://h5.example/withdraw/index.html");

        // Added through the activity's fragment manager into a container that sits inside this
        // fragment's layout.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.deposit_frame, new WebViewFragment()).commitAllowingStateLoss();

        return rootView;
    }

    @Override
    public String getTitle() {
        return "提现";
    }
}
