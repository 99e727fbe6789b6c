/*
 * Shows downloads in progress grouped by course, with every course always expanded and no
 * checkboxes. Each info item holds a DownloadState object under "state", an int "progress", a
 * "label" and a "url". getView maps each state to a status text and a play or pause icon and sets
 * the progress bar. A tap on the status icon hands the item's url, name, course fields, current
 * state and index to stateOnClick. The adapter changes no data itself and redraws only when
 * setData is called.
 */
package com.sydara.app.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydara.app.client.R;
import com.sydara.app.client.util.ImageUtils;

import dev.mirror.library.android.util.download.DownloadState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载中的适配器
 */

public class DownLoadsLoadingAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data = new JSONArray();
    private boolean isRefresh = false;
    private OnClickListener onClickListener;



    /**
     * Image loader setup happens here, before getView calls ImageLoader.getInstance() for the
     * course covers.
     */
    public DownLoadsLoadingAdapter(Context context, JSONArray data, boolean isRefresh) {
        this.context = context;
        this.data = data;
        this.isRefresh =isRefresh;
        ImageUtils.initImageLoader(context);
    }

    /**
     * Replaces the array and redraws. Progress and state only show new values after this is called
     * with updated data.
     */
    public void setData(JSONArray data, boolean isRefresh) {
        this.data = data;
        this.isRefresh =isRefresh;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_downloads, null);
            holder = new ViewHolder();
            holder.llAll = (LinearLayout) convertView.findViewById(R.id.ll_all);
            holder.llItemAll = (LinearLayout) convertView.findViewById(R.id.ll_item_all);
            holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.tvCourseName = (TextView) convertView.findViewById(R.id.tv_course_name);
            holder.imgCourse = (ImageView) convertView.findViewById(R.id.img_course);
            holder.imgType = (ImageView) convertView.findViewById(R.id.img_type);
            holder.cbCourse = (CheckBox) convertView.findViewById(R.id.cb_course);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The course checkbox is hidden and the item area forced visible on every bind, since
        // recycled views could carry either state.
        holder.cbCourse.setVisibility(View.GONE);

        holder.tvCourseName.setText(getItem(position).optString("courseName"));
        ImageLoader.getInstance().displayImage(getItem(position).optString("courseCover"),
                holder.imgCourse,
                ImageUtils.getOpintions(R.mipmap.bg_default));
        // Child rows are rebuilt on every bind so a recycled view does not keep the previous
        // course's rows.
        holder.llItem.removeAllViews();
        holder.llItemAll.setVisibility(View.VISIBLE);
        final JSONArray info = getItem(position).optJSONArray("info");
        for (int i = 0; i < info.length(); i++) {
            final int finalI = i;
            View v = LayoutInflater.from(context).inflate(R.layout.item_downloads_loading, null);
            TextView tvName = (TextView) (v.findViewById(R.id.tv_name));
            final TextView tvStatus = (TextView) (v.findViewById(R.id.tv_status));
            final ImageView imgStatus = (ImageView) v.findViewById(R.id.img_status);
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.normal_sharp);
            imgStatus.setPadding(padding, padding, padding, padding);
            ProgressBar pbStatus = (ProgressBar) v.findViewById(R.id.pb_status);

            // The "state" value is cast straight to DownloadState, so the info objects must have
            // been filled with the enum instance itself, not its name as text.
            DownloadState downloadState = (DownloadState) info.optJSONObject(i).opt("state");
            String status = "";
            int imgId = 0;
            // WAITING shows a fixed label with the pause icon. STARTED and any other state show
            // the progress as a percentage, for example progress 42 gives "42%", with the pause
            // icon. ERROR, STOPPED and FINISHED show fixed labels with the play icon.
            switch (downloadState) {
                case WAITING:
                    status = "等待中";
                    imgId = R.mipmap.ic_video_pause_g;
                    break;
                case STARTED:
                    status = info.optJSONObject(i).optInt("progress") + "%";
                    imgId = R.mipmap.ic_video_pause_g;
                    break;
                case ERROR:
                    status = "下载错误";
                    imgId = R.mipmap.ic_video_play_g;
                    break;
                case STOPPED:
                    status = "下载停止";
                    imgId = R.mipmap.ic_video_play_g;
                    break;
                case FINISHED:
                    status = "下载完成";
                    imgId = R.mipmap.ic_video_play_g;
                    break;
                default:
                    status = info.optJSONObject(i).optInt("progress") + "%";
                    imgId = R.mipmap.ic_video_pause_g;
                    break;
            }

            tvStatus.setText(status);
            imgStatus.setImageResource(imgId);
            tvName.setText(info.optJSONObject(i).optString("label"));
            // optInt returns 0 when "progress" is missing, so such an item shows an empty bar.
            pbStatus.setProgress(info.optJSONObject(i).optInt("progress"));
            // Values are read again through getItem when the icon is tapped, so the listener gets
            // the data as it stands at tap time.
            imgStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        String url = getItem(position).optJSONArray("info").optJSONObject(finalI).optString("url");
                        String name = getItem(position).optJSONArray("info").optJSONObject(finalI).optString("label");
                        String courseName = getItem(position).optString("courseName");
                        String courseId = getItem(position).optString("courseId");
                        String courseImg = getItem(position).optString("courseCover");
                        DownloadState state = (DownloadState) getItem(position).optJSONArray("info").optJSONObject(finalI).opt("state");

                        onClickListener.stateOnClick(url, name, courseId, courseName, courseImg, state, finalI);
                    }
                }
            });
            holder.llItem.addView(v);
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout llAll;
        LinearLayout llItemAll;
        LinearLayout llItem;

        TextView tvCourseName;
        ImageView imgCourse;
        ImageView imgType;
        CheckBox cbCourse;

    }


    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        /**
         * i is the item's index within its course's info array, not a position across the whole
         * list.
         */
        void stateOnClick(String url, String name, String courseId, String courseName, String courseImg, DownloadState state, int i);
    }

}
