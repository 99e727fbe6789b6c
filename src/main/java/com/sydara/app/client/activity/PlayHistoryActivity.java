/*
 * Shows the locally stored play history as a list of courses and lets the user select entries and
 * delete them. The history is a JSON string kept through SharePreferencesUtil: loadData parses it
 * into mList, and mIsSelected keeps one checked flag per list position. The right icon toggles
 * edit mode, and leaving edit mode removes the checked courses and writes the rest back, or clears
 * the store and finishes when none remain. The activity joins two SysApplication lists on start
 * and leaves both in onDestroy.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.util.SharePreferencesUtil;

import dev.mirror.library.android.Holder.DevRecyclerViewHolder;
import dev.mirror.library.android.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayHistoryActivity extends BaseRecyclerViewActivity<Course> {

    /**
     * isEdit controls the checkboxes and the button bar; isSelectAll tracks the select button's
     * toggle and is reset when edit mode ends.
     */
    private boolean isEdit = false;
    private boolean isSelectAll = false;

    //判断是否被选择
    private HashMap<Integer, Boolean> mIsSelected;

    private Button mBtnDelete, mBtnSelect;
    private LinearLayout mViewButton;

    @Override
    public int setLayoutById() {
        // mList is created here so loadData can fill it.
        mList = new ArrayList<>();
        // Added to both SysApplication lists; onDestroy removes it from the same two, so these
        // calls must stay matched.
        SysApplication.getInstance().addActivity(this);
        SysApplication.getInstance().addStutyCardActivity(this);
        return R.layout.activity_play_history;
    }

    @Override
    public void loadData() {
        String keys = SharePreferencesUtil.getPlayHistory(getApplicationContext());
        // Every empty outcome (no stored string, a null parse result or an empty list) still calls
        // setAdapter and leaves mIsSelected null.
        if (TextUtils.isEmpty(keys)) {
            setAdapter();
        } else {
            List<Course> lists = JsonUtils.parseList(keys, Course.class);
            if (lists == null) {
                setAdapter();
            } else {
                if (lists.isEmpty()) {
                    setAdapter();
                } else {
                    mList.addAll(lists);
                    // Keys are positions 0 to size-1, all unchecked, so every row has a flag to
                    // unbox in setItemView.
                    mIsSelected = new HashMap<Integer, Boolean>();
                    for (int i = 0; i < mList.size(); i++) {
                        mIsSelected.put(i, false);
                    }
                    setAdapter();
                    // The whole history is already in memory, so paging and pull-to-refresh are
                    // turned off.
                    mRecyclerView.loadMoreComplete();
                    mRecyclerView.setLoadingMoreEnabled(false);
                    mRecyclerView.setPullRefreshEnabled(false);
                }
            }
        }
    }

    @Override
    public void initOtherView() {
        super.initOtherView();
        setBack();
        setTitleText("播放记录");

        // The right icon is set only when mIsSelected is non-null, which loadData makes true only
        // for a non-empty history.
        if (mIsSelected != null) {
            setRightIcon(R.mipmap.ic_delete_gray);
        }

        mBtnDelete = (Button) findViewById(R.id.delete);
        mBtnSelect = (Button) findViewById(R.id.select);
        mViewButton = (LinearLayout) findViewById(R.id.view_button);

        // Both buttons are handled by this activity's onClick.
        mBtnDelete.setOnClickListener(this);
        mBtnSelect.setOnClickListener(this);
    }

    @Override
    public int[] setItemLayoutId() {
        return new int[]{R.layout.item_distribution_course};
    }

    @Override
    public void setItemView(DevRecyclerViewHolder holder, final int position, Object item) {
        final Course course = (Course) item;
        TextView t = (TextView) holder.getView(R.id.title);
        TextView intor = (TextView) holder.getView(R.id.intro);
        TextView p = (TextView) holder.getView(R.id.price);
        TextView c = (TextView) holder.getView(R.id.count);

        ImageView img = (ImageView) holder.getView(R.id.img);


        CheckBox ck = (CheckBox) holder.getView(R.id.ck);

        // Visibility follows isEdit on each bind, so notifyDataSetChanged after a toggle shows or
        // hides every checkbox.
        if (isEdit) {
            ck.setVisibility(View.VISIBLE);
        } else {
            ck.setVisibility(View.GONE);
        }
        // 复用的条目先解除旧监听，避免 setChecked 改写其他位置的选中状态
        ck.setOnCheckedChangeListener(null);
        // Reads this row's flag by position; the map must hold an entry for every position.
        ck.setChecked(mIsSelected.get(position));
        ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the flag under the position, the same key the removal pass in onClick
                // reads.
                mIsSelected.put(position, isChecked);
            }
        });

        t.setText(course.getCourseName());
        String teamName = course.getTermName();
        if (TextUtils.isEmpty(teamName)) {
            intor.setVisibility(View.INVISIBLE);
        } else {
            intor.setVisibility(View.VISIBLE);
            intor.setText(teamName + "  (共" + course.getLessonCount() + "节)");
        }
        // Only an empty sale price shows the free label, after the fullwidth yen sign; a value
        // such as "0" is shown as "￥0".
        p.setText("￥" + (TextUtils.isEmpty(course.getSalePrice()) ? "免费" : course.getSalePrice()));
        c.setText(course.getStudyCount() + "人学习");
        AppContext.displayImage(img, course.getImg());

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayHistoryActivity.this, CourseDetailsActivity.class);
                intent.putExtra("INTENT_ID", course.getCourseId());
                intent.putExtra("INTENT_NAME", course.getCourseName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right_icon:   //编辑和返回
                // Entering edit mode only shows the bar; leaving it is what removes the checked
                // rows.
                isEdit = !isEdit;
                if (isEdit) {
                    mViewButton.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    isSelectAll = false;
                    mViewButton.setVisibility(View.GONE);

                    // Unchecked rows are kept in order; with 4 rows and positions 1 and 3 checked,
                    // rows 0 and 2 survive as new positions 0 and 1.
                    List<Course> newList = new ArrayList<>();
                    for (int i = 0; i < mList.size(); i++) {
                        if (!mIsSelected.get(i)) {
                            newList.add(mList.get(i));
                        }
                    }
                    // If every row was checked, the stored history is removed and the screen
                    // closes instead of showing an empty list.
                    if (newList.isEmpty()) {
                        SharePreferencesUtil.deletePlayHistory(getApplicationContext());
                        showToast("已经清空播放记录");
                        finish();
                    } else {
                        mList.clear();
                        mList.addAll(newList);

                        // The flags are rebuilt because the old keys refer to positions from
                        // before removal.
                        mIsSelected = new HashMap<>();
                        for (int i = 0; i < mList.size(); i++) {
                            mIsSelected.put(i, false);
                        }

                        // The trimmed list is serialized back into the store that loadData reads.
                        String jsonStr = JsonUtils.listToString(mList, Course.class);
                        SharePreferencesUtil.savePlayHistory(getApplicationContext(), jsonStr);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.select:   //全选和取消全选
                isSelectAll = !isSelectAll;
                // A new map sets every position to the new select-all state, which overwrites any
                // single checks made by hand.
                mIsSelected = new HashMap<Integer, Boolean>();
                if (isSelectAll) {
                    for (int i = 0; i < mList.size(); i++) {
                        mIsSelected.put(i, true);
                    }
                } else {
                    for (int i = 0; i < mList.size(); i++) {
                        mIsSelected.put(i, false);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.delete:   //删除
                // Delete ignores the selection and removes the whole stored history, then closes
                // the screen.
                SharePreferencesUtil.deletePlayHistory(getApplicationContext());
                showToast("已经清空播放记录");
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from both SysApplication lists it joined in setLayoutById.
        SysApplication.getInstance().removeActivity(this);
        SysApplication.getInstance().removeStudyCardActivity(this);
    }
}
