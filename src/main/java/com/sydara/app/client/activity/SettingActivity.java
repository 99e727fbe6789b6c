/*
 * Drives the settings screen: two toggles that write mobile-network play and download flags to
 * shared preferences, a version label, a cache-size row that clears the cache, a clarity picker
 * and several account entries. Account entries check AppContext.isUserLogin; -1 sends the user to
 * CodeLoginActivity with request code 7001, and that result re-runs initView so the logout button can
 * appear. Cache clearing runs on a worker thread and reports back through myHandle, which updates
 * the views on the main thread. Logout clears the stored login data, resets the shared login flag,
 * stops any playing audio, returns a "logout" result to the caller and finishes.
 */
package com.sydara.app.client.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.message.UTrack;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.util.AppUtil;
import com.sydara.app.client.util.DataCleanManager;
import com.sydara.app.client.util.SharePreferencesUtil;

import dev.mirror.library.android.util.PhoneUtil;

public class SettingActivity extends BaseActivity {
    private ToggleButton mBtnPlay, mBtnDownload;
    private TextView mTvVersionCode;
    private Button mBtnLogout;
    private View view;
    private LinearLayout mViewQXD;
    private TextView mTvQXD;
    private TextView mTvOtherLogin, mTvShiming, mTvTiXian, mTvPhone, mTvUpdatePassword, mTvAboutYBB,
            mTvUpdateTransactionPassword;
    private TextView mTvCache;
    private LinearLayout mViewCache, mTvUpdate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = getLayoutInflater().inflate(R.layout.activity_setting, null);
        setContentView(view);
        SysApplication.getInstance().addActivity(this);
        setBack();
        setTitleText("设置");
        mTvVersionCode = (TextView) findViewById(R.id.version_code);
        mBtnPlay = (ToggleButton) findViewById(R.id.toggle_play);
        // Each toggle starts checked when its stored flag is false and unchecked when it is true.
        if (SharePreferencesUtil.isAllowNoWifiPlay(AppContext.getInstance())) {
            mBtnPlay.setChecked(false);
        } else {
            mBtnPlay.setChecked(true);
        }
        // Each change is written to preferences at once, so there is no separate save step.
        mBtnPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePreferencesUtil.setAllowNoWifiPlay(getApplicationContext(), isChecked);
            }
        });
        mBtnDownload = (ToggleButton) findViewById(R.id.toggle_download);

        if (SharePreferencesUtil.isAllowNoWifiDownload(AppContext.getInstance())) {
            mBtnDownload.setChecked(false);
        } else {
            mBtnDownload.setChecked(true);
        }
        mBtnDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePreferencesUtil.setAllowNoWifiDownload(getApplicationContext(), isChecked);
            }
        });

        mTvVersionCode.setText("当前版本 " + AppUtil.getAppVersionName(getApplicationContext()));

        mBtnLogout = (Button) findViewById(R.id.logout);
        mViewQXD = (LinearLayout) findViewById(R.id.view_qingxi);
        mTvQXD = (TextView) findViewById(R.id.tv_qingxi);
        mTvOtherLogin = (TextView) findViewById(R.id.other_login);
        mTvShiming = (TextView) findViewById(R.id.shiming);
        mTvTiXian = (TextView) findViewById(R.id.tixian);
        mTvUpdate = (LinearLayout) findViewById(R.id.software_update);
        mTvPhone = (TextView) findViewById(R.id.phone);
        mTvAboutYBB = (TextView) findViewById(R.id.about_ybb);
        mViewCache = (LinearLayout) findViewById(R.id.view_clean_cache);
        mTvCache = (TextView) findViewById(R.id.tv_cache);

        // The size lookup can throw; the label then falls back to "0MB" and the screen still
        // loads.
        try {
            mTvCache.setText(DataCleanManager.getTotalCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
            mTvCache.setText("0MB");
        }

        mViewCache.setOnClickListener(this);
        mTvAboutYBB.setOnClickListener(this);
        mTvUpdateTransactionPassword = (TextView) findViewById(R.id.update_transaction_password);
        mTvTiXian.setOnClickListener(this);
        mTvShiming.setOnClickListener(this);
        mTvUpdateTransactionPassword.setOnClickListener(this);
        String phone = SharePreferencesUtil.getLoginPhone(getApplicationContext());
        // Both branches attach the same click handler; only a stored phone number changes the
        // label, shown after passing through PhoneUtil.hidenMiddleNum.
        if (TextUtils.isEmpty(phone)) {
            mTvPhone.setOnClickListener(this);
        } else {
            mTvPhone.setText("已绑定手机号码:" + PhoneUtil.hidenMiddleNum(phone));
            mTvPhone.setOnClickListener(this);
        }

        mTvUpdatePassword = (TextView) findViewById(R.id.update_password);
        mViewQXD.setOnClickListener(this);
        mTvUpdatePassword.setOnClickListener(this);
        mTvOtherLogin.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);
        mTvUpdate.setOnClickListener(this);
        initView();
    }

    /**
     * Only ever makes the logout button visible and never hides it; it is called again after a
     * login attempt returns.
     */
    private void initView() {
        if (AppContext.isUserLogin != -1) {
            mBtnLogout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.about_ybb:
                Intent intent = new Intent(this, NormalWebViewActivity.class);
                intent.putExtra("INTENT_ID", "https://app.example/resources/helpCenter/about.html");
                intent.putExtra("INTENT_NAME", "关于眼巴巴");
                startActivity(intent);
                break;
            case R.id.view_clean_cache:
                // The clearing work runs off the main thread, and message what=1 tells myHandle it
                // has finished so the progress dialog is closed there.
                showNormalDialog("清除缓存", "是否清除缓存", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showProgressDialog("正在清除");
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                DataCleanManager.clearAllCache(getApplicationContext());
                                Message message = new Message();
                                message.what = 1;
                                myHandle.sendMessage(message);
                            }
                        }.start();
                    }
                });
                break;
            case R.id.update_password:
                if (AppContext.isUserLogin == -1) {
                    // Request code 7001 is the one onActivityResult checks to refresh the screen
                    // after login.
                    startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
                } else {
                    startActivity(new Intent(this, UpdatePasswordActivity.class));
                }
                break;
            case R.id.update_transaction_password:
                if (AppContext.isUserLogin == -1) {
                    startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
                } else {
                    startActivity(new Intent(this, UpdateTransactionActivity.class));
                }
                break;
            case R.id.software_update:
                initUpdatePopupWindow(1);
                break;
            case R.id.other_login:
                if (AppContext.isUserLogin == -1) {
                    startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
                } else {
                    startActivity(new Intent(this, AccountOtherActivity.class));
                }
                break;

            case R.id.tixian:
                if (AppContext.isUserLogin == -1) {
                    startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
                } else {
                    startActivity(new Intent(this, WithdrawActivity.class));
                }
                break;
            // A logged-in user tapping this entry gets no action, since only the logged-out branch
            // exists.
            case R.id.shiming:
                if (AppContext.isUserLogin == -1) {
                    startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
                }
                break;
            case R.id.phone:
                if (AppContext.isUserLogin == -1) {
                    startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
                } else {
                    startActivity(new Intent(this, BindingPhoneActivity.class));
                }
                break;
            case R.id.logout:
                showNormalDialog("退出登录", "确认退出登录?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //友盟  解绑
                        AppContext.mPushAgent.removeAlias(AppContext.getUserInfo().getUserId(), "yanbaba",
                                new UTrack.ICallBack() {
                                    @Override
                                    public void onMessage(boolean isSuccess, String message) {
                                    }
                                });
                        // Stored login data is deleted and the flag set to -1 before finishing, so
                        // any screen checking AppContext.isUserLogin afterwards sees a logged-out
                        // user.
                        SharePreferencesUtil.deleteInfo(SettingActivity.this);
                        AppContext.isUserLogin = -1;
                        // The "logout" data Uri on a RESULT_OK intent lets the calling activity
                        // tell a logout apart from an ordinary return; setResult must come before
                        // finish to be delivered.
                        Uri datas = Uri.parse("logout");
                        Intent intent = new Intent(null, datas);
                        setResult(RESULT_OK, intent);
                        // Playback is stopped and PLAY_AUDIO_STATUS reset to 0 only when the music
                        // service exists, so no audio keeps playing for the logged-out account.
                        if (AudioActivity.musicService != null) {
                            AudioActivity.musicService.stopMusic();
                            ConstansStr.PLAY_AUDIO_STATUS = 0;
                        }
                        AppContext.logoutHuanXin();
                        finish();
                    }
                });
                break;
            case R.id.view_qingxi:
                showCommonListDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views; only what=1 is handled, any other code is ignored.
     */
    Handler myHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    cancelProgressDialog();
                    showToast("已经清除所有缓存");
                    // The label is set directly rather than measured again, since the cache was
                    // just emptied.
                    mTvCache.setText("0K");
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any outcome of request 7001 re-runs initView, whether or not the login succeeded, so the
        // logout button reflects the current flag.
        switch (requestCode) {
            case 7001:
                initView();
                break;
            default:
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    AlertDialog.Builder alert;

    /**
     * Lists the clarity values from R.array.clarity_values; which is always a valid index into
     * that same items array.
     */
    private void showCommonListDialog() {
        alert = new AlertDialog.Builder(this);
        alert.setIcon(R.mipmap.ic_launcher);
        alert.setTitle("选择清晰度");
        final String[] items = getResources().getStringArray(R.array.clarity_values);

        alert.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // A choice only changes the displayed label; this dialog stores nothing else.
                mTvQXD.setText(items[which]);
            }
        }).create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This activity was added only to the general registry, so only that one is undone here.
        SysApplication.getInstance().removeActivity(this);
    }

}
