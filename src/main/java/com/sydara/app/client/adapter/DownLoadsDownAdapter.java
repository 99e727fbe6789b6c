/*
 * Shows downloaded content grouped by course: each array element holds courseName, courseCover,
 * courseId and an "info" array of items, and this adapter writes "isOpen" and "isCheck" flags back
 * into the same objects. getView builds a course header and inflates one child row per info entry,
 * wiring row taps, the audio icon and the checkboxes to the OnclickListener. setSelect switches
 * rows between normal mode and selection mode. The checkbox handlers keep course and item flags
 * consistent, report the whole array through checkClick and redraw, so the JSON is the single
 * source of what each row shows.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydara.app.client.R;
import com.sydara.app.client.util.ImageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适配器
 */

public class DownLoadsDownAdapter extends BaseAdapter {
    private Context context;
    private JSONArray data = new JSONArray();
    /**
     * When true, rows show checkboxes instead of the type and audio icons.
     */
    private boolean isCanSelect = false;
    /**
     * Gates whether getView applies the stored "isOpen" flag; while false, ll_item_all keeps
     * whatever visibility the layout or the recycled view had. A header tap sets it to true.
     */
    private boolean isRefresh = false;
    private OnclickListener onclickListener;

    /**
     * Image loader setup happens here, before getView calls ImageLoader.getInstance() for the
     * course covers.
     */
    public DownLoadsDownAdapter(Context context, JSONArray data, boolean isRefresh) {
        this.isRefresh = isRefresh;
        this.context = context;
        this.data = data;
        ImageUtils.initImageLoader(context);
    }

    public void setSelect(boolean can) {
        this.isCanSelect = can;
        notifyDataSetChanged();
    }

    /**
     * Writes the same isCheck value onto every course and all of its items. Unlike the checkbox
     * handlers, it redraws without calling checkClick.
     */
    public void setSelectAll(boolean can) {
        try {
            for (int i = 0; i < data.length(); i++) {
                data.optJSONObject(i).put("isCheck", can);
                for (int c = 0; c < data.optJSONObject(i).optJSONArray("info").length(); c++) {
                    data.optJSONObject(i).optJSONArray("info").optJSONObject(c).put("isCheck", can);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live array, including the isCheck and isOpen flags this adapter has written into
     * it.
     */
    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data, boolean isRefresh) {
        // An empty input is swapped for a new empty array, so the adapter keeps the caller's array
        // only when it has elements.
        this.data = data.length() == 0 ? new JSONArray() : data;
        this.isRefresh = isRefresh;
        notifyDataSetChanged();
    }

    public void clear() {
        this.data = new JSONArray();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public JSONObject getItem(final int position) {
        return data == null ? null : data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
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
        // Resets the arrow for recycled views; it is changed to up below only when isRefresh is
        // true and the course is open.
        holder.imgType.setImageResource(R.mipmap.ic_down);

        holder.tvCourseName.setText(getItem(position).optString("courseName"));
        ImageLoader.getInstance().displayImage(getItem(position).optString("courseCover"),
                holder.imgCourse,
                ImageUtils.getOpintions(R.mipmap.bg_default));
        // Child rows are rebuilt on every bind; without clearing, a recycled view would keep the
        // previous course's rows and add more.
        holder.llItem.removeAllViews();
        final JSONArray info = getItem(position).optJSONArray("info");
        for (int i = 0; i < info.length(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_downloaded_item, null);
            TextView tvName = (TextView) (view.findViewById(R.id.name));
            CheckBox ck = (CheckBox) view.findViewById(R.id.ck);
            final ImageView img_type = (ImageView) view.findViewById(R.id.img_type);
            final ImageView img_audio = (ImageView) view.findViewById(R.id.img_audio);
            tvName.setText(info.optJSONObject(i).optString("label"));
            // Selection mode shows the item checkbox and hides both icons. Normal mode does the
            // reverse and enables the row for taps.
            if (isCanSelect) {
                ck.setVisibility(View.VISIBLE);
                img_type.setVisibility(View.GONE);
                img_audio.setVisibility(View.GONE);
                view.setClickable(false);
                view.setEnabled(false);
            } else {
                ck.setVisibility(View.GONE);
                img_type.setVisibility(View.VISIBLE);
                img_audio.setVisibility(View.VISIBLE);
                view.setClickable(true);
                view.setEnabled(true);
            }

            if (info.optJSONObject(i).optBoolean("isCheck")) {
                ck.setChecked(true);
            } else {
                ck.setChecked(false);
            }
            // Copies the loop index so each listener reads its own item, looked up again through
            // getItem at tap time.
            final int finalI = i;
            // A row tap reports the item's label, fileSavePath and id together with the course's
            // courseId.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onclickListener != null) {
                        onclickListener.labelClick(getItem(position).optJSONArray("info").optJSONObject(finalI).optString("label"), getItem(position).optJSONArray("info").optJSONObject(finalI).optString("fileSavePath"), getItem(position).optString("courseId"), getItem(position).optJSONArray("info").optJSONObject(finalI).optString("id"));
                    }
                }

            });

            // An audio icon tap reports the same values as a row tap, plus the course name and
            // cover.
            img_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onclickListener != null) {
                        onclickListener.labelAudioClick(getItem(position).optJSONArray("info").optJSONObject(finalI).optString("label"), getItem(position).optJSONArray("info").optJSONObject(finalI).optString("fileSavePath"), getItem(position).optString("courseId"), getItem(position).optJSONArray("info").optJSONObject(finalI).optString("id"), getItem(position).optString("courseName"), getItem(position).optString("courseCover"));
                    }
                }

            });

            // Toggles the item's isCheck flag. Unchecking an item also clears the course flag.
            // Checking one counts the checked items and marks the course checked only when all are
            // checked: with 3 items of which 2 are checked, checking the third gives num 3, which
            // equals length 3. The whole array then goes to checkClick and every row redraws from
            // the JSON.
            ck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (getItem(position).optJSONArray("info").optJSONObject(finalI).optBoolean("isCheck")) {
                            getItem(position).optJSONArray("info").optJSONObject(finalI).put("isCheck", false);
                            if (getItem(position).optBoolean("isCheck")) {
                                getItem(position).put("isCheck", false);
                            }
                        } else {
                            getItem(position).optJSONArray("info").optJSONObject(finalI).put("isCheck", true);
                            int num = 0;
                            for (int i = 0; i < getItem(position).optJSONArray("info").length(); i++) {
                                if (getItem(position).optJSONArray("info").optJSONObject(i).optBoolean("isCheck")) {
                                    num++;
                                }
                            }

                            if (num == getItem(position).optJSONArray("info").length()) {
                                getItem(position).put("isCheck", true);
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (onclickListener != null) {
                        onclickListener.checkClick(data);
                    }
                    notifyDataSetChanged();
                }
            });

            holder.llItem.addView(view);
        }

        // The header listener updates this holder's views at once, before notifyDataSetChanged
        // rebinds the list.
        final ViewHolder finalHolder = holder;
        // Only after a header tap has set isRefresh does each bind restore the course's expanded
        // or collapsed state from "isOpen".
        if (isRefresh) {
            if (getItem(position).optBoolean("isOpen")) {
                holder.llItemAll.setVisibility(View.VISIBLE);
                holder.imgType.setImageResource(R.mipmap.ic_up);
            } else {
                holder.imgType.setImageResource(R.mipmap.ic_down);
                holder.llItemAll.setVisibility(View.GONE);
            }
        }
        // A header tap toggles "isOpen" and updates the views at once. It then sets isRefresh so
        // that later binds, including those of recycled views, apply the stored flag.
        holder.llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (getItem(position).optBoolean("isOpen")) {
                        getItem(position).put("isOpen", false);
                        finalHolder.llItemAll.setVisibility(View.GONE);
                        finalHolder.imgType.setImageResource(R.mipmap.ic_down);
                    } else {
                        getItem(position).put("isOpen", true);
                        finalHolder.llItemAll.setVisibility(View.VISIBLE);
                        finalHolder.imgType.setImageResource(R.mipmap.ic_up);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isRefresh = true;
                notifyDataSetChanged();
            }
        });

        if (isCanSelect) {
            holder.cbCourse.setVisibility(View.VISIBLE);
        } else {
            holder.cbCourse.setVisibility(View.GONE);
        }
        // The course checkbox always mirrors the course's isCheck flag, which the item handlers
        // above keep in step with its items.
        if (getItem(position).optBoolean("isCheck")) {
            holder.cbCourse.setChecked(true);
        } else {
            holder.cbCourse.setChecked(false);
        }

        // Toggles the course flag and copies the new value onto every item of that course, then
        // reports the array through checkClick and redraws.
        holder.cbCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (getItem(position).optBoolean("isCheck")) {
                        finalHolder.cbCourse.setChecked(false);
                        getItem(position).put("isCheck", false);
                        for (int i = 0; i < getItem(position).optJSONArray("info").length(); i++) {
                            getItem(position).optJSONArray("info").optJSONObject(i).put("isCheck", false);
                        }
                    } else {
                        finalHolder.cbCourse.setChecked(true);
                        getItem(position).put("isCheck", true);
                        for (int i = 0; i < getItem(position).optJSONArray("info").length(); i++) {
                            getItem(position).optJSONArray("info").optJSONObject(i).put("isCheck", true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (onclickListener != null) {
                    onclickListener.checkClick(data);
                }
                notifyDataSetChanged();
            }
        });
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

    /**
     * Stores a single listener, replacing any earlier one; a null listener makes every tap update
     * only the JSON and the views.
     */
    public void SetOnclickListener(OnclickListener onclickListener) {
        this.onclickListener = onclickListener;
    }

    /**
     * Callbacks for row taps, audio icon taps and any checkbox change. checkClick receives the
     * whole live array.
     */
    public interface OnclickListener {
        void labelClick(String lableName, String path, String objectId, String serviceObjectId);

        void checkClick(JSONArray data);

        void labelAudioClick(String lableName, String path, String objectId, String serviceObjectId, String courseName, String courseCover);

    }
}
