/*
 * An overlay with a title and two optional action labels: the constructors inflate
 * view_play_status into this layout and look up its views once. setTitle, setLeft, setRight and
 * setStatusShow change the text and visibility of those views. Taps on the two labels call
 * leftOnClick or rightOnClick on the OnStatusClickListener, if one is set.
 */
package com.shuyu.gsyvideoplayer.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.R;

public class PalyStatusLeanerlayout extends LinearLayout {

    private LinearLayout mLlAll;
    private TextView mTvTitle;
    private TextView mTvLeft;
    private TextView mTvRight;

    private View   view;
    private Context context;

    public interface OnStatusClickListener {

        void leftOnClick();

        void rightOnClick();

    }

    public TextView getTvLeft() {
        return mTvLeft;
    }

    /**
     * Only swaps the reference: the click listener from initView stays on the inflated tv_left,
     * while later getTvLeft, setLeft and setStatusShow calls act on the view passed here.
     */
    public void setTvLeft(TextView tvLeft) {
        mTvLeft = tvLeft;
    }

    public PalyStatusLeanerlayout(Context context) {
        super(context);
        this.context = context;
        onCreate();
    }

    public PalyStatusLeanerlayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        onCreate();
    }

    public PalyStatusLeanerlayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        onCreate();
    }

    /**
     * 创建时
     */
    private void onCreate() {
        // With this layout as root and attachToRoot true, inflate returns this layout, so view and
        // this resolve the same children.
        view = LayoutInflater.from(context).inflate(R.layout.view_play_status, this);

        initView();
    }

    private void initView() {
        mLlAll = (LinearLayout) view.findViewById(R.id.ll_all);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvLeft = (TextView) view.findViewById(R.id.tv_left);
        mTvRight = (TextView) view.findViewById(R.id.tv_right);
        mTvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after construction still gets
                // taps; with none set, the tap is dropped.
                if (onStatusClickListener != null) {
                    onStatusClickListener.leftOnClick();
                }
            }
        });
        mTvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onStatusClickListener != null) {
                    onStatusClickListener.rightOnClick();
                }
            }
        });
        mLlAll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on ll_all so it does not pass through to views beneath the
                // overlay.
                return true;
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so a hidden label gives up its space in the layout.
     */
    public void setStatusShow(boolean left, boolean right) {
        if (left) {
            mTvLeft.setVisibility(VISIBLE);
        } else {
            mTvLeft.setVisibility(GONE);
        }
        if (right) {
            mTvRight.setVisibility(VISIBLE);
        } else {
            mTvRight.setVisibility(GONE);
        }
    }

    public void setTitle (String title) {
        mTvTitle.setText(title);
    }

    public void setLeft (String left) {
        mTvLeft.setText(left);
    }

    public void setRight (String right) {
        mTvRight.setText(right);
    }

    /**
     * Public and null until set; both click handlers check it before calling.
     */
    public OnStatusClickListener onStatusClickListener;

    public void setOnStatusClickListener(OnStatusClickListener onStatusClickListener) {
        this.onStatusClickListener = onStatusClickListener;
    }
}
