/*
 * A compound view that inflates its own layout, shows a title and counts down a duration in
 * milliseconds once per second. The ticks are driven by messages posted to a Handler. Each tick
 * formats the remaining time as days, hours, minutes and seconds and then subtracts one second.
 * When one second or less remains, the countdown text is hidden and a refresh button is shown.
 * Clicks on that button go to the registered OnStatusClickListener. startCountDown and
 * stopCountDown share the time field with the handler, and both clear any pending tick first.
 */
package com.sydara.app.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.app.client.R;

/**
 * 倒计时的view
 */
public class CountDownLeanerlayout extends LinearLayout{
    private View view;
    private Context context;
    private TextView tvRefresh;
    private TextView tvCountDown;
    private LinearLayout mLlAll;
    private TextView mTvTitle;
    /**
     * Remaining time in milliseconds. It is written by startCountDown and reduced by 1000 on each
     * tick in the handler.
     */
    private long time = 0;
    /**
     * The message code for a tick. It is used when posting, handling and removing messages.
     */
    private final int START = 100;
    public OnStatusClickListener onStatusClickListener;
    /**
     * 86,400,000 ms. This product fits in an int, so computing it in int arithmetic before
     * widening to long cannot overflow.
     */
    private final long ONE_DAY_TIME = 24 * 60 * 60 * 1000;
    private final long ONE_HOUR_TIME = 60 * 60 * 1000;
    private final long ONE_MINUTE_TIME = 60 * 1000;
    private final long ONE_SECOND_TIME = 1000;

    public CountDownLeanerlayout(Context context) {
        super(context);
        this.context = context;
        onCreate();
    }

    public CountDownLeanerlayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        onCreate();
    }

    public CountDownLeanerlayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        onCreate();
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this view. It
     * must run before initView, whose findViewById calls depend on it.
     */
    private void onCreate(){
        view = LayoutInflater.from(context).inflate(R.layout.view_count_down,this);
        initView();
    }

    private void initView(){
        mLlAll = (LinearLayout) view.findViewById(R.id.ll_all);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvCountDown = (TextView) findViewById(R.id.tv_count_down);
        tvRefresh = (TextView) findViewById(R.id.tv_refresh);
        tvRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are ignored.
                if(onStatusClickListener!=null){
                    onStatusClickListener.refreshOnclick();
                }
            }
        });

        //防止child的事件穿透
        mLlAll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setTitle(String title){
        mTvTitle.setText(title);
    }

    /**
     * 开始倒计时
     * @param time 单位:毫秒
     */
    public void startCountDown(long time){
        this.time = time;
        tvCountDown.setVisibility(VISIBLE);
        tvRefresh.setVisibility(GONE);
        // Each call replaces any running tick chain with a new one at zero delay. stopCountDown
        // removes every pending START message.
        handler.removeMessages(START);
        handler.sendEmptyMessageDelayed(START,0);
    }

    /**
     * 停止倒计时
     */
    public void stopCountDown(){
        handler.removeMessages(START);
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the view.
     * Ticks keep reposting themselves until time runs out or stopCountDown removes them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case START://开始倒计时
                    // At 1000 ms or less no further tick is posted. The text hides and the refresh
                    // button shows. startCountDown restores both views when a new countdown
                    // starts.
                    if(time>1000){
                        // For example, time = 90,061,000 gives day 1, hour 1 (remainder
                        // 3,661,000), minute 1 (remainder 61,000) and second 1.
                        long day = time / ONE_DAY_TIME ;
                        long hour = time % ONE_DAY_TIME / ONE_HOUR_TIME;
                        long minue = time % ONE_DAY_TIME % ONE_HOUR_TIME / ONE_MINUTE_TIME;
                        long second = time % ONE_DAY_TIME % ONE_HOUR_TIME % ONE_MINUTE_TIME / ONE_SECOND_TIME;
                        String datetime = "距离直播开始还有%02d天%02d时%02d分%02d秒";
                        tvCountDown.setText(String.format(datetime,day,hour,minue,second));
                        // The countdown moves by one second per handled message, not by measured
                        // elapsed time, so any delay in message delivery stretches the countdown.
                        time -= ONE_SECOND_TIME;
                        handler.sendEmptyMessageDelayed(START,1000);
                    }else{
                        tvRefresh.setVisibility(VISIBLE);
                        tvCountDown.setVisibility(GONE);
                    }
                    break;
            }
        }
    };

    /**
     * The listener is also reachable through the public field. Both refer to the same reference.
     */
    public void setOnStatusClickListener(OnStatusClickListener onStatusClickListener){
        this.onStatusClickListener = onStatusClickListener;
    }

    public interface OnStatusClickListener{
        void refreshOnclick();
    }
}
