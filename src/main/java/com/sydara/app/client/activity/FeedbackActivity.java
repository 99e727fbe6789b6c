/*
 * A feedback form with required text, optional QQ and WeChat fields, and an image grid. mList
 * holds the image paths and starts with one null entry; onItemClick treats the last grid position
 * as the add-image cell and any other position as a tap to remove. submit first checks the text,
 * then builds the JSON body, then requires at least one real image. It removes the null entries
 * and uploads the body and the images together through postUploadImgs, with a progress dialog up
 * until either callback returns.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.sydara.app.client.R;
import com.sydara.app.client.adapter.ImageAddsAdapter;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.imageloader.GlideImageLoader;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private NoScrollGridView mGridView;
    /**
     * Image paths shared with ImageAddsAdapter; the entry at the last index is the null added in
     * onCreate.
     */
    private List<String> mList;
    private ImageAddsAdapter mAdapter;
    private Button mBtn;
    private EditText mEtContent,mEtQQ,mEtWechat;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_feedback);
        SysApplication.getInstance().addActivity(this);
        setTitleText("我来说一下");
        setBack();
        mList = new ArrayList<>();
        // This null entry takes the last grid position, so it is the cell onItemClick reads as
        // "add an image".
        mList.add(null);
        mBtn = (Button) findViewById(R.id.btn);
        mGridView = (NoScrollGridView) findViewById(R.id.gridview);
        mEtContent = (EditText) findViewById(R.id.editText);
        mEtQQ=(EditText) findViewById(R.id.qq);
        mEtWechat=(EditText)findViewById(R.id.wechat);

        mAdapter = new ImageAddsAdapter(getApplicationContext(), mList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mBtn.setOnClickListener(this);

        initImagePicker();
    }

    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
    }

    private void openImage() {
        startActivityForResult(new Intent(this, ImageGridActivity.class), 7110);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image goes in before the trailing null entry, which stays the "add" cell.
        if (requestCode == 7110 && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            mList.add(mList.size() - 1, images.get(0).path);
            mAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With ["a","b",null], tapping position 2 calls openImage and tapping 0 removes "a" and
        // refreshes the grid.
        if (position == mList.size() - 1) {
            openImage();
        } else {
            mList.remove(position);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn:
                submit();
                break;
        }
    }

    private void submit() {
        // Empty content stops here, before any other field is read or the client is created.
        String content= mEtContent.getText().toString();
        if (TextUtils.isEmpty(content)){
            showToast("请输入您的评论建议");
            return;
        }
        String qq=mEtQQ.getText().toString();
        String wechat=mEtWechat.getText().toString();
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb=new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            // QQ and WeChat are sent only when filled in; the content is always sent.
            if (!TextUtils.isEmpty(qq)){
                jb.put("complainManQq",qq);
            }
            if (!TextUtils.isEmpty(wechat)){
                jb.put("complainManWechat",wechat);
            }
            jb.put("content",content);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A size below 2 means only the null entry is left, so no image has been added.
        if (mList.size() < 2) {
            showToast("请上传图片");
            return;
        }
        showProgressDialog("正在提交数据");
        List<String> imgList = new ArrayList<>();
        imgList.clear();
        for (int i = 0; i < mList.size(); i++) {
            String path = mList.get(i);
            // TextUtils.isEmpty treats null as empty, so the null entry is left out of the upload
            // list.
            if (!TextUtils.isEmpty(path)) {
                imgList.add(path);
            }
        }

        mHttpClient.postUploadImgs("user/setUserComplain.html", jb,imgList, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                // The progress dialog is closed on success before the screen finishes.
                cancelProgressDialog();
                showToast(msg);
                finish();
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Error 100001 opens a dialog whose right button starts LoginAccountActivity with
                // request code 7001, whose result this class's onActivityResult only passes to the
                // superclass.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(FeedbackActivity.this);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, LoginAccountActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                } else {
                    showToast(msg);
                }
                // The dialog is closed on every error path, after the toast or the login prompt.
                cancelProgressDialog();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
