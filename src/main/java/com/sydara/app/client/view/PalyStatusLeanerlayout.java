/*
 * A compound status bar inflated from its own layout, with a title and two optional text buttons
 * on the left and right. Clicks on either button are forwarded to a single OnStatusClickListener,
 * through leftOnClick or rightOnClick. The container consumes every touch it receives. Callers set
 * the texts and visibility through the setters after construction, because the constructors only
 * inflate the layout and wire up the listeners.
 */
package com.sydara.app.client.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;

/**
 * 播放时使用的状态条
 *
 */
public class PalyStatusLeanerlayout extends LinearLayout {

    private View view;
    private Context context;
    private TextView mTvLeft;
    private TextView mTvRight;
    private TextView mTvTitle;
    private LinearLayout mLlAll;
    /**
     * This is the same listener that the setter assigns. Either way of setting it replaces the
     * previous one.
     */
    public OnStatusClickListener onStatusClickListener;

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
     * Inflating with this as the root attaches the layout's children to this view. initView can
     * then find the title, button and container views by ID.
     */
    private void onCreate(){
        view = LayoutInflater.from(context).inflate(R.layout.view_play_status,this);
        initView();
    }

    private void initView(){
        mLlAll = (LinearLayout) view.findViewById(R.id.ll_all);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvLeft = (TextView) view.findViewById(R.id.tv_left);
        mTvRight = (TextView) view.findViewById(R.id.tv_right);
        mTvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is registered are ignored.
                if(onStatusClickListener!=null){
                    onStatusClickListener.leftOnClick();
                }
            }
        });
        mTvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onStatusClickListener!=null){
                    onStatusClickListener.rightOnClick();
                }
            }
        });

        //防止child的事件穿透
        mLlAll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks every touch on the container as handled.
                return true;
            }
        });
    }

    /**
     * Each flag is applied on its own. GONE removes the view from layout so that the remaining
     * views reflow, which INVISIBLE would not do.
     */
    public void setStatusShow(boolean showLeft,boolean showReight){
        if(showLeft){
            mTvLeft.setVisibility(VISIBLE);
        }else{
            mTvLeft.setVisibility(GONE);
        }
        if(showReight){
            mTvRight.setVisibility(VISIBLE);
        }else{
            mTvRight.setVisibility(GONE);
        }
    }

    public void setTitle(String title){
        mTvTitle.setText(title);
    }

    public void setLeft(String title){
        mTvLeft.setText(title);
    }

    public void setRight(String title){
        mTvRight.setText(title);
    }


    /**
     * One listener receives both buttons' clicks. Implementers must handle both methods.
     */
    public interface OnStatusClickListener{
        void leftOnClick();
        void rightOnClick();
    }

    public void setOnStatusClickListener(OnStatusClickListener onStatusClickListener){
        this.onStatusClickListener = onStatusClickListener;
    }
}
