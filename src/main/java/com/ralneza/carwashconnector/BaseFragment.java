package com.ralneza.carwashconnector;

import android.app.Fragment;
import android.app.ProgressDialog;

/**
 * <p>
 * Base fragment from which other fragments may extend.
 *
 */

public class BaseFragment extends Fragment {
    public ProgressDialog mProgressDialog;

    /**
     * Show the progress dialog.
     */
    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.working));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    /**
     * Hide the progress dialog.
     */
    protected void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }
}
