/*
 * Base fragment that gives subclasses one progress dialog, created on first use and reused, plus a
 * toast helper and an empty default title. Any network response passed to onResponse hides the
 * dialog, so subclasses that override it call super to keep that behaviour. onDestroy dismisses
 * the dialog and drops it.
 */
package com.jaldafen.app.fragment;

import android.support.v4.app.Fragment;

import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.network.ResponseCallback;
import com.jaldafen.app.util.Toaster;
import com.jaldafen.app.widget.ProgressDialog;

public class BaseFragment extends Fragment implements ResponseCallback {
    private ProgressDialog progressDialog;

    public void showProgress() {
        // Nothing is shown once the activity is finishing, because a dialog shown on a closing
        // window cannot attach.
        if (!getActivity().isFinishing()) {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(getActivity());
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toaster.getInstance().show(msg);
    }

    @Override
    public void onDestroy() {
        // The field is cleared after dismissing so that a later showProgress builds a new dialog
        // and the old one does not stay linked to the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    public String getTitle() {
        return "";
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        hideProgress();
    }
}
