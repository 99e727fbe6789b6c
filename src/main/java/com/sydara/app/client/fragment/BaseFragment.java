package com.sydara.app.client.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.app.client.R;
import com.sydara.app.client.util.net.AppHttpClient;

/**
 * Base of the app's fragments: inflates setLayoutId, and gives toasts, progress and confirm
 * dialogs, the title text of the fragment's own title bar, the soft keyboard and permission
 * results.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /** The host activity, set on attach, before the layout is asked for. */
    public Activity self;
    public AppHttpClient mHttpClient;

    private ProgressDialog mProgressDialog;

    public abstract int setLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        self = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(setLayoutId(), container, false);
    }

    public void showToast(String msg) {
        Toast.makeText(self, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(self);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /** A confirm dialog: the ok button runs the listener, "取消" only closes it. */
    public void showNormalDialog(String title, String msg, String okText, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(self).setTitle(title).setMessage(msg)
                .setPositiveButton(okText, ok)
                .setNegativeButton("取消", null)
                .show();
    }

    /** Sets the title_text of the title bar in this fragment's own layout. */
    public void setTitleText(String title) {
        ((TextView) getView().findViewById(R.id.title_text)).setText(title);
    }

    public void hideSoftInputView() {
        View focus = self.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** True when every requested permission was granted. */
    public boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {

    }
}
