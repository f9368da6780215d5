package com.ralneza.carwashconnector;

import android.app.Fragment;
import android.app.ProgressDialog;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Base fragment from which other fragments may extend.
 *
 */

public class BaseFragment extends Fragment {
    public ProgressDialog mProgressDialog;
    // Database listeners added with the view, each with its reference; onDestroyView removes them.
    private final Map<ValueEventListener, DatabaseReference> viewListeners = new HashMap<>();

    /**
     * Adds a value listener that lasts as long as the fragment's view.
     */
    protected void addViewValueEventListener(DatabaseReference reference, ValueEventListener listener) {
        viewListeners.put(reference.addValueEventListener(listener), reference);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (Map.Entry<ValueEventListener, DatabaseReference> entry : viewListeners.entrySet()) {
            entry.getValue().removeEventListener(entry.getKey());
        }
        viewListeners.clear();
    }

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
