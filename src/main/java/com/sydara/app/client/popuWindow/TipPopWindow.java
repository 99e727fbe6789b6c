/*
 * Builds a popup of three images whose drawable ids come from the caller. Taps on the left and
 * right areas are reported to an OnClickListener, and the back key closes the popup.
 * createPopupWindow constructs the window, which inflates and wires the content. It then sets full
 * width, focus, outside-touch dismissal and a translucent background. getRootView exposes the root
 * layout so callers can adjust it before showing the popup.
 */
package com.sydara.app.client.popuWindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sydara.app.client.R;

public class TipPopWindow extends PopupWindow implements View.OnClickListener,View.OnKeyListener{
    private LayoutInflater inflater;
    private Context context;
    /**
     * Drawable resource ids for the top, left and right images, applied once in initPopView.
     */
    private int top,left,right;
    private LinearLayout rootView;// 根节点
    private OnClickListener onClickListener;// 点击事件

    public TipPopWindow(Context context,int top, int left, int right) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.left = left;
        this.right = right;
        this.top = top;
        // onCreate runs last so the image ids are already stored when initPopView reads them.
        onCreate();
    }

    /**
     * 初始化
     */
    @SuppressLint("InflateParams")
    private void onCreate() {
        View view = inflater.inflate(R.layout.view_pop_tip, null);
        // Being focusable in touch mode lets the content view hold focus and so receive the back
        // key in onKey.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        initPopView(view);
        this.setContentView(view);
    }

    /**
     * 初始化控件
     * @param view
     */
    private void initPopView(View view) {
        rootView = (LinearLayout) view.findViewById(R.id.ll_root);
        LinearLayout llLeft = (LinearLayout) view.findViewById(R.id.ll_left);
        LinearLayout llRight = (LinearLayout) view.findViewById(R.id.ll_right);
        ImageView imgTop = (ImageView) view.findViewById(R.id.img_top);
        ImageView imgLeft = (ImageView) view.findViewById(R.id.img_left);
        ImageView imgRight = (ImageView) view.findViewById(R.id.img_right);
        imgTop.setImageResource(top);
        imgLeft.setImageResource(left);
        imgRight.setImageResource(right);
        // Replaces the root's layout params with wrap-content FrameLayout params, whatever the
        // layout file declares.
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(lp1);
        llLeft.setOnClickListener(this);
        llRight.setOnClickListener(this);
        // A tap on the content outside both areas reaches onClick but matches no case, so it does
        // nothing.
        view.setOnClickListener(this);
        view.setOnKeyListener(this);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public LinearLayout getRootView(){
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                // The listener is optional; with none set, taps on either area are ignored.
                if (onClickListener!=null){
                    onClickListener.onLeftClick();
                }
                break;
            case R.id.ll_right:
                if (onClickListener!=null){
                    onClickListener.onRightClick();
                }
                break;
        }
    }

    /**点击回退按键关闭窗口*/
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                break;
        }
        // Returning false leaves the key event unconsumed, so other handlers still see the back
        // key after the dismiss.
        return false;
    }

    public interface OnClickListener{
        void onLeftClick();
        void onRightClick();
    }

    /**
     * The clickListener may be null, in which case the two areas do nothing when tapped.
     */
    public static TipPopWindow createPopupWindow(Context context,int top, int left, int right, TipPopWindow.OnClickListener clickListener) {
        // 加载popupWindow的布局文件
        TipPopWindow popWin = new TipPopWindow(context,top,left,right);
        popWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // FILL_PARENT is the same value as MATCH_PARENT, so the popup is as wide as its parent.
        popWin.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        popWin.setTouchable(true);
        // Focus lets the popup take key events, which the back-key handling in onKey relies on.
        popWin.setFocusable(true);
        popWin.setOutsideTouchable(true);
        popWin.setOnClickListener(clickListener);
        // ARGB black with alpha 0x33, a light dim behind the content.
        ColorDrawable dw = new ColorDrawable(0x33000000);// 设置透明背景
        popWin.setBackgroundDrawable(dw);
        return popWin;
    }
}
