/*
 * Shows a sharing poster: one of two background images with a matching caption, plus a QR code
 * that encodes a share page address carrying the logged-in user's id. The variant comes from the
 * int argument read in setLayoutId. A long press on the image asks for confirmation, then captures
 * a cropped part of the window and writes it as a PNG on a worker thread. That thread reports
 * success or failure to myHandler, which shows a toast and closes the progress dialog.
 */
package com.sydara.app.client.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.util.VibratorUtil;

import dev.mirror.library.android.util.DpUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分销图片
 */

public class DistributionImgFragment extends BaseFragment {

    private ImageView mImg;
    private TextView mTv;
    private ImageView mImgEWM;
    private int mIntentType;

    /**
     * Receives the save result from the worker thread: what 1 means the PNG was written and 0
     * means an exception occurred. Both cases close the progress dialog opened in
     * GetandSaveCurrentImage.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showToast("保存失败");
                    cancelProgressDialog();
                    break;
                case 1:
                    showToast("截屏文件已保存至SDCard/yanbaba/ScreenImage/下");
                    cancelProgressDialog();
                    break;
            }
        }
    };

    @Override
    public int setLayoutId() {
        // Arguments must be present, since getArguments() is used without a null check. A value of
        // 0 selects the first poster variant and any other value the second.
        mIntentType = getArguments().getInt("INTENT_ID");
        return R.layout.fragment_distribution_img;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImg = (ImageView) view.findViewById(R.id.img);
        mTv = (TextView) view.findViewById(R.id.tv);
        mImgEWM = (ImageView) view.findViewById(R.id.img_ewm);

        if (mIntentType == 0) {
            mImg.setImageResource(R.mipmap.ic_distrbution_centenr1);

            // The first variant's caption includes the nickname, so it is only set when a user is
            // logged in; otherwise mTv keeps its previous text.
            if (AppContext.getUserInfo() != null) {
                String str = "我是" + AppContext.getUserInfo().getNickName() + "\n我为知识代言";
                mTv.setText(str);
            }
            mTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.tv_distribution_blue));
        } else {
            mImg.setImageResource(R.mipmap.ic_distrbution_centenr2);
            mTv.setText("知之者不如好之者\n好之者不如乐之者");
            mTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        //生成二维码
        UserInfo userInfo = AppContext.getUserInfo();
        // No QR code is drawn without a logged-in user. The code is 400 by 400 pixels with the
        // launcher icon as its logo, and it encodes the share address with the user id as the
        // referralId query value.
        if (userInfo != null){
            String url = "https://share-host.example/share/introductioniPage.html?referralId=" +userInfo.getUserId();
            Bitmap bitmap = CodeUtils.createImage(url, 400, 400, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            mImgEWM.setImageBitmap(bitmap);
        }

        mImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener vibrates before showing the dialog and returns false, so the long
                // click is not reported as consumed.
                VibratorUtil.helper(getActivity(), 0);
                showNormalDialog("保存图片", "是否保存图片？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GetandSaveCurrentImage();
                        dialog.dismiss();
                    }
                });
                return false;
            }
        });
    }

    /**
     * Captures the decor view through its drawing cache and crops it. The crop starts below the
     * status bar plus 88 dp, and its height leaves out the status bar plus 128 dp, so 40 dp are
     * also cut from the bottom. With a 1920 px window, a 48 px status bar and 2 px per dp, the
     * crop starts at 224 px and is 1616 px tall.
     */
    private Bitmap shot() {
        View view = getActivity().getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int width = DpUtil.getWindowWidth(getActivity());
        int height = DpUtil.getWindowHeight(getActivity());
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight + DpUtil.dip2px(getActivity(), 88), width, height - statusBarHeight - DpUtil.dip2px(getActivity(), 128));
        view.destroyDrawingCache();
        return b;
    }

    // 保存到sdcard

    private void GetandSaveCurrentImage() {
        // The capture happens on the calling thread before the worker starts, so the worker only
        // has to write bitmap1.
        showProgressDialog("正在保存图片");
        final Bitmap bitmap1 = shot();
        new Thread() {
            @Override
            public void run() {
                super.run();

                int w = DpUtil.getScreenWidth(getActivity());
                int h = DpUtil.getWindowHeight(getActivity());
                Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                // ------------- 获取当前屏幕的图-----------------
                View decorview = getActivity().getWindow().getDecorView();
                decorview.setDrawingCacheEnabled(true);

                // 保存文件
                try {
                    // The image goes to a ScreenImage folder under the external storage root and
                    // is named by the current time in milliseconds, so successive saves get
                    // distinct names.
                    String SavePath = getSDCardPath() + "/yanbaba/ScreenImage";
                    File path = new File(SavePath);
                    String filepath = SavePath + "/" + System.currentTimeMillis()
                            + ".png";
                    File file = new File(filepath);
                    // Missing folders are created first; if a folder or the file cannot be made,
                    // opening the stream throws and the catch sends message 0.
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    if (fos != null) {

                        bitmap1.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        /**
                         * 将位图信息压缩到指定输出流中。注意，针对PNG位图，尽管是无损压缩，
                         * 仍然会忽略品质参数设置。
                         */

                        fos.flush();
                        fos.close();

                        // --------------发送消息---------------------------------------------
                        Message message = new Message();
                        message.what = 1;
                        myHandler.sendMessage(message);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // --------------发送消息---------------------------------------------
                    Message message = new Message();
                    message.what = 0;
                    myHandler.sendMessage(message);
                }

            }
        }.start();

    }

    /**
     * Returns the external storage directory path when the storage state is MEDIA_MOUNTED.
     */
    private String getSDCardPath() {
        File sdcardDir = null;
        // 判断sd卡是否存在
        boolean sdcardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            sdcardDir = Environment.getExternalStorageDirectory();
            // ---------------获取目录文件夹路径---------------------------------------
        }
        return sdcardDir.toString();
    }
}
