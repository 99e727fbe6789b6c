/*
 * Shows short toasts with a custom layout, reusing one static Toast so each call puts a freshly
 * inflated view into the shared instance.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.shuyu.gsyvideoplayer.R;

public class ToastUtils {

    private static View view;
    private static Toast toast;

    public static void showToast(Context context, String content) {

        view = View.inflate(context, R.layout.view_defined_toast, null);
        TextView toast_content = (TextView) view.findViewById(R.id.tv_toast);
        toast_content.setText(content);
        // The Toast is built with the first caller's context, and later calls only replace its
        // view and show it again.
        if (toast == null) {
            toast = new Toast(context);
        }
        toast.setMargin(0, 0.1f);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();

    }
}
