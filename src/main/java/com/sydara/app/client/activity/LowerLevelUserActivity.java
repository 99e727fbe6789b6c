/*
 * Paged list of users linked to the current user by referral, with two tabs: direct (selectType 1)
 * and indirect (selectType 2). The base recycler activity calls setLayoutById first, which sets up
 * the client, list and page, and then initOtherView, which wires the tabs. loadData posts the user
 * id, token, tab type and page number, fills mList with the returned JSON objects and calls
 * setAdapter. setItemView then binds each object to a row. Switching tabs resets paging state and
 * reloads from the default page.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.view.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LowerLevelUserActivity extends BaseRecyclerViewActivity {

    private LayoutInflater mInflater;
    private TextView tvLeft,tvLeftLine,tvRight,tvRightLine;
    /**
     * Sent as refferalType: 1 for the left (direct) tab, 2 for the right (indirect) tab. It starts
     * at 1, so the first load fetches direct referrals.
     */
    private int selectType=1;

    @Override
    public int setLayoutById() {
        // This runs before the layout is set, so mList and pageNo are ready before any load.
        mHttpClient = new AppHttpClient();
        mList = new ArrayList<>();
        mInflater = LayoutInflater.from(self);
        SysApplication.getInstance().addActivity(self);
        pageNo = mDefaultPage;
        return R.layout.activity_lower_level;
    }

    private void initView(){
        LinearLayout llLeft = (LinearLayout) findViewById(R.id.ll_left);
        LinearLayout llRight = (LinearLayout) findViewById(R.id.ll_right);
        tvLeft =(TextView) findViewById(R.id.tv_left);
        tvLeftLine= (TextView) findViewById(R.id.tv_left_line);
        tvRight=(TextView) findViewById(R.id.tv_right);
        tvRightLine=(TextView)findViewById(R.id.tv_right_line);
        tvLeft.setText("直接分享");
        tvRight.setText("间接分享");

        mRecyclerView.setLoadingMoreEnabled(true);

        // The two tab listeners mirror each other. Each recolors both labels and underlines, sets
        // selectType, returns pageNo to the default page and clears the recycler's no-more flag
        // and previous total. Without that reset, load-more would stay stopped after the other tab
        // reached its last page.
        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvLeft.setTextColor(getResources().getColor(R.color.bg_blue));
                tvLeftLine.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                tvRight.setTextColor(getResources().getColor(R.color.tv_3));
                tvRightLine.setBackgroundColor(getResources().getColor(R.color.white));
                selectType=1;
                pageNo = mDefaultPage;
                mRecyclerView.setIsnomore(false);
                mRecyclerView.setPreviousTotal(0);
                loadData();
            }
        });

        llRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvLeft.setTextColor(getResources().getColor(R.color.tv_3));
                tvLeftLine.setBackgroundColor(getResources().getColor(R.color.white));
                tvRight.setTextColor(getResources().getColor(R.color.bg_blue));
                tvRightLine.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                selectType=2;
                pageNo = mDefaultPage;
                mRecyclerView.setIsnomore(false);
                mRecyclerView.setPreviousTotal(0);
                loadData();
            }
        });
    }

    @Override
    public void loadData() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", AppContext.getUserInfo().getUserId());
            jsonObject.put("token", AppContext.getUserToken());
            jsonObject.put("refferalType", String.valueOf(selectType));
            jsonObject.put("pageNumber", String.valueOf(pageNo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("user/getUserRefferalPage.html", jsonObject, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String str, String msg, int errorCode) {
                try {
                    // The reply body must be a JSON array of user objects. The list is cleared
                    // only on the default page, so later pages append to what is already shown.
                    JSONArray data = new JSONArray(str);
                    if (pageNo == mDefaultPage) {
                        mList.clear();
                    }
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.optJSONObject(i);
                        mList.add(jsonObject);
                    }
                    setAdapter();

                    mRecyclerView.setLoadingMoreEnabled(true);
                    mRecyclerView.setPullRefreshEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String msg, int errorCode) {
                // For error code 100001, a dialog offers to exit the whole app (left button) or to
                // open CodeLoginActivity with request code 7001 (right button).
                if (errorCode == 100001) {
                    UpdateDialog dialog=AppContext.initDialog(self);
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
                // setAdapter also runs on error, so the list is redrawn with whatever mList
                // already holds.
                setAdapter();
            }
        });
    }

    @Override
    public void initOtherView() {
        super.initOtherView();
        setBack();
        setTitleText("分销中心");
        initView();
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_lower_level_user};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, final Object item) {
        CircleImageView imgHeader = (CircleImageView) holder.getView(R.id.img_header);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvPhone = (TextView) holder.getView(R.id.tv_phone);
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        TextView tvPpNum = (TextView) holder.getView(R.id.tv_people_num);
        // Each item is a JSONObject placed in mList by loadData. optString returns an empty string
        // for a missing key, so missing fields show as blank text.
        JSONObject json = (JSONObject) item;
        AppContext.displayHeaderImage(imgHeader, json.optString("legalUrl"));
        tvName.setText(json.optString("nickName"));
        tvPhone.setText(json.optString("phoneNumber"));
        tvTime.setText(json.optString("createDate"));
        String num= json.optString("referralCount");
        // A blank or whitespace-only referralCount shows as zero. For example, "3" gives "推荐3人",
        // and "" gives "推荐0人".
        if(num!=null&&!num.equals("")&&!num.trim().equals("")){
            tvPpNum.setText("推荐"+json.optString("referralCount")+"人");
        }else{
            tvPpNum.setText("推荐0人");
        }
    }
}
