/*
 * Shows the signed-in user's saved addresses in a recycler list, and lets the user add, edit or
 * delete one, or pick one to return to the caller. setLayoutById reads the launch mode and creates
 * the HTTP client and list. loadData fetches every address and refills mList, putting the default
 * address first. setItemView binds each row and wires the edit, select and long-press delete
 * actions. Add and edit screens are started with request code 7103, and onActivityResult reloads
 * the list when they close.
 */
package com.sydara.app.client.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Address;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.VibratorUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressCenterActivity extends BaseRecyclerViewActivity{
    /**
     * Launch mode read from the INTENT_ID extra. 0 means browse only; any other value makes a row
     * tap hand the address back through setResult and close the screen.
     */
    private int FROM_TYPE = 0;

    @Override
    public int setLayoutById() {
        if (getIntent() != null) {
            FROM_TYPE = getIntent().getIntExtra("INTENT_ID", 0);
        }
        // mHttpClient and mList are created here, so loadData and the row callbacks depend on this
        // method having run first.
        mHttpClient = new AppHttpClient();
        mList = new ArrayList<>();
        SysApplication.getInstance().addActivity(this);
        return R.layout.activity_address_center;
    }

    @Override
    public void loadData() {
        JSONObject jb = new JSONObject();
        try {
            // The token is added only when isUserLogin is not -1, but userId is always sent.
            if (AppContext.isUserLogin != -1) {
                jb.put("token", AppContext.getUserToken());
            }
            jb.put("userId", AppContext.getUserInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("user/getUserAddressList.html", jb, new AppAjaxCallback.onRecevierDataListener<Address>() {
            @Override
            public void onReceiverData(List<Address> data, String msg, int errorCode) {
                // A null payload is treated as an empty result: on the first page the old rows are
                // cleared, and setAdapter then rebinds the view so stale addresses disappear.
                if (data == null) {
                    if (pageNo == mDefaultPage && mList != null) {
                        mList.clear();
                    }
                    setAdapter();
                } else {
                    // The default address (isDefalt "1") is inserted at index 0 and the others are
                    // appended. For example, A, B (default), C gives [A], then [B, A], then [B, A,
                    // C]. If several are flagged default, the last one received ends up first.
                    if (!data.isEmpty()) {
                        if (pageNo == mDefaultPage) {
                            mList.clear();
                        }
                        for (int i = 0; i < data.size(); i++) {
                            Address address = data.get(i);
                            if (address.getIsDefalt().equals("1")) {
                                mList.add(0, address);
                            } else {
                                mList.add(address);
                            }
                        }
                        setAdapter();
                        mRecyclerView.refreshComplete();
                        mRecyclerView.loadMoreComplete();
                        // The request carries no page number, so one response holds the whole
                        // list; load-more is switched off and only pull-to-refresh stays on.
                        mRecyclerView.setLoadingMoreEnabled(false);
                        mRecyclerView.setPullRefreshEnabled(true);
                    }else {
                        if (pageNo == mDefaultPage && mList != null) {
                            mList.clear();
                        }
                        setAdapter();
                    }
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                mRecyclerView.refreshComplete();
                mRecyclerView.loadMoreComplete();
                // Error code 100001 opens a dialog whose left button exits the whole app through
                // SysApplication and whose right button opens CodeLoginActivity with request code
                // 7001.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(AddressCenterActivity.this);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }

                    });
                    dialog.show();
                }
                // Runs after every error, so the list is rebound to whatever mList already holds.
                setAdapter();
            }

            @Override
            public Class<Address> dataTypeClass() {
                return Address.class;
            }
        });
    }

    private LinearLayout mTvAdd;

    @Override
    public void initOtherView() {
        super.initOtherView();
        setBack();
        setTitleText("地址管理");
        mTvAdd = (LinearLayout) findViewById(R.id.add);
        mTvAdd.setOnClickListener(this);
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_address};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {
        TextView name = (TextView) holder.getView(R.id.name);
        TextView phone = (TextView) holder.getView(R.id.phone);
        TextView address = (TextView) holder.getView(R.id.address);
        TextView def = (TextView) holder.getView(R.id.de);
        ImageView edit = (ImageView) holder.getView(R.id.img_edit);
        Address address1 = (Address) item;
        String userName = address1.getName();
        // An empty name shows the placeholder, and a name longer than five characters is cut. A
        // six-character name becomes its first five characters followed by "..".
        if (TextUtils.isEmpty(userName)) {
            userName = "暂无";
        } else if (userName.length() > 5) {
            userName = userName.substring(0, 5) + "..";
        }
        name.setText(userName);
        phone.setText(TextUtils.isEmpty(address1.getPhoneNumber()) ? "暂无" : address1.getPhoneNumber());
        // The displayed address joins province, city, area and street with no separator.
        address.setText(address1.getProvince() + address1.getCity() + address1.getArea() + address1.getAddress());
        if (address1.getIsDefalt().equals("1")) {
            def.setText("[默认地址] ");
        } else {
            def.setText("");
        }
        // Edit mode is signalled by INTENT_ID 1 plus the Address itself as INTENT_NAME. Request
        // code 7103 makes onActivityResult reload the list when the editor returns.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressCenterActivity.this, AddressAddActivity.class);
                intent.putExtra("INTENT_ID", 1);
                intent.putExtra("INTENT_NAME", address1);
                startActivityForResult(intent, 7103);
            }
        });
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In browse mode (FROM_TYPE 0) a row tap does nothing.
                if (FROM_TYPE != 0) {
                    Intent i = new Intent(AddressCenterActivity.this, OrderPlaceActivity.class);
                    i.putExtra("PHONE", address1.getPhoneNumber());
                    i.putExtra("ADDRESS_ID", address1.getAddressId());
                    i.putExtra("NAME", address1.getName());
                    // Unlike the row text, the returned ADDRESS has a space between the area and
                    // the street part.
                    i.putExtra("ADDRESS", address1.getProvince() + address1.getCity() + address1.getArea() + " " + address1.getAddress());
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            }
        });

        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                VibratorUtil.helper(AddressCenterActivity.this, 0);
                showNormalDialog("删除地址", "是否删除该地址？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter position captured at bind time is passed on, so
                        // deleteAddress removes that index from mList before refetching.
                        deleteAddress(address1.getAddressId(), position);
                        dialog.dismiss();
                    }
                });
                // Returns true, so the long press is consumed and no row click follows it.
                return true;
            }
        });
    }

    /**
     * 删除地址
     */
    private void deleteAddress(String id, final int position) {
        // The token is always sent here, unlike loadData, together with the user id and the
        // address id to delete.
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("userId", AppContext.getUserInfo().getUserId());
            jb.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress dialog opened here is closed in both the success and the error callback.
        showProgressDialog("正在删除");
        mHttpClient.postData2("user/delUserAddress.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                // The row is dropped locally first, and loadData then refetches the full list from
                // the server. The server's message is shown whatever errorCode came with the
                // result.
                mList.remove(position);
                showToast(msg);
                loadData();
                cancelProgressDialog();
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Same 100001 handling as in loadData. Any other error just shows the server
                // message.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(AddressCenterActivity.this);
                    dialog.setCallback(new UpdateDialog.Callback() {
                        @Override
                        public void leftCallBack() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void rightCallBack() {
                            Intent intent = new Intent();
                            intent.setClass(self, CodeLoginActivity.class);
                            startActivityForResult(intent, 7001);
                        }
                    });
                    dialog.show();
                } else {
                    showToast(msg);
                }
                cancelProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add:
                Intent intent = new Intent(this, AddressAddActivity.class);
                // INTENT_ID 0 tells AddressAddActivity to create a new address rather than edit
                // one, since edit uses 1.
                intent.putExtra("INTENT_ID", 0);
                startActivityForResult(intent, 7103);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 7103:
                // For 7103 the existing adapter is dropped before reloading, whatever the
                // resultCode, so a cancelled add or edit also triggers a refetch.
                mAdapter = null;
                loadData();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from SysApplication, pairing the addActivity call in setLayoutById.
        SysApplication.getInstance().removeActivity(this);
    }
}
