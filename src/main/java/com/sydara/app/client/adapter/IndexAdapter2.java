/*
 * RecyclerView adapter that shows courses as item_home cards; clicking a card's content view opens
 * ClassScheduleDetailsActivity2. Binding fills in the course name, sale price, study count and a
 * struck-through list price. It also sizes the image from the constructor's height and width plus
 * 50, then loads the image or clears it. Both price texts follow one rule: "0" reads 免费, and other
 * values get a ¥ prefix.
 */
package com.sydara.app.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.ClassScheduleDetailsActivity2;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.bean.Course;

import java.util.List;

/**
 * Turns off lint's minimum-API warnings for the whole class.
 */
@SuppressLint("NewApi")
public class IndexAdapter2 extends RecyclerView.Adapter<IndexAdapter2.MyHolder> {

    /**
     * 接口回调
     */
    public MyClickListener mMyClickListener;

    private Context mContext;
    private List<Course> mDatas;
    private int mH;
    private int mW;

    public MyClickListener getMyClickListener() {
        return mMyClickListener;
    }

    public void setMyClickListener(MyClickListener onMyClickListener) {
        this.mMyClickListener = onMyClickListener;
    }

    /**
     * Click callback that carries the view and its position, held in the public field.
     */
    public static interface MyClickListener {

        public void OnMyClickListener(View view, int position);

    }


    public IndexAdapter2(Context context, List<Course> list, int h,int width) {
        this.mContext = context;
        this.mDatas = list;
        this.mH = h;
        this.mW = width;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Static, so holders keep no reference to the adapter; the views come from item_home.
     */
    static class MyHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView title;
        private TextView price;
        private TextView playNum;
        private RelativeLayout mRelativeLayout;
        private TextView salePrice;

        public MyHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            price = (TextView) view.findViewById(R.id.price);
            playNum = (TextView) view.findViewById(R.id.count);
            img = (ImageView) view.findViewById(R.id.img);
            salePrice = (TextView) view.findViewById(R.id.sale_price);
            mRelativeLayout = (RelativeLayout) view.findViewById(R.id.content_view);
        }

    }

    /**
     * Adds nothing beyond the default recycling behaviour.
     */
    @Override
    public void onViewRecycled(MyHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final MyHolder viewHolder, final int position) {
        MyHolder holder = viewHolder;
        final Course mCourse = mDatas.get(position);

        // salePrice drives the main price: empty or "0" gives 免费, otherwise "12" becomes "¥12".
        String p = mCourse.getSalePrice();

        holder.title.setText(mCourse.getCourseName());
        holder.price.setText(TextUtils.isEmpty(p) || p.equals("0") ? "免费" : "¥" + p);
        holder.playNum.setText(mCourse.getStudyCount() + "人学习");
        // price is the struck-through list price: a non-empty value shows 免费 only when it is
        // exactly "0", and an empty value also shows 免费.
        if (!TextUtils.isEmpty(mCourse.getPrice())) {
            holder.salePrice.setText(mCourse.getPrice().equals("0") ? "免费" : "¥" + mCourse.getPrice());
            // The strike-through flag is added to the existing paint flags, so flags such as
            // anti-aliasing are kept.
            holder.salePrice.getPaint().setFlags(holder.salePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.salePrice.setText("免费");
            holder.salePrice.getPaint().setFlags(holder.salePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // Size is set on every bind from the constructor values, with 50px added to the width: 240
        // tall and 320 wide give a 240x370 image.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.img.getLayoutParams();
        lp.height = mH;
        lp.width = mW + 50;
        holder.img.setLayoutParams(lp);
        // With no image URL nothing is loaded and the previous row's picture is cleared.
        if (!TextUtils.isEmpty(mCourse.getImg())) {
            AppContext.displayImage(holder.img, mCourse.getImg());
        } else {
            holder.img.setImageDrawable(null);
        }
        // The captured course opens ClassScheduleDetailsActivity2 with its id and name.
        holder.mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ClassScheduleDetailsActivity2.class);
                intent.putExtra("INTENT_ID", mCourse.getCourseId());
                intent.putExtra("INTENT_NAME", mCourse.getCourseName());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Null parent on inflate, so the root's layout_ attributes have no parent to resolve
        // against.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home, null);

        MyHolder holder = new MyHolder(view);

        return holder;
    }

}
