/*
 * Shows the result of an order payment using values passed in the launching Intent. A status flag
 * picks the success or failure texts and logo, and a type code picks the payment-method label; the
 * price and name are then filled in. The back icon and the right-hand text button both finish with
 * RESULT_OK and the same INTENT_ID extra, so the caller gets the same result whichever way the
 * user leaves. The activity registers itself with SysApplication in onCreate and unregisters in
 * onDestroy.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.util.NumberUtil;

public class OrderSuccessfulActivity extends BaseActivity {

    private TextView mTvPayTitle, mTvRight, mTvName, mTvPayType, mTvPrice, mTvStatus, mTvTitle;
    private ImageView mImgLogo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_successful);

        // Registered with SysApplication here and removed in onDestroy, so these two calls must
        // stay paired.
        SysApplication.getInstance().addActivity(this);

        // mImgBack is inherited from BaseActivity; the listener set below replaces any earlier one
        // on that view, so the back icon returns a result instead of only closing.
        mImgBack = (ImageView) findViewById(R.id.left_icon);
        mImgBack.setImageResource(R.mipmap.ic_back);

        //重写返回键的点击事件
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_ID", "支付订单");
                resultIntent.putExtras(bundle);
                // The result is set before finish() so that the caller receives it.
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        mTvPayTitle = (TextView) findViewById(R.id.pay_title);
        mTvRight = (TextView) findViewById(R.id.right_text);
        mTvName = (TextView) findViewById(R.id.name);
        mTvPayType = (TextView) findViewById(R.id.pay_type);
        mTvPrice = (TextView) findViewById(R.id.price);
        mTvStatus = (TextView) findViewById(R.id.order_status);
        mImgLogo = (ImageView) findViewById(R.id.img);
        mTvTitle = (TextView) findViewById(R.id.title);

        mTvRight.setText("完成");
        // Taps go to this activity's onClick override, which handles right_text.
        mTvRight.setOnClickListener(this);

        if (getIntent() == null) {
            showToast("订单支付异常");
            finish();
        }

        // Missing extras fall back to defaults: price 0.0, type 0 (balance label) and status 0,
        // which the branch below shows as a failed payment.
        String name = getIntent().getStringExtra("INTENT_NAME");
        double price = getIntent().getDoubleExtra("INTENT_PRICE", 0.0);
        int type = getIntent().getIntExtra("INTENT_TYPE", 0);
        int status = getIntent().getIntExtra("INTENT_ID", 0);

        // Only status 1 counts as success; any other value, including the default 0, swaps in the
        // fail logo and relabels the title view as the failure reason heading.
        if (status == 1) {
            mTvStatus.setText("支付成功");
            setTitleText("支付成功");
            mTvPayTitle.setText("支付成功");
        } else {
            mTvStatus.setText("支付失败");
            mImgLogo.setImageResource(R.mipmap.ic_pay_fail);
            mTvTitle.setText("失败原因");
            setTitleText("支付失败");
            mTvPayTitle.setText("支付失败");
        }

        // Case 3 overwrites the status text set above, so this switch must run after the status
        // branch; unknown types leave the pay-type label as the layout has it.
        switch (type) {
            case 8:
                mTvPayType.setText("免费课程");
                break;
            case 0:
                //余额支付
                mTvPayType.setText("余额支付");
                break;
            case 1:
                //支付宝支付
                mTvPayType.setText("支付宝支付");
                break;
            case 2:
                //微信支付
                mTvPayType.setText("微信支付");
                break;
            case 3:
                //开通支付宝
                mTvPayType.setText("支付宝支付");
                mTvStatus.setText("支付绑定成功");
                break;
            default:
                break;
        }

        // A price of exactly 0 shows the yen sign (U+00A5) followed by the free label; any other
        // amount is formatted by NumberUtil.doubleToString after the sign.
        mTvPrice.setText("\u00A5" + (price == 0 ? "免费" : NumberUtil.doubleToString(price)));
        mTvName.setText(name);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; this override handles only right_text.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right_text:   //完成
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_ID", "支付订单");
                resultIntent.putExtras(bundle);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
