/*
 * Shows a two-page swipeable card screen and a drop-down menu opened from the right title icon.
 * Each page is a DistributionImgFragment that learns its index from the "INTENT_ID" argument. The
 * menu's share item captures the visible window and writes it as a PNG to external storage on a
 * worker thread. It then posts a message to myHandler, which on the main thread opens the share
 * popup with a fresh capture and the saved path. The activity joins both SysApplication lists in
 * onCreate and leaves both in onDestroy.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.fragment.DistributionImgFragment;
import com.sydara.app.client.util.ShareUtil;

import dev.mirror.library.android.util.DpUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Describe:分销活动
 * <p>
 */
public class DistributionMainActivity extends BaseActivity {
    /*页卡控件*/
    private ViewPagerAdapter mAdapter;
    /**
     * Serves as both the adapter's page count and the offscreen limit, so with 2 pages every page
     * stays attached once created.
     */
    private int mViewPagerCount = 2;
    private ViewPager mViewPager;
    /*右侧按钮菜单*/
    private PopupWindow mPopupWindowsMenu;
    /**
     * Holds the directory first and then the full file path; myHandler reads it after message 1,
     * so it must hold the file path before that message is sent.
     */
    private String mScreenPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_main);
        SysApplication.getInstance().addActivity(this);
        SysApplication.getInstance().addStutyCardActivity(this);

        setBack();
        setTitleText("我的名片");
        setRightIcon(R.mipmap.ic_more_gray);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOffscreenPageLimit(mViewPagerCount);
        // On a fresh onCreate the field is always null, so one adapter is created and attached per
        // activity instance.
        if (mAdapter == null) {
            mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mAdapter);
        }

        initMenu();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right_icon:
                // Drops the menu under the icon, shifted up by 8dp so it slightly overlaps the
                // title bar.
                mPopupWindowsMenu.showAsDropDown(v, 0, -DpUtil.dip2px(getApplicationContext(), 8));
                break;
            default:
                break;
        }
    }

    /**
     * 实例化右侧按钮的弹出框菜单
     */
    private void initMenu() {
        // Inflated with no parent, so the popup sizes it with the WRAP_CONTENT values given below.
        View popupView = getLayoutInflater().inflate(R.layout.view_poup_distribution_menu, null);
        TextView tvShare = (TextView) popupView.findViewById(R.id.tv1);
        TextView tvMain = (TextView) popupView.findViewById(R.id.tv2);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before capture starts; the capture runs only when AppContext
                // holds a user, otherwise the tap just closes the menu.
                mPopupWindowsMenu.dismiss();
                UserInfo userInfo = AppContext.getUserInfo();
                if (userInfo != null) {
                    GetandSaveCurrentImage();
                }
            }
        });
        tvMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of -1 opens CodeLoginActivity with request code 7001; any other value opens
                // DistributionActivity. Only the share item dismisses the menu.
                if (AppContext.isUserLogin == -1) {
                    startActivityForResult(new Intent(DistributionMainActivity.this, CodeLoginActivity.class), 7001);
                } else {
                    startActivity(new Intent(DistributionMainActivity.this, DistributionActivity.class));
                }
            }
        });

        // A focusable popup with a background drawable closes on outside taps and the back key;
        // the interceptor returns false, so every touch gets the popup's normal handling.
        mPopupWindowsMenu = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindowsMenu.setTouchable(true);
        mPopupWindowsMenu.setOutsideTouchable(true);
        mPopupWindowsMenu.setFocusable(true);
        mPopupWindowsMenu.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.color.transparent));
        popupView.setFocusableInTouchMode(true);
        mPopupWindowsMenu.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * getItem builds a new fragment on every call, and POSITION_NONE makes notifyDataSetChanged
     * recreate every page instead of keeping existing ones.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return setViewPagerFragment(arg0);
        }

        @Override
        public int getCount() {
            return mViewPagerCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Position 0 and 1 produce two DistributionImgFragment instances that differ only in their
     * "INTENT_ID" argument.
     */
    public Fragment setViewPagerFragment(int position) {
        Fragment fragment = new DistributionImgFragment();
        Bundle b1 = new Bundle();
        b1.putInt("INTENT_ID", position);
        fragment.setArguments(b1);

        return fragment;
    }

    /**
     * 截图
     */
    private Bitmap getShotBitmap() {
        // 获取屏幕
        View dView = getWindow().getDecorView();
        // The decor view's drawing cache holds the whole window, status bar and title bar
        // included; the cache is destroyed after cropping so the next call rebuilds it from
        // current content.
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap b1 = dView.getDrawingCache();

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame gives the status bar height in pixels.
        int statusBarHeight = frame.top;
        int width = DpUtil.getWindowWidth(this);
        int height = DpUtil.getWindowHeight(this);
        // 去掉标题栏
        Bitmap b = Bitmap.createBitmap(b1, 0, DpUtil.dip2px(getApplicationContext(), 88) + statusBarHeight, width, height - statusBarHeight - DpUtil.dip2px(getApplicationContext(), 128));
        dView.destroyDrawingCache();

        return b;
    }

    /**
     * 在子线程中截图并保存，结果交给Handler用于分享
     */
    private void GetandSaveCurrentImage() {
        // The dialog opens here and is closed only by myHandler, on both success and failure.
        showProgressDialog("正在启用分享");
        final Bitmap bitmap = getShotBitmap();
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    mScreenPath = getSDCardPath() + "/yanbaba/ScreenImage";
                    File path = new File(mScreenPath);
                    // Naming by current milliseconds makes every share write a new file, such as
                    // ScreenImage/<millis>.png.
                    String timeCurrent = String.valueOf(System.currentTimeMillis());
                    String filepath = mScreenPath + "/" + timeCurrent + ".png";
                    mScreenPath = filepath;
                    File file = new File(filepath);
                    // mkdirs creates every missing directory in the chain before the file is
                    // created.
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    if (fos != null) {
                        // PNG is lossless, so the quality value 90 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        fos.flush();
                        fos.close();
                        // what=1 means the file was written; what=0 below covers any exception
                        // from capture, directory creation or writing.
                        Message message = new Message();
                        message.what = 1;
                        myHandler.sendMessage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 0;
                    myHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Built with the no-argument constructor on the main thread, so handleMessage runs on the UI
     * thread even though messages come from the worker.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showToast("保存失败");
                    cancelProgressDialog();
                    break;
                case 1:
                    // The popup gets a new capture taken now on the main thread, rather than the
                    // bitmap written to disk, together with the saved file path, and is anchored
                    // to the pager.
                    ShareUtil.showSharePoup(DistributionMainActivity.this, mViewPager, getShotBitmap(), mScreenPath);
                    cancelProgressDialog();
                    break;
            }
        }
    };

    /**
     * 获取sd卡路径
     *
     * @return 当前sd卡路径
     */
    private String getSDCardPath() {
        File sdcardDir = null;
        // The external storage directory is only looked up when the state equals MEDIA_MOUNTED.
        boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            sdcardDir = Environment.getExternalStorageDirectory();
        }
        return sdcardDir.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the two add calls in onCreate.
        SysApplication.getInstance().removeActivity(this);
        SysApplication.getInstance().removeStudyCardActivity(this);
    }
}
