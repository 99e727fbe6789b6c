/*
 * Binds a list of Course objects to RecyclerView cards built from the item_home layout.
 * onCreateViewHolder inflates a card and caches its views in MyHolder. onBindViewHolder writes one
 * course's name, price, learner count and image into those views, then sets a click listener that
 * starts CourseDetailsActivity2 with the course id and name. The list is held by reference and
 * must not be null.
 */
package com.sydara.app.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.CourseDetailsActivity2;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.bean.Course;

import java.util.List;

/**
 * Recommended courses (the other courses of the bundle); a tap opens the course.
 */
public class TuiJianAdapter extends RecyclerView.Adapter<TuiJianAdapter.MyHolder> {

    private Context mContext;
    private List<Course> mDatas;

    public TuiJianAdapter(Context context, List<Course> list) {
        this.mContext = context;
        this.mDatas = list;
    }

    @Override
    public int getItemCount() {
        // Precondition: the list passed to the constructor is non-null, as size() is called on it
        // directly.
        return mDatas.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView title;
        private TextView price;
        private TextView playNum;

        public MyHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            price = (TextView) view.findViewById(R.id.price);
            // The count view shows the number of learners, not plays.
            playNum = (TextView) view.findViewById(R.id.count);
            img = (ImageView) view.findViewById(R.id.img);
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final Course course = mDatas.get(position);
        String p = course.getSalePrice();
        holder.title.setText(course.getCourseName());
        // An empty price or exactly "0" reads 免费 (free); any other text gets a ¥ prefix, so "12.5"
        // shows ¥12.5.
        holder.price.setText(TextUtils.isEmpty(p) || p.equals("0") ? "免费" : "¥" + p);
        // Study count followed by 人学习 (people studying), so 30 shows "30人学习".
        holder.playNum.setText(course.getStudyCount() + "人学习");
        AppContext.displayImage(holder.img, course.getImg());
        // course is final, so the listener keeps the course bound here; each bind replaces the
        // previous listener on a recycled card.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CourseDetailsActivity2.class);
                // The course id and name are passed under the keys INTENT_ID and INTENT_NAME.
                intent.putExtra("INTENT_ID", course.getCourseId());
                intent.putExtra("INTENT_NAME", course.getCourseName());
                mContext.startActivity(intent);
            }
        });
    }
}
