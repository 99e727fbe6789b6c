/*
 * Loads the reviews for one course, whose id comes from the "INTENT_ID" extra, from
 * course/getAssessList.html and lists them. The response callback parses the data into array and,
 * when it is non-empty, posts GET_DATA to handler. handler then builds a new MyAdapter around that
 * array and attaches it to the list. Each row shows the reviewer's name, avatar, read-only rating
 * and text from the item's JSON fields.
 */
package com.sydara.app.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.view.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationListActivity extends BaseActivity {

    /**
     * Replaced in onCreate by the intent extra before getData sends it as courseId.
     */
    private String CourseId = "";
    private ListView lvData;

    private MyAdapter adapter;
    /**
     * The message getData posts with the loaded array; it selects this handler case.
     */
    private final int GET_DATA = 0;
    /**
     * Starts empty, so length() is 0 when the first response cannot be parsed.
     */
    private JSONArray array = new JSONArray();
    /**
     * Every GET_DATA message replaces the list's adapter with a new one instead of updating the
     * old one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DATA:
                    // Reads the array field, which is the same object posted as msg.obj.
                    adapter = new MyAdapter(self, array);
                    lvData.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    lvData.invalidate();
                    break;
            }

        }
    };

    /**
     * Row views are cached in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        CircleImageView clvHeader;
        TextView tvName;
        RatingBar rbBar;
        TextView tvContent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_list);
        SysApplication.getInstance().addActivity(this);
        CourseId = getIntent().getStringExtra("INTENT_ID");
        initView();
        getData();
    }

    private void initView() {
        setBack();
        setTitleText("课程评价");
        lvData = (ListView) findViewById(R.id.lv_data);
    }

    class MyAdapter extends BaseAdapter {

        Context context;
        JSONArray data = new JSONArray();

        public MyAdapter(Context context, JSONArray data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            // The row count always equals the number of entries in the array given to the
            // constructor.
            return data.length();
        }

        @Override
        public JSONObject getItem(int position) {
            return data == null ? null : data.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Only new rows inflate item_evaluation; recycled rows reuse their holder and are
            // refilled below.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_evaluation, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.name);
                holder.clvHeader = (CircleImageView) convertView.findViewById(R.id.header);
                holder.rbBar = (RatingBar) convertView.findViewById(R.id.rating);
                holder.tvContent = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Indicator mode makes the bar display-only, so users cannot change a shown score.
            holder.rbBar.setIsIndicator(true);
            holder.tvName.setText(getItem(position).optString("userName"));
            AppContext.displayRadiusImage(holder.clvHeader, getItem(position).optString("userHeadImg"));
            // The score is read as text and then parsed, so both 4 and "4" show as four stars.
            holder.rbBar.setRating(Float.parseFloat(getItem(position).optString("allScore")));
            holder.tvContent.setText(getItem(position).optString("assessContent"));

            return convertView;
        }
    }

    private void getData() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("courseId", CourseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("course/getAssessList.html", json, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                try {
                    // On a parse exception the previous array is kept.
                    array = new JSONArray(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty result posts nothing, so the list keeps whatever adapter it had, or
                // none on the first load.
                if (array.length() > 0) {
                    handler.obtainMessage(GET_DATA, array).sendToTarget();
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                // Only 100001 gets a response: a dialog offering exit or login with request code
                // 7001. Other errors are silently dropped.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(self);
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
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        SysApplication.getInstance().removeActivity(this);
    }
}
