/*
 * Shows a three-row payment picker (account, Alipay, WeChat), marks one row as chosen from the
 * type passed in, and reports a tap through Callback before closing. The constructor only stores
 * the type and context. onCreate fills the layout with initView, installs it, then widens the
 * window with resize. The same codes run in both directions: 0 for Alipay, 1 for account, 2 for
 * WeChat, so the value a tap reports matches the type that would mark that row.
 */
package com.sydara.app.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydara.app.client.R;
import com.sydara.app.client.util.WindowUtils;

public class PaymentTypeSelectDialog extends Dialog implements View.OnClickListener, View.OnKeyListener {

    private View view = null;
    private LinearLayout llAccount;
    private LinearLayout llAlipay;
    private LinearLayout llWechat;

    private ImageView imgAccount;
    private ImageView imgAlipay;
    private ImageView imgWeChat;
    /**
     * Selection code from the constructor. -1 also disables the account row, and any value outside
     * -1 to 2 leaves the icons and clickability as the layout defines them.
     */
    private int type;
    /**
     * Kept for ContextCompat.getColor when colouring the account row.
     */
    private Context context;

    private Callback callback;

    public PaymentTypeSelectDialog(Context context, int theme, int type) {
        super(context, theme);
        this.type = type;
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // setContentView receives the view built by initView, so initView has to run first; view
        // stays null until it does.
        setContentView(view);
        resize();
    }

    private void initView() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.view_payment_select_dialog, null);

        llAccount = (LinearLayout) view.findViewById(R.id.ll_account);
        llAlipay = (LinearLayout) view.findViewById(R.id.ll_alipay);
        llWechat = (LinearLayout) view.findViewById(R.id.ll_we_chat);

        imgAccount = (ImageView) view.findViewById(R.id.img_account_select);
        imgAlipay = (ImageView) view.findViewById(R.id.img_alipay_select);
        imgWeChat = (ImageView) view.findViewById(R.id.img_we_chat_select);

        // Types -1 and 0 both mark Alipay; they differ only in whether the account row can be
        // tapped and in its background colour.
        switch (type) {
            case -1:
                // setOnClickListener below makes the view clickable again, so clicking is turned
                // off once more after the listeners are set.
                llAccount.setClickable(false);
                llAccount.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_main));
                imgAccount.setImageResource(R.mipmap.ic_order_place_un_select);
                imgAlipay.setImageResource(R.mipmap.ic_order_place_selected);
                imgWeChat.setImageResource(R.mipmap.ic_order_place_un_select);
                break;
            case 0:
                llAccount.setClickable(true);
                llAccount.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                imgAccount.setImageResource(R.mipmap.ic_order_place_un_select);
                imgAlipay.setImageResource(R.mipmap.ic_order_place_selected);
                imgWeChat.setImageResource(R.mipmap.ic_order_place_un_select);
                break;
            case 1:
                llAccount.setClickable(true);
                llAccount.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                imgAccount.setImageResource(R.mipmap.ic_order_place_selected);
                imgAlipay.setImageResource(R.mipmap.ic_order_place_un_select);
                imgWeChat.setImageResource(R.mipmap.ic_order_place_un_select);
                break;
            case 2:
                llAccount.setClickable(true);
                llAccount.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                imgAccount.setImageResource(R.mipmap.ic_order_place_un_select);
                imgAlipay.setImageResource(R.mipmap.ic_order_place_un_select);
                imgWeChat.setImageResource(R.mipmap.ic_order_place_selected);
                break;
        }

        llAccount.setOnClickListener(this);
        llAlipay.setOnClickListener(this);
        llWechat.setOnClickListener(this);
        // Only type -1 needs this, since the other cases already left the account row clickable.
        if (type == -1) {
            llAccount.setClickable(false);
        }

    }

    private void resize() {
        Window dialogWindow = getWindow();
        int width = WindowUtils.getScreenWidth(dialogWindow);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The int cast truncates: a screen 1080 pixels wide gives a dialog 918 pixels wide.
        p.width = (int) (width * 0.85);
        dialogWindow.setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        // Each row reports its own code, and the dialog closes after any tap whether or not a
        // callback was set.
        switch (v.getId()) {
            case R.id.ll_account:
                if (null != callback)
                    callback.callBack(1);
                break;
            case R.id.ll_alipay:
                if (null != callback)
                    callback.callBack(0);
                break;
            case R.id.ll_we_chat:
                if (null != callback)
                    callback.callBack(2);
                break;
        }
        dismiss();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // True only for the first, non-repeated back key event; every other key, and held-down
        // back repeats, give false.
        return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
    }

    /**
     * Receives the code of the tapped row: 0 for Alipay, 1 for account, 2 for WeChat.
     */
    public interface Callback {
        void callBack(int type);
    }

}
