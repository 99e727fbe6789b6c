/*
 * Lists the logged-in user's scheduled courses in a pull-to-refresh recycler view, each row
 * showing a progress ring and opening the schedule details. setLayoutById prepares the list, the
 * HTTP client and the padding before the views exist. loadData posts the token and user id and
 * fills mList, or else shows an empty state whose button switches MainTabActivity to tab 0. A long
 * press confirms and deletes a course, then reloads. onResume reloads unless a course detail was
 * just opened. A local "Refresh" broadcast scrolls to the top and triggers a reload. Error code
 * 100001 in either request offers exit or re-login.
 */
package com.sydara.app.client.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.ClassScheduleDetailsActivity;
import com.sydara.app.client.activity.CodeLoginActivity;
import com.sydara.app.client.activity.MainTabActivity;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.util.DpUtil;
import dev.mirror.library.android.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseFragment extends BaseRecyclerViewFragment {
    /**
     * Padding for the empty-state button, 4 dp converted to pixels once in setLayoutById.
     */
    private int mPadding;
    /**
     * Cleared when a course detail is opened, so the next resume skips reloading; set back to
     * true after that resume.
     */
    private boolean isRefresh = true;
    private BroadcastReceiver mRefreshReceiver;

    @Override
    public int setLayoutById() {
        // mList and mHttpClient are created here, ahead of initView and of any loadData call from
        // onResume.
        mPadding = DpUtil.dip2px(getActivity(), 4);
        mList = new ArrayList<>();
        mHttpClient = new AppHttpClient();
        return R.layout.fragment_course;
    }

    @Override
    public void initView(View mContainer) {
        super.initView(mContainer);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Refresh");
        // Any local "Refresh" broadcast scrolls to the top and starts a pull-to-refresh. The
        // receiver is unregistered in onDestroyView.
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mRecyclerView.smoothScrollToPosition(0);
                mRecyclerView.setLoading();
            }
        };
        localBroadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // The null check and reset make a second call harmless and stop the receiver from
        // outliving the view whose recycler it touches.
        if (mRefreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
            mRefreshReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void loadData() {
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            // AppContext.getUserInfo() is dereferenced here, so this method relies on a logged-in
            // user. onResume only calls it when isUserLogin is not -1.
            jb.put("userId", AppContext.getUserInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("course/getUserCourseSchedule.html", jb, new AppAjaxCallback.onRecevierDataListener<Course>() {
            @Override
            public void onReceiverData(List<Course> data, String msg, int errorCode) {
                // A null result shows the empty-state button, which switches to tab 0. mList is
                // not cleared here, but onResume clears it before calling this method.
                if (data == null) {
                    ((ImageView) mImgEmpty).setImageResource(R.mipmap.ic_gz_no_data2);
                    mTvEmptyData.setText("立即报名上课");
                    mTvEmptyData.setPadding(mPadding, mPadding, mPadding, mPadding);
                    mTvEmptyData.setBackgroundResource(R.drawable.bg_btn_blue_s);
                    mTvEmptyData.setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_blue));
                    mTvEmptyData.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainTabActivity) getActivity()).setCurrentTab(0);
                        }
                    });
                    setAdapter();
                } else if (data.isEmpty()) {
                    if (mList != null) {
                        mList.clear();
                    }
                    ((ImageView) mImgEmpty).setImageResource(R.mipmap.ic_gz_no_data2);
                    mTvEmptyData.setText("立即报名上课");
                    mTvEmptyData.setPadding(mPadding, mPadding, mPadding, mPadding);
                    mTvEmptyData.setBackgroundResource(R.drawable.bg_btn_blue_s);
                    mTvEmptyData.setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_blue));
                    mTvEmptyData.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainTabActivity) getActivity()).setCurrentTab(0);
                        }
                    });
                    setAdapter();
                } else {
                    // Only a reload of the first page replaces the list; any other page number
                    // appends.
                    if (pageNo == mDefaultPage) {
                        mList.clear();
                    }
                    mList.addAll(data);
                    setAdapter();
                    mRecyclerView.setPullRefreshEnabled(true);
                    // Load-more is turned off, so each response is treated as the whole schedule
                    // and only pull-to-refresh fetches again.
                    mRecyclerView.setLoadingMoreEnabled(false);
                    mRecyclerView.refreshComplete();
                }
            }

            @Override
            public void onReceiverError(String msg, int errorCode) {
                // Code 100001 opens the re-login dialog. The left button exits the app through
                // SysApplication, and the right button starts CodeLoginActivity with request code
                // 7001.
                if (errorCode == 100001) {
                    //需要重新登录
                    final UpdateDialog dialog = AppContext.initDialog(self);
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
                // setAdapter runs for every error code, so the list or empty view is redrawn even
                // when no dialog is shown.
                setAdapter();
            }

            @Override
            public Class<Course> dataTypeClass() {
                return Course.class;
            }
        });
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_lession};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {

        final ImageView img = (ImageView) holder.getView(R.id.img);
        TextView title = (TextView) holder.getView(R.id.title);
        TextView time = (TextView) holder.getView(R.id.time);
        TextView isStudy = (TextView) holder.getView(R.id.is_study);
        TextView tvProgress = (TextView) holder.getView(R.id.tv_progress);
        RoundProgressBar progressBar = (RoundProgressBar) holder.getView(R.id.roundProgressBar01_id);
        final Course course = (Course) item;

        AppContext.displayImage(img, course.getImg());

        // The progress string is parsed as a double and truncated for display. For example, "37.8"
        // shows "37%" and sets the ring to 37. Any value at or below 0 gets the not-studied label.
        double progress = Double.parseDouble(course.getProgress());

        tvProgress.setText(((int) progress) + "%");
        progressBar.setProgress((int) progress);

        if (progress <= 0) {
            isStudy.setText("未学习");
        } else {
            isStudy.setText("已学习");
        }

        title.setText(course.getCourseName());
        time.setText(course.getCourseBelong());

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ClassScheduleDetailsActivity.class);
                intent.putExtra("INTENT_ID", course.getCourseId());
                // Cleared before the activity starts, so the onResume that runs on return skips
                // the reload and keeps the scroll position.
                isRefresh = false;
                startActivity(intent);
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog is not cancelable, so it closes only through one of its two buttons.
                // The left button deletes and the right button only dismisses.
                final UpdateDialog dialog = new UpdateDialog(self, R.style.common_dialog, "温馨提示", "删除课程后，您将无法继续学习课程，若要重新学习，需要重新购买，是否确定删除?", "狠心删除", "再考虑下");
                dialog.setCancelable(false);
                dialog.setCallback(new UpdateDialog.Callback() {
                    @Override
                    public void leftCallBack() {
                        deleteCourse(course.getCourseId());
                        dialog.dismiss();
                    }

                    @Override
                    public void rightCallBack() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the row's normal click does not also
                // fire.
                return true;
            }
        });
    }

    private void deleteCourse(String courseId) {
        // Creates the client if none exists yet, so deleting does not depend on setLayoutById
        // having run on this instance.
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
            jb.put("courseId", courseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData2("course/delCourseSchedule.html", jb, new AppAjaxCallback.onResultListener() {
            @Override
            public void onResult(String data, String msg, int errorCode) {
                // On success the server message is toasted, and loadData fetches the schedule
                // again to drop the deleted row.
                showToast(msg);
                loadData();
            }

            @Override
            public void onError(String msg, int errorCode) {
                cancelProgressDialog();
                // The progress dialog is cancelled before either error path. Code 100001 opens the
                // same re-login dialog as loadData; any other code only toasts the message.
                if (errorCode == 100001) {
                    //需要重新登录
                    final UpdateDialog dialog = AppContext.initDialog(self);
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
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared before reloading, so the null-data branch of loadData starts from an
        // empty list. When logged out, setAdapter alone redraws the now empty list.
        if (isRefresh) {
            if (mList != null) {
                mList.clear();
            }
            if (AppContext.isUserLogin != -1) {
                loadData();
            } else {
                setAdapter();
            }
        }
        // Set back unconditionally, so only the single resume right after a row click is skipped.
        isRefresh = true;
    }
}
