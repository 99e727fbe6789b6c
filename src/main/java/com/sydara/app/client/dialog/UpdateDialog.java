/*
 * Shows a titled message with up to two text buttons and reports which one was tapped through
 * Callback. The constructor stores the texts, and initView applies them during onCreate before the
 * view is installed and the window is set to 70% of screen width.
 */
package com.sydara.app.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.util.WindowUtils;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private View view = null;
    private TextView tvTitle;
    private TextView tvMsg;
    private TextView tvLeft;
    private TextView tvRight;

    private String title;
    private String msg;
    private String left;
    private String right;

    private Callback callback;
    private Context context;

    /**
     * Any of the four strings may be null or empty; a null title or message just leaves that text
     * blank.
     */
    public UpdateDialog(Context context, int theme, String title, String msg, String left, String right) {
        super(context, theme);
        this.context = context;

        this.title = title;
        this.msg = msg;
        this.left = left;
        this.right = right;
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
        view = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvLeft = (TextView) view.findViewById(R.id.tv_left);
        tvRight = (TextView) view.findViewById(R.id.tv_right);
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);

        tvTitle.setText(title);
        tvMsg.setText(msg);
        tvLeft.setText(left);
        tvRight.setText(right);

        // An empty or null label hides its button entirely, so passing only a right label gives a
        // single-button dialog.
        if (TextUtils.isEmpty(left)) {
            tvLeft.setVisibility(View.GONE);
        } else {
            tvLeft.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(right)) {
            tvRight.setVisibility(View.GONE);
        } else {
            tvRight.setVisibility(View.VISIBLE);
        }

        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }


    private void resize() {
        Window dialogWindow = getWindow();
        int width = WindowUtils.getScreenWidth(dialogWindow);
        int height = WindowUtils.getScreenHeight(dialogWindow);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // For example, a screen 1080 pixels wide gives a dialog 756 pixels wide; the cast
        // truncates.
        p.width = (int) (width * 0.7);
        dialogWindow.setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left button does not dismiss, so the dialog stays up after leftCallBack unless
            // the callback closes it.
            case R.id.tv_left:
                if (null != callback)
                    callback.leftCallBack();
                break;
            case R.id.tv_right:
                if (null != callback)
                    callback.rightCallBack();
                // The right button always closes the dialog, even with no callback set.
                dismiss();
                break;
        }
    }

    public interface Callback {
        void leftCallBack();

        void rightCallBack();
    }

}
