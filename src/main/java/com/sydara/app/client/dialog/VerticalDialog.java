/*
 * Shows up to three stacked text options and reports which one was tapped through Callback. The
 * constructor stores the three labels. onCreate builds the view in initView, installs it and sets
 * the window to 85% of screen width. An empty label hides its option together with the divider
 * line that goes with it, and a tap never closes the dialog on its own.
 */
package com.sydara.app.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.util.WindowUtils;

public class VerticalDialog extends Dialog implements View.OnClickListener, View.OnKeyListener {

    private View view = null;
    private TextView tvTop;
    private TextView tvCenter;
    private View viewLine1;
    private View viewLine2;
    private TextView tvBotoom;

    private String top;
    private String center;
    private String botoom;

    private Callback callback;
    private Context context;

    public VerticalDialog(Context context, int theme, String top, String center, String botoom) {
        super(context, theme);
        this.context = context;

        this.top = top;
        this.center = center;
        this.botoom = botoom;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(view);
        resize();
    }

    private void initView() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_vertical, null);

        tvTop = (TextView) view.findViewById(R.id.tv_top);
        viewLine1 = view.findViewById(R.id.view_lin_1);
        tvCenter = (TextView) view.findViewById(R.id.tv_center);
        viewLine2 = view.findViewById(R.id.view_lin_2);
        tvBotoom = (TextView) view.findViewById(R.id.tv_botoom);

        // The top option has no divider of its own, so hiding it removes only the text.
        if (TextUtils.isEmpty(top)) {
            tvTop.setVisibility(View.GONE);
        } else {
            tvTop.setVisibility(View.VISIBLE);
            tvTop.setText(top);
        }

        // The first divider belongs to the center option: with center empty and the others set,
        // top and bottom show with only the second divider between them.
        if (TextUtils.isEmpty(center)) {
            tvCenter.setVisibility(View.GONE);
            viewLine1.setVisibility(View.GONE);
        } else {
            tvCenter.setVisibility(View.VISIBLE);
            viewLine1.setVisibility(View.VISIBLE);
            tvCenter.setText(center);
        }

        if (TextUtils.isEmpty(botoom)) {
            tvBotoom.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
        } else {
            tvBotoom.setVisibility(View.VISIBLE);
            viewLine2.setVisibility(View.VISIBLE);
            tvBotoom.setText(botoom);
        }

        // Hidden options keep their listeners, but a view set to GONE cannot be tapped.
        tvTop.setOnClickListener(this);
        tvCenter.setOnClickListener(this);
        tvBotoom.setOnClickListener(this);
    }

    private void resize() {
        Window dialogWindow = getWindow();
        int width = WindowUtils.getScreenWidth(dialogWindow);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // For example, a screen 1080 pixels wide gives a dialog 918 pixels wide; the cast
        // truncates.
        p.width = (int) (width * 0.85);
        dialogWindow.setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        // No case calls dismiss, so the callback has to close the dialog if that is wanted; a tap
        // with no callback set does nothing.
        switch (v.getId()) {
            case R.id.tv_botoom:
                if (null != callback)
                    callback.botoomCallBack();
                break;
            case R.id.tv_center:
                if (null != callback)
                    callback.centerCallBack();
                break;
            case R.id.tv_top:
                if (null != callback)
                    callback.topCallBack();
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // True only for the first, non-repeated back key press; other keys and held-down repeats
        // give false.
        return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
    }

    public interface Callback {
        void topCallBack();

        void centerCallBack();

        void botoomCallBack();
    }

}
