/*
 * Lays out up to eight child categories of one Favourite as animated wave circles spread over a
 * grid, and lets the user toggle each one's selection in a map held by FavouriteActivity.
 * setLayoutId reads the Favourite and its page index from the arguments. onViewCreated measures
 * the screen, derives grid cell sizes and calls initWaterDrop, which posts a Runnable that seeds
 * the selection map from each child's status, inflates and places the drops and starts their
 * waves. Clicks flip both the map entry and the tick icon, and onDestroy cancels every wave
 * animation that was started.
 */
package com.sydara.app.client.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.activity.FavouriteActivity;
import com.sydara.app.client.bean.Favourite;

import dev.mirror.library.android.util.DpUtil;
import dev.mirror.library.android.view.waveview.WaveHelper;
import dev.mirror.library.android.view.waveview.WaveView;

import java.util.ArrayList;
import java.util.Map;
import java.util.List;
import java.util.Random;

/**
 * Shows the child categories of one favourite as selectable water drops.
 */
public class FavouriteFragment extends BaseFragment {


    /**
     * Set from the arguments; while it is null no drops are drawn.
     */
    private Favourite mFavourite;
    private RelativeLayout mView;
    /**
     * Screen and grid measurements in pixels, computed once in onViewCreated before the drops are
     * placed.
     */
    private int WaterViewHeight, ScreenWidth, ScreenHeight, WaterViewSize, WaterView_1_3_width, WaterView_2_3_width, WaterView_1_3_height, WaterView_2_3_height, WaterView_m_height, WaterView_m_width;
    /**
     * X and Y are overwritten for every drop before use; mPosition picks which map in
     * FavouriteActivity.mListSelect this page writes to.
     */
    private int mPosition = 0, X = 40, Y = 40, mBorderColor = Color.parseColor("#44FFFFFF"), mBorderWidth = 0;
    /**
     * Reassigned for each drop, so after the loop this and nWaveView hold only the last drop's
     * helper and view.
     */
    private WaveHelper mWaveHelper;
    private final List<WaveHelper> mWaveHelpers = new ArrayList<WaveHelper>();
    private LayoutInflater mInflater;
    private int mMarkLength;
    private WaveView nWaveView;


    @Override
    public int setLayoutId() {
        // Without arguments mFavourite stays null and mPosition stays 0, so no drops are drawn.
        if (getArguments() != null) {
            mFavourite = getArguments().getParcelable("INTENT_NAME");
            mPosition = getArguments().getInt("INTENT_ID");
        }
        return R.layout.fragment_favourite;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = (RelativeLayout) view.findViewById(R.id.view);
        mInflater = getActivity().getLayoutInflater();
        ScreenWidth = DpUtil.getWindowWidth(getActivity());
        ScreenHeight = DpUtil.getWindowHeight(getActivity());
        WaterViewSize = DpUtil.dip2px(getContext(), 80);
        // The drop area is the screen height minus three sevenths of the width and a fixed 120 dp,
        // with truncating division first: a width of 1080 gives 1080/7 = 154, times 3 = 462.
        WaterViewHeight = (ScreenHeight - (ScreenWidth / 7 * 3 + DpUtil.dip2px(getContext(), 120)));
        // The area is cut into thirds in each direction. With a width of 1080 and an area height
        // of 1098, each cell is 360 by 366 pixels.
        WaterView_1_3_height = WaterViewHeight / 3 * 1;
        WaterView_2_3_height = WaterViewHeight / 3 * 2;
        WaterView_1_3_width = ScreenWidth / 3 * 1;
        WaterView_2_3_width = ScreenWidth / 3 * 2;
        // The m values centre one drop in a cell: with 360 by 366 cells and a drop size of 240 px,
        // they come to 180 - 120 = 60 and 183 - 120 = 63.
        WaterView_m_width = (WaterView_1_3_width / 2) - (WaterViewSize / 2);
        WaterView_m_height = (WaterView_1_3_height / 2) - (WaterViewSize / 2);

        initWaterDrop();
    }

    private void initWaterDrop() {
        // Requires the host to be FavouriteActivity with a map already stored at mPosition in
        // mListSelect; the Runnable writes into that shared map, so the activity sees every
        // toggle.
        final FavouriteActivity activity = (FavouriteActivity) getActivity();
        final Map<Integer, Boolean> mIsSelected = activity.mListSelect.get(mPosition);
        if (mFavourite != null) {
            final List<Favourite> mList = mFavourite.getChildCategory();
            mMarkLength = mList.size();   //  数据最多显示8条，所以最大，number为8
            // The cap matches the eight cases in the placement switch, so every drawn drop gets a
            // position.
            if (mMarkLength > 8)
                mMarkLength = 8;

            // The Handler is created on the main thread and uses its looper, so the drops are
            // built in a later message, after onViewCreated has returned.
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mMarkLength; i++) {
                        final Favourite item = mList.get(i);
                        // Any non-zero status counts as selected, and the tick is shown for the
                        // same statuses.
                        mIsSelected.put(i, item.getStatus() != 0);
                        View view = mInflater.inflate(R.layout.item_drops_water, null);
                        // The loop index serves as both the view id and the key in the selection
                        // map.
                        view.setId(i);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        final ImageView imgSelect = (ImageView) view.findViewById(R.id.img_s);
                        final int finalI = i;
                        // The map entry for this index is written before the listener is set, so
                        // get() never unboxes a missing value here.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mIsSelected.get(finalI)) {
                                    mIsSelected.put(finalI, false);
                                    imgSelect.setVisibility(View.GONE);
                                } else {
                                    mIsSelected.put(finalI, true);
                                    imgSelect.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        if (item.getStatus() != 0)
                            imgSelect.setVisibility(View.VISIBLE);
                        else
                            imgSelect.setVisibility(View.GONE);
                        // A new Random for each drop gives a jitter of 0 to 49 px, added to or
                        // subtracted from the cell position depending on the case.
                        int randInt = new Random().nextInt(50);// 获取50以内的随机数
                        // Indexes fill the middle row first (centre, left, right), then the top
                        // row (centre, left, right), then the bottom-left and bottom-right cells;
                        // bottom-centre is never used, and drop 1's X is a fixed 20 px past the
                        // offset instead of jittered.
                        switch (i) {
                            case 0:
                                // With the numbers above, drop 0 lands at X 360 + 60 = 420 and Y
                                // between 429 and 478.
                                X = WaterView_1_3_width + WaterView_m_width;
                                Y = WaterView_1_3_height + WaterView_m_height + randInt;
                                break;
                            case 1:
                                X = WaterView_m_width + 20;
                                Y = WaterView_1_3_height + WaterView_m_height - randInt;
                                break;
                            case 2:
                                X = WaterView_2_3_width + WaterView_m_width - randInt;
                                Y = WaterView_1_3_height + WaterView_m_height - randInt;
                                break;
                            case 3:
                                X = WaterView_1_3_width + WaterView_m_width - randInt;
                                Y = WaterView_m_height + randInt;
                                break;
                            case 4:
                                X = WaterView_m_width + randInt;
                                Y = WaterView_m_height + randInt;
                                break;
                            case 5:
                                X = WaterView_2_3_width + WaterView_m_width - randInt;
                                Y = WaterView_m_height - randInt;
                                break;
                            case 6:
                                X = WaterView_m_width + randInt;
                                Y = WaterView_2_3_height + WaterView_m_height - randInt;
                                break;
                            case 7:
                                X = WaterView_2_3_width + WaterView_m_width - randInt;
                                Y = WaterView_2_3_height + WaterView_m_height - randInt;
                                break;
                        }
                        // Margins count from the top-left of mView, where both ALIGN_PARENT rules
                        // pin the drop.
                        lp.leftMargin = X;
                        lp.topMargin = Y;
                        view.setLayoutParams(lp);
                        // 水滴部分
                        nWaveView = (WaveView) view.findViewById(R.id.wave);
                        nWaveView.setBorder(mBorderWidth, mBorderColor);
                        // Every helper is kept, so onDestroy cancels each drop's wave
                        // animation.
                        mWaveHelper = new WaveHelper(nWaveView);
                        mWaveHelpers.add(mWaveHelper);

                        nWaveView.setShapeType(WaveView.ShapeType.CIRCLE);
                        nWaveView.setWaveColor(Color.parseColor("#FF55F7BC"), Color.parseColor("#15c182"));
                        final TextView tv = (TextView) view.findViewById(R.id.tv);
                        String name = item.getCategoryName();
                        // Names over five characters become their first five plus "..", and names
                        // of three to five characters break after the second: "ABCDEFG" shows
                        // "ABCDE.." and "ABCD" shows "AB" over "CD". One- or two-character names
                        // stay as they are.
                        if (!TextUtils.isEmpty(name)) {
                            int nameLength = name.length();
                            if (nameLength > 5)
                                name = name.substring(0, 5) + "..";
                            else if (nameLength > 2)
                                name = name.substring(0, 2) + "\n" + name.substring(2, nameLength);
                        }
                        tv.setText(name);

                        mWaveHelper.start();
                        mView.addView(view);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels each helper started in the Runnable, then empties the list so no references to
        // the waves remain.
        for (WaveHelper helper : mWaveHelpers) {
            helper.cancel();
        }
        mWaveHelpers.clear();
    }
}
