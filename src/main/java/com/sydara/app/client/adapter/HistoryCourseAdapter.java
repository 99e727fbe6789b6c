/*
 * Binds viewing-history entries, each a JSONObject in a JSONArray, into rows for the leanback
 * OpenPresenter list widget. The presenter reports the array length as its count and inflates
 * tv_history_item for every holder. onBindViewHolder chooses the row content from the entry's
 * historyType: 1 is a bundle, and 2 and 3 are courses shown the same way. The same historyType
 * decides which detail screen a click on the row's content view opens. The array is kept by
 * reference, so changes to it show up on the next bind or click.
 */
package com.sydara.app.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.open.androidtvwidget.leanback.mode.OpenPresenter;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.BaoCourseDetailsActivity2;
import com.sydara.app.client.activity.CourseDetailsActivity2;
import com.sydara.app.client.app.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryCourseAdapter extends OpenPresenter {

    /**
     * 接口回调
     */
    private OnMyFocusAction mOnMyFocusAction;

    private Context mContext;

    /**
     * Entries are read by position in both bind and click; each entry needs historyType plus the
     * fields its type displays.
     */
    private JSONArray mDatas;

    private int mH;
    private int mW;

    public OnMyFocusAction getOnMyFocusAction() {
        return mOnMyFocusAction;
    }

    public void setOnMyFocusAction(OnMyFocusAction onMyFocusAction) {
        this.mOnMyFocusAction = onMyFocusAction;
    }

    /**
     * Focus callback that carries the view and its position; it is held through the setter.
     */
    public interface OnMyFocusAction {

        public void onMyFocusAction(View view, int p);

    }


    public HistoryCourseAdapter(Context context, JSONArray list, int h,int w) {
        this.mContext = context;
        this.mDatas = list;
        this.mH = h;
        this.mW = w;
    }

    @Override
    public int getItemCount() {
        return mDatas.length();
    }


    /**
     * Caches the row's child views from tv_history_item: title, intro line, price, study count,
     * image and the clickable content container.
     */
    class MyHolder extends OpenPresenter.ViewHolder {
        ImageView img;
        TextView t;
        TextView intor;
        TextView p;
        TextView c;
        LinearLayout mLinearLayout;
        private RelativeLayout mRelativeLayout;

        public MyHolder(View view) {
            super(view);
            t = (TextView) view.findViewById(R.id.title);
            intor = (TextView) view.findViewById(R.id.intro);
            p = (TextView) view.findViewById(R.id.price);
            c = (TextView) view.findViewById(R.id.count);
            img = (ImageView) view.findViewById(R.id.img);
            mLinearLayout = (LinearLayout) view.findViewById(R.id.tv_history_contentview);
        }

    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        MyHolder holder = (MyHolder) viewHolder;

        JSONObject mCourse = null;
        try {
            mCourse = (JSONObject) mDatas.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // optInt gives 0 when historyType is missing or not numeric, so such entries match none of
        // the three branches; a string "2" still converts to 2 and lands here.
        if (("" + mCourse.optInt("historyType")).equals("2")) {
            holder.t.setText(mCourse.optString("courseName"));
            String teamName = mCourse.optString("termName");
            // An empty termName hides the intro with INVISIBLE, which keeps its space in the row;
            // otherwise termName "Basics" with lessonCount 12 reads "Basics  (共12节)".
            if (TextUtils.isEmpty(teamName)) {
                holder.intor.setVisibility(View.INVISIBLE);
            } else {
                holder.intor.setVisibility(View.VISIBLE);
                holder.intor.setText(teamName + "  (共" + mCourse.optString("lessonCount") + "节)");
            }
            // Empty or exactly "0" shows 免费 and anything else gets the ￥ prefix, so "9.9" gives
            // "￥9.9"; "0.00" gives "￥0.00" because the test is a string match.
            holder.p.setText((TextUtils.isEmpty(mCourse.optString("salePrice")) || mCourse.optString("salePrice").equals("0")) ? "免费" : "￥" + mCourse.optString("salePrice"));
            holder.c.setText(mCourse.optString("studyCount") + "人学习");
            AppContext.displayImage(holder.img, mCourse.optString("img"));
        } else if (("" + mCourse.optInt("historyType")).equals("1")) {
            //bundle
            AppContext.displayImage(mContext, holder.img, mCourse.optString("bundleImg"));
            // Bundle rows show only the image and bundleName; the other three texts are blanked so
            // a reused holder shows no course data.
            holder.t.setText(mCourse.optString("bundleName"));
            holder.intor.setText("");
            holder.p.setText("");
            holder.c.setText("");
        } else if (("" + mCourse.optInt("historyType")).equals("3")) {
            holder.t.setText(mCourse.optString("courseName"));
            String teamName = mCourse.optString("termName");
            if (TextUtils.isEmpty(teamName)) {
                holder.intor.setVisibility(View.INVISIBLE);
            } else {
                holder.intor.setVisibility(View.VISIBLE);
                holder.intor.setText(teamName + "  (共" + mCourse.optString("lessonCount") + "节)");
            }
            holder.p.setText((TextUtils.isEmpty(mCourse.optString("salePrice")) || mCourse.optString("salePrice").equals("0")) ? "免费" : "￥" + mCourse.optString("salePrice"));
            holder.c.setText(mCourse.optString("studyCount") + "人学习");
            AppContext.displayImage(holder.img, mCourse.optString("img"));
        }
        // The listener captures position and re-reads the entry on click, so it uses whatever the
        // array holds at that index at click time; any exception is printed and nothing opens.
        holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject clickCourse = (JSONObject) mDatas.get(position);
                    // Bundles open BaoCourseDetailsActivity2 by bundleId with an empty name, types
                    // 2 and 3 open CourseDetailsActivity2 with courseId and courseName, and any
                    // other value opens nothing.
                    switch (clickCourse.optInt("historyType")) {
                        case 1:
                            //bundle
                            Intent intent = new Intent(mContext, BaoCourseDetailsActivity2.class);
                            intent.putExtra("INTENT_ID", clickCourse.optString("bundleId"));
                            intent.putExtra("INTENT_NAME", "");
                            mContext.startActivity(intent);
                            break;
                        case 2:
                            Intent intentcc = new Intent(mContext, CourseDetailsActivity2.class);
                            intentcc.putExtra("INTENT_ID", clickCourse.optString("courseId"));
                            intentcc.putExtra("INTENT_NAME", clickCourse.optString("courseName"));
                            mContext.startActivity(intentcc);
                            break;
                        case 3:
                            Intent intentc = new Intent(mContext, CourseDetailsActivity2.class);
                            intentc.putExtra("INTENT_ID", clickCourse.optString("courseId"));
                            intentc.putExtra("INTENT_NAME", clickCourse.optString("courseName"));
                            mContext.startActivity(intentc);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so layout_ attributes on the item's root have no parent to
        // resolve against.
        View view = LayoutInflater.from(mContext).inflate(R.layout.tv_history_item, null);
        MyHolder holder = new MyHolder(view);

        return holder;
    }


    /**
     * Measures the item's left edge against the left that would center it: on a 1920px screen a
     * 400px item centers at 960 - 200 = 760, so a left of 1000 gives 240.
     */
    public void moveToMiddle(View clkView) {

        int itemWidth = clkView.getWidth();
        int mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int i = clkView.getLeft() - (mScreenWidth / 2 - itemWidth / 2);
    }

}
