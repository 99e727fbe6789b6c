/*
 * A screen for loading and saving a user by numeric id through UserPresenter. The load and save
 * buttons hand the work to the presenter, which is built with this activity as its IUserView. The
 * presenter reads the id and names through the getters and fills the names back in through the
 * setters. The activity joins SysApplication's activity list on create and leaves it on destroy.
 */
package com.sydara.app.client.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.presenter.UserPresenter;
import com.sydara.app.client.view.IUserView;

public class UserActivity extends BaseActivity implements IUserView {

    private EditText mEtID;
    private EditText mEtFName;
    private EditText mEtLName;
    private UserPresenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        SysApplication.getInstance().addActivity(this);
        // Both buttons route to this activity's onClick, which also runs BaseActivity's handler
        // before its own switch.
        findViewById(R.id.btn_load).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        mEtID = (EditText)findViewById(R.id.id);
        mEtFName = (EditText)findViewById(R.id.fname);
        mEtLName = (EditText)findViewById(R.id.lname);
        mPresenter = new UserPresenter(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            switch (v.getId()) {
                case R.id.btn_load:
                    mPresenter.loadUser(getID());
                    break;
                case R.id.btn_save:
                    mPresenter.saveUser(getID(), getFirstName(), getLastName());
                    break;
            }
        } catch (NumberFormatException e) {
            mEtID.setError("请输入正确的ID");
        }
    }

    @Override
    public int getID() {
        // Parses the id field as an integer, so text that is empty or not numeric throws
        // NumberFormatException before the presenter is reached.
        return new Integer(mEtID.getText().toString());
    }

    @Override
    public String getFirstName() {
        return mEtFName.getText().toString();
    }

    @Override
    public String getLastName() {
        return mEtLName.getText().toString();
    }

    @Override
    public void setFirstName(String firstName) {
        mEtFName.setText(firstName);
    }

    @Override
    public void setLastName(String lastName) {
        mEtLName.setText(lastName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate so the list keeps no reference to a destroyed screen.
        SysApplication.getInstance().removeActivity(this);
    }

}
