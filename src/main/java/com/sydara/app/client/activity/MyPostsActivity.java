/*
 * Lists the user's posts. loadData posts the user token to user/getUserComplain.html and fills
 * mList with Complain items. setItemView binds each item's avatar, nickname, content, date and a
 * grid of image thumbnails. A row is cleared only when pageNo equals mDefaultPage, and load more
 * is switched off after the first non-empty response. The nested GvAdapter draws the thumbnails as
 * square cells sized from the screen width.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Complain;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.util.DpUtil;
import dev.mirror.library.android.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPostsActivity extends BaseRecyclerViewActivity {
    /**
     * Creates the client and list and registers the activity with SysApplication before returning
     * the layout. loadData relies on mHttpClient and mList already existing.
     */
    @Override
    public int setLayoutById() {
        mHttpClient = new AppHttpClient();
        mList = new ArrayList<>();
        SysApplication.getInstance().addActivity(this);
        return R.layout.activity_my_post;
    }

    @Override
    public void initOtherView() {
        super.initOtherView();
        setBack();
        setTitleText("我的帖子");
    }

    @Override
    public void loadData() {
        // The request body holds only the user token.
        JSONObject jb = new JSONObject();
        try {
            jb.put("token", AppContext.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpClient.postData("user/getUserComplain.html", jb, new AppAjaxCallback.onRecevierDataListener<Complain>() {
            @Override
            public void onReceiverData(List<Complain> data, String msg, int errorCode) {
                // A null or empty response clears mList on the default page, rebinds the adapter
                // and ends the refresh and load-more state.
                if (data == null || data.isEmpty()) {
                    // mList is cleared only on the default page, so a refresh replaces the rows
                    // instead of appending to them.
                    if (pageNo == mDefaultPage) {
                        mList.clear();
                    }
                    setAdapter();
                    mRecyclerView.loadMoreComplete();
                    mRecyclerView.refreshComplete();
                } else {
                    if (pageNo == mDefaultPage) {
                        mList.clear();
                    }
                    mList.addAll(data);
                    setAdapter();
                    mRecyclerView.loadMoreComplete();
                    mRecyclerView.refreshComplete();
                    // After a page with data, load more is disabled, so further pages can only
                    // arrive through a refresh.
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
            }

            // The error path rebinds the adapter, which ends the loading view, and ends the
            // refresh and load-more state.
            @Override
            public void onReceiverError(String msg, int errorCode) {
                setAdapter();
                mRecyclerView.loadMoreComplete();
                mRecyclerView.refreshComplete();
                // Only errorCode 100001 opens the dialog. Its left button exits the app and its
                // right button opens CodeLoginActivity with request 7001. Every other error shows
                // the server message as a toast.
                if (errorCode == 100001) {
                    UpdateDialog dialog = AppContext.initDialog(MyPostsActivity.this);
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

            @Override
            public Class<Complain> dataTypeClass() {
                return Complain.class;
            }
        });
    }


    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_posts};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, int position, Object item) {

        CircleImageView header = (CircleImageView) holder.getView(R.id.header);
        TextView name = (TextView) holder.getView(R.id.name);
        GridView gvImage = (GridView) holder.getView(R.id.gv_image);
        TextView content = (TextView) holder.getView(R.id.content);
        TextView time = (TextView) holder.getView(R.id.time);
        Complain complain = (Complain) item;
        // getImages must return a non-null list, because its size is read directly.
        List<String> imgs = complain.getImages();

        if (imgs.size() == 0) {
            gvImage.setVisibility(View.GONE);
        } else {
            ArrayList<String> resultList = new ArrayList<>();
            resultList = (ArrayList<String>) imgs;
            gvImage.setVisibility(View.VISIBLE);
            // A new GvAdapter is built on each bind from this post's image list, so a recycled row
            // never shows another post's thumbnails.
            GvAdapter adapter = new GvAdapter(imgs);
            gvImage.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            gvImage.invalidate();
            // Taps on a thumbnail reach this callback with the cell's position in the grid.
            adapter.setOnClickListener(new GvAdapter.OnClickListener() {
                @Override
                public void Onclick(int position) {

                }
            });
        }


        // The avatar comes from getLegalImg and is loaded through displayHeaderImage.
        AppContext.displayHeaderImage(header, complain.getLegalImg());
        name.setText(complain.getNickName());
        content.setText(complain.getContent());
        time.setText(complain.getCreateDate());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }


    /**
     * Grid adapter over image addresses. It keeps the list it was handed, so the empty list from
     * the field initializer is always replaced by the constructor.
     */
    static class GvAdapter extends BaseAdapter {
        private List<String> data = new ArrayList<>();
        OnClickListener onClickListener;

        public GvAdapter(List<String> data) {
            this.data = data;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int position) {
            // An empty list yields null. Otherwise data.get is used, which throws for a position
            // outside the list.
            return data.size() == 0 ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Cells are inflated with the application context and no parent, and the holder is
                // stored as the view's tag so reused cells skip findViewById.
                convertView = View.inflate(AppContext.getInstance(), R.layout.item_gv, null);
                holder = new ViewHolder();
                holder.imgPost = (ImageView) convertView.findViewById(R.id.img_post);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Each cell is a quarter of the screen width less 56dp, with integer division.
            // Example: a 1080px-wide screen at density 3 gives (1080 - 168) / 4 = 228px. The
            // height is then set equal to the width, which makes the cells square.
            lp.width = (DpUtil.getScreenWidth(AppContext.getInstance()) - DpUtil.dip2px(AppContext.getInstance(), 56)) / 4;
            lp.height = lp.width;

            holder.imgPost.setLayoutParams(lp);
            AppContext.displayRadiusImage(holder.imgPost, getItem(position));
            // A new listener is attached on every getView and captures the current position, so a
            // reused cell reports its new index. Taps are ignored while no listener is set.
            holder.imgPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.Onclick(position);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView imgPost;
        }

        public void setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        interface OnClickListener {
            void Onclick(int position);
        }
    }

}
