package com.sydara.app.client.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.fragment.Login2Fragment;
import com.sydara.app.client.util.StringUtils;

/**
 * SMS-code login: the phone number is typed here, then Login2Fragment asks for the code and logs
 * in; it sets RESULT_OK and finishes this screen once the login is stored.
 */
public class LoginAccountActivity extends BaseActivity {

    /** The phone number of the first step; Login2Fragment reads it. */
    public String Phone_Num;

    private View mViewPhone;
    private EditText mEtPhone;
    private Login2Fragment mLogin2Fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_account);
        SysApplication.getInstance().addActivity(this);
        setBack();
        setTitleText("手机号登录");
        mViewPhone = findViewById(R.id.view_phone);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_next) {
            String phone = mEtPhone.getText().toString().trim();
            if (!StringUtils.isPhone(phone)) {
                showToast("请输入正确的手机号");
                return;
            }
            Phone_Num = phone;
            hideSoftInputView();
            mViewPhone.setVisibility(View.GONE);
            mLogin2Fragment = new Login2Fragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.login_container, mLogin2Fragment).commit();
        }
    }

    /**
     * The delete key reaches Login2Fragment's code boxes through here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mLogin2Fragment != null) {
            Login2Fragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
