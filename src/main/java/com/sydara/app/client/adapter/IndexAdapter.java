/*
 * RecyclerView adapter that shows course bundles (BaoCourse) as home-row cards inflated from
 * item_home1. Each bind resizes the card image from the height and width given at construction,
 * loads the bundle image and name, and sets a click listener. A click opens
 * BaoCourseDetailsActivity2 for that bundle's id. The list is held by reference, so its current
 * size is the item count.
 */
package com.sydara.app.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.BaoCourseDetailsActivity2;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.bean.BaoCourse;

import java.util.List;

public class IndexAdapter extends RecyclerView.Adapter<IndexAdapter.MyHolder> {

    /**
     * 接口回调
     */
    private OnMyFocusAction mOnMyFocusAction;

    private Context mContext;

    private List<BaoCourse> mDatas;

    /**
     * Image height and base width in pixels, applied on every bind.
     */
    private int mH;
    private int mW;

    public OnMyFocusAction getOnMyFocusAction() {
        return mOnMyFocusAction;
    }

    public void setOnMyFocusAction(OnMyFocusAction onMyClickListener) {
        this.mOnMyFocusAction = onMyClickListener;
    }

    /**
     * Focus callback that carries a view and its position; it is held through the setter.
     */
    public static interface OnMyFocusAction {

        public void onMyFocusAction(View view, int p);

    }


    public IndexAdapter(Context context, List<BaoCourse> list,int h,int width) {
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
     * Caches the card's child views from item_home1; this adapter writes only img, title and the
     * content container.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView price;
        private TextView playNum;
        private ImageView img;
        private TextView salePrice;
        private RelativeLayout mRelativeLayout;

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
        final BaoCourse mCourse = mDatas.get(position);

        // Reuses the existing params so the other RelativeLayout rules from the XML, such as
        // margins, are kept before the size is changed.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.img.getLayoutParams();
        lp.height = mH;
        // Width gets 50 extra pixels over the constructor value, so a width of 300 gives a 350px
        // image.
        lp.width = mW+50;
        holder.img.setLayoutParams(lp);
        AppContext.displayImage(holder.img,mCourse.getBundleImg());
        holder.title.setText(mCourse.getBundleName());
        // mCourse is final and captured, so the click opens the bundle bound to this holder, with
        // an empty INTENT_NAME.
        holder.mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(mContext, BaoCourseDetailsActivity2.class);
                intent.putExtra("INTENT_ID",mCourse.getBundleId());
                intent.putExtra("INTENT_NAME","");
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Null parent on inflate, so the root's layout_ attributes have no parent to resolve
        // against.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home1, null);
        MyHolder holder = new MyHolder(view);

        return holder;
    }

    /**
     * Measures the item's left edge against the left that would center it: on a 1080px screen a
     * 300px item centers at 540 - 150 = 390, so a left of 500 gives 110.
     */
    public void moveToMiddle(View clkView) {

        int itemWidth = clkView.getWidth();
        int mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int i = clkView.getLeft() - (mScreenWidth / 2 - itemWidth / 2);
    }

}
