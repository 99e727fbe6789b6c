package com.sydara.app.client.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.DanmkuVideoActivity2.HXLoginListener;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.util.net.AppHttpClient;

/**
 * Base of the app's screens: the title bar (left_icon, title_text, right_icon), toasts, progress
 * and confirm dialogs, the soft keyboard, permission results and the chat service login.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /** This screen, set before onCreate of the subclass runs its own code. */
    public Activity self;
    /** Created by the subclasses, most of them lazily. */
    public AppHttpClient mHttpClient;
    protected ImageView mImgBack;
    protected ImageView mImgRight;
    /** Told the result of registerHuanXin; the screen that waits for the chat login sets it. */
    protected HXLoginListener mHXLoginListener;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        self = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the title bar's back icon; a tap closes the screen, whatever onClick the subclass has.
     */
    public void setBack() {
        mImgBack = (ImageView) findViewById(R.id.left_icon);
        mImgBack.setVisibility(View.VISIBLE);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.title_text)).setText(title);
    }

    /**
     * Shows the title bar's right icon; taps reach onClick with R.id.right_icon.
     */
    public void setRightIcon(int resId) {
        mImgRight = (ImageView) findViewById(R.id.right_icon);
        mImgRight.setImageResource(resId);
        mImgRight.setVisibility(View.VISIBLE);
        mImgRight.setOnClickListener(this);
    }

    /** Shows the toast on the main thread, so chat callbacks may call it from their own thread. */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, true);
    }

    public void showProgressDialog(String msg, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    public void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /** A confirm dialog: the ok button runs the listener, "取消" only closes it. */
    public void showNormalDialog(String title, String msg, String okText, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(okText, ok)
                .setNegativeButton("取消", null)
                .show();
    }

    public void showNormalDialogByTwoButton(String title, String msg, String leftText, DialogInterface.OnClickListener left,
                                            String rightText, DialogInterface.OnClickListener right) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(leftText, left)
                .setNegativeButton(rightText, right)
                .show();
    }

    public void showNormalOneDialog(String title, String msg, String btnText, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(btnText, listener)
                .show();
    }

    public void hideSoftInputView() {
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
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

    /**
     * Version check: 0 at start-up, 1 when the user asks. The app knows of no newer version than
     * the installed one, so only the asked-for check answers, with the installed version.
     */
    public void initUpdatePopupWindow(int type) {
        if (type == 1) {
            String version = "";
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            showToast("当前已是最新版本 " + version);
        }
    }

    /**
     * Logs the user into the chat service (user id as account and password); the result goes to
     * mHXLoginListener when one is set. Callers run it off the main thread.
     */
    public void registerHuanXin(String userId) {
        EMClient.getInstance().login(userId, userId, new EMCallBack() {
            @Override
            public void onSuccess() {
                ConstansStr.HUAN_XIN_LOGIN = true;
                if (mHXLoginListener != null) {
                    mHXLoginListener.onHXLoginSuccess();
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String error) {
                if (mHXLoginListener != null) {
                    mHXLoginListener.onHXLoginFail(String.valueOf(code), error);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_icon) {
            finish();
        }
    }
}
