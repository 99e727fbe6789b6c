/*
 * A title-and-countdown overlay: the constructors inflate view_count_down into this layout and
 * keep the title, countdown and refresh views. startCountDown stores a millisecond total in time
 * and posts START to a Handler. Each START draws days, hours, minutes and seconds as HTML, takes
 * one second off and posts itself again a second later. Once time is no longer above 1000 the
 * chain ends: the title changes, the refresh view appears and the countdown hides. Taps on the
 * refresh view go to the OnRefreshClickListener, if one is set.
 */
package com.shuyu.gsyvideoplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.R;

public class CountDownLeanerlayout extends LinearLayout {

    private LinearLayout mLlAll;
    private TextView mTvTitle;
    private TextView tvCountDown;

    private View   view;
    private Context context;

    private TextView tvRefresh;

    public OnRefreshClickListener onRefreshClickListener;

    public interface OnRefreshClickListener {

        void refreshOnclick();

    }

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
     * 创建时
     */
    private void onCreate() {
        view = LayoutInflater.from(context).inflate(R.layout.view_count_down, this);
        initView();
    }

    private void initView() {
        mLlAll = (LinearLayout) view.findViewById(R.id.ll_all);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        // inflate with a root and attachToRoot true returns the root, so view is this layout and
        // these lookups find the same children as the view.findViewById calls above.
        tvCountDown = (TextView) findViewById(R.id.tv_count_down);
        tvRefresh = (TextView) findViewById(R.id.tv_refresh);
        tvRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRefreshClickListener != null) {
                    onRefreshClickListener.refreshOnclick();
                }
            }
        });
        mLlAll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Claims every touch that reaches ll_all, so the event ends here instead of
                // reaching views behind the overlay.
                return true;
            }
        });
    }

    public void setTitle (String title) {
        mTvTitle.setText(title);
    }

    public TextView getTvCountDown() {
        return tvCountDown;
    }

    public TextView getTvRefresh() {
        return tvRefresh;
    }

    /**
     * Remaining milliseconds, shared by startCountDown and every tick, which lowers it by 1000.
     */
    private long    time       = 0;//毫秒
    private final int START    = 100;
    private final long ONE_DAY_TIME = 24*3600*1000;
    private final long ONE_HOUR_TIME = 3600*1000;
    private final long ONE_MINUTE_TIME = 60*1000;
    private final long ONE_SECOND_TIME = 1000;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view, so ticks
     * and their view updates run on that thread.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case START:
                    // The test is strictly greater than 1000: starting at 3000 shows 3 and then 2
                    // seconds, and at 1000 the else branch runs, so a zero-second reading is never
                    // drawn.
                    if(time>1000){
                        // Example: 90061000 ms gives day 1; the remainder 3661000 gives hour 1,
                        // 61000 gives minute 1 and 1000 gives second 1, each shown as 01.
                        long day = time/ONE_DAY_TIME;
                        long hour = (time%ONE_DAY_TIME)/ONE_HOUR_TIME;
                        long minue = ((time%ONE_DAY_TIME)%ONE_HOUR_TIME)/ONE_MINUTE_TIME;
                        long second = (((time%ONE_DAY_TIME)%ONE_HOUR_TIME)%ONE_MINUTE_TIME)/ONE_SECOND_TIME;
                        String str = "<font color='#15c182'>%02d</font>";
                        String formatStr = "距开课"+str+"天"+str+"时"+str+"分"+str+"秒";
                        tvCountDown.setText(Html.fromHtml(String.format(formatStr, day, hour, minue, second)));
                        time = time-ONE_SECOND_TIME;
                        // Each pending START message drives its own chain, and every chain lowers
                        // the same time; stopCountDown removes all queued ones.
                        handler.sendEmptyMessageDelayed(START, 1000);
                    }else {
                        mTvTitle.setText("状态不佳,老师补充能量中");
                        tvRefresh.setVisibility(VISIBLE);
                        tvCountDown.setVisibility(GONE);
                    }
                    break;
            }
        }
    };

    /**
     * 开始倒计时，传入毫秒
     */
    public void startCountDown(long time){
        this.time = time;
        handler.removeMessages(START);
        // Even with zero delay the message goes through the queue, so the first tick runs on a
        // later loop pass and not inside this call.
        handler.sendEmptyMessageDelayed(START, 0);
    }

    /**
     * 停止倒计时
     */
    public void stopCountDown(){
        handler.removeMessages(START);
    }



    public void setOnRefreshClickListener(OnRefreshClickListener onRefreshClickListener) {
        this.onRefreshClickListener = onRefreshClickListener;
    }
}
