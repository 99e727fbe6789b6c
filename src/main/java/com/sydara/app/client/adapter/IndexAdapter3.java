/*
 * RecyclerView adapter that shows courses as item_home cards; clicking a card's content view opens
 * CourseDetailsActivity2. Binding fills in the course name, sale price, study count and a
 * struck-through list price. It also sizes the image from the constructor's height and width plus
 * 50, then loads the image or clears it. The list is held by reference, so its current size is the
 * item count.
 */
package com.sydara.app.client.adapter;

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
import com.sydara.app.client.activity.CourseDetailsActivity2;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.bean.Course;

import java.util.List;

public class IndexAdapter3 extends RecyclerView.Adapter<IndexAdapter3.MyHolder> {

    private Context mContext;
    private List<Course> mDatas;
    private int mH;
    private int mW;

    public IndexAdapter3(Context context, List<Course> list, int h, int width) {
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
     * Inner, non-static holder, so each one keeps an implicit reference to the adapter; the views
     * come from item_home.
     */
    class MyHolder extends RecyclerView.ViewHolder {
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

    @Override
    public void onBindViewHolder(final MyHolder viewHolder, final int position) {
        MyHolder holder = viewHolder;
        final Course mCourse = mDatas.get(position);

        // Main price: empty or "0" shows 免费, otherwise "25" shows "¥25".
        String p = mCourse.getSalePrice();

        holder.title.setText(mCourse.getCourseName());
        holder.price.setText(TextUtils.isEmpty(p) || p.equals("0") ? "免费" : "¥" + p);
        holder.playNum.setText(mCourse.getStudyCount() + "人学习");
        // The struck list price shows 免费 when it is empty or exactly "0", and otherwise shows the
        // ¥ prefix.
        if (!TextUtils.isEmpty(mCourse.getPrice())) {
            holder.salePrice.setText(mCourse.getPrice().equals("0") ? "免费" : "¥" + mCourse.getPrice());
            // Adds the strikethrough bit while keeping the existing paint flags.
            holder.salePrice.getPaint().setFlags(holder.salePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.salePrice.setText("免费");
            holder.salePrice.getPaint().setFlags(holder.salePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // Image size is reset on every bind, with the width padded by 50px, so 200 tall and 300
        // wide give 200x350.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.img.getLayoutParams();
        lp.height = mH;
        lp.width = mW + 50;
        holder.img.setLayoutParams(lp);
        // An empty URL skips loading and clears any old image in a recycled view.
        if (!TextUtils.isEmpty(mCourse.getImg())) {
            AppContext.displayImage(holder.img, mCourse.getImg());
        } else {
            holder.img.setImageDrawable(null);
        }
        // Opens CourseDetailsActivity2 for the course captured at bind time, passing its id and
        // name.
        holder.mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CourseDetailsActivity2.class);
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
