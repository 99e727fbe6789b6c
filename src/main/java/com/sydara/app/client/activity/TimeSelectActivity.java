/*
 * Lets the user pick either a single month or a start/end day range with one DatePicker, then
 * returns the choice to the caller. The flags isMonth and isStart decide which of the three
 * selection strings the picker's change listener writes, and the matching TextView is updated
 * alongside. Both initDate and initDateView reset a selection to today and re-init the picker with
 * a fresh listener. The Done button checks the selections through DateUtil comparisons and only
 * then sends them back as intent extras with result code 7117.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.ToastUtils;
import com.sydara.app.client.R;

import dev.mirror.library.android.util.DateUtil;

import java.util.Calendar;

public class TimeSelectActivity extends BaseActivity {

    private DatePicker datePicker;

    private TextView mTvTimeSelect, mTvMonth, mTvStart, mTvEnd;

    private LinearLayout mLlTimeSelect, mLlMonth, mLlDay, mLlStart, mLlEnd;

    private TextView mTvStartLine, mTvEndLine;

    private LinearLayout mLlDatePicker;

    /**
     * isMonth starts true, matching the day column hidden in initView; isStart decides whether
     * day-mode picks go to the start or the end field.
     */
    private boolean isStart = true, isMonth = true;

    /**
     * An empty string means unset; selectEndDay stays empty until the user taps the end field or
     * picks an end day, which the Done handler checks.
     */
    private String selectMonth = "", selectStartDay = "", selectEndDay = "";

    /**
     * Today's values, fixed each time initDate runs and used as upper bounds in the Done checks.
     */
    private String curDay, curMonth;

    private String formatMonth = "%d-%02d";//年月选择格式
    private String formatDay = "%d-%02d-%02d";//年月日选择格式

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_select);
        initView();
    }

    /**
     * 初始化View
     **/
    private void initView() {
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        mLlTimeSelect = (LinearLayout) findViewById(R.id.ll_time_select);
        mTvTimeSelect = (TextView) findViewById(R.id.tv_time_select);
        mLlMonth = (LinearLayout) findViewById(R.id.ll_month);
        mTvMonth = (TextView) findViewById(R.id.tv_month);
        mLlDay = (LinearLayout) findViewById(R.id.ll_day);
        mLlStart = (LinearLayout) findViewById(R.id.ll_start);
        mTvStart = (TextView) findViewById(R.id.tv_start);
        mTvStartLine = (TextView) findViewById(R.id.tv_start_line);
        mLlEnd = (LinearLayout) findViewById(R.id.ll_end);
        mTvEnd = (TextView) findViewById(R.id.tv_end);
        mTvEndLine = (TextView) findViewById(R.id.tv_end_line);
        mLlDatePicker = (LinearLayout) findViewById(R.id.ll_date_picker);

        // Hiding the day column makes the picker start in month mode, consistent with isMonth
        // being true.
        DateUtil.setDatePickerDividerColor(datePicker, getResources().getColor(R.color.bg_blue));
        DateUtil.showDay(datePicker, false);

        // Must run after the views are found, since it writes into mTvMonth and mTvStart and
        // re-inits datePicker.
        initDate();

        setBack();
        setTitleText("选择时间");
        TextView tvRight = (TextView) findViewById(R.id.right_text);
        tvRight.setText("完成");
        tvRight.setTextColor(getResources().getColor(R.color.bg_blue));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Day mode runs three checks in order and stops at the first failure with a toast:
                // compareDateDay of start against today, then that an end day exists, then
                // compareDateDay of start against end; month mode only checks compareDateMonth of
                // selectMonth against curMonth.
                if (!isMonth) {
                    if (!DateUtil.compareDateDay(selectStartDay, curDay)) {
                        ToastUtils.showToast(self, "开始时间不能大于当前时间");
                        return;
                    }
                    if (TextUtils.isEmpty(selectEndDay)) {
                        ToastUtils.showToast(self, "请选择结束时间");
                        return;
                    }
                    if (!DateUtil.compareDateDay(selectStartDay, selectEndDay)) {
                        ToastUtils.showToast(self, "结束时间不能小于开始时间");
                        return;
                    }
                } else {
                    if (!DateUtil.compareDateMonth(selectMonth, curMonth)) {
                        ToastUtils.showToast(self, "选择时间不能大于于当前时间");
                        return;
                    }
                }

                // All four extras are sent whatever the mode, so in month mode the start day still
                // holds today's value from initDate and the end day is empty.
                Intent intent = new Intent();
                intent.putExtra("isMonth", isMonth);
                intent.putExtra("selectMonth", selectMonth);
                intent.putExtra("selectStartDay", selectStartDay);
                intent.putExtra("selectEndDay", selectEndDay);
                setResult(7117, intent);
                finish();
            }
        });

        mLlTimeSelect.setOnClickListener(this);
        mLlMonth.setOnClickListener(this);
        mLlStart.setOnClickListener(this);
        mLlEnd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The branch tests the old isMonth value, and the flag flips only after initDate has
            // reset the selections; since the picker listener reads isMonth on every change, later
            // picks follow the new mode.
            case R.id.ll_time_select:
                if (isMonth) {
                    mTvTimeSelect.setText("按日查询");
                    DateUtil.showDay(datePicker, true);
                    mLlMonth.setVisibility(View.GONE);
                    mLlDay.setVisibility(View.VISIBLE);
                    // Entering day mode makes the start field the active one.
                    isStart = true;
                } else {
                    mTvTimeSelect.setText("按月查询");
                    DateUtil.showDay(datePicker, false);
                    mLlMonth.setVisibility(View.VISIBLE);
                    mLlDay.setVisibility(View.GONE);
                    isStart = false;
                }
                initDate();
                isMonth = !isMonth;
                break;

            // Highlights the start underline, resets the start day to today and re-inits the
            // picker.
            case R.id.ll_start:
                isStart = true;
                mTvEndLine.setBackgroundColor(getResources().getColor(R.color.tv_3));
                mTvStartLine.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                initDateView();
                break;

            // Tapping the end field fills selectEndDay with today, so the empty-end check on Done
            // passes from then on.
            case R.id.ll_end:
                isStart = false;
                mTvEndLine.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                mTvStartLine.setBackgroundColor(getResources().getColor(R.color.tv_3));
                initDateView();
                break;
        }
    }

    /**
     * 初始化日期
     **/
    private void initDate() {
        // Clearing first leaves selectEndDay empty, since only the month and start day are
        // refilled below.
        selectMonth = "";
        selectEndDay = "";
        selectStartDay = "";

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from zero, so one is added; with %02d a month index of 2 is
        // written as 03.
        curMonth = String.format(formatMonth, year, month + 1);
        curDay = String.format(formatDay, year, month + 1, day);

        selectMonth = String.format(formatMonth, year, month + 1);
        selectStartDay = String.format(formatDay, year, month + 1, day);

        mTvMonth.setText(selectMonth);
        mTvStart.setText(selectStartDay);
        mTvEnd.setText(selectEndDay);

        // The picker is moved back to today; the listener reads isMonth and isStart each time it
        // fires, so later mode or field switches change where picks go.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (isMonth) {
                            selectMonth = String.format(formatMonth, year, monthOfYear + 1);
                            mTvMonth.setText(selectMonth);
                        } else {
                            if (isStart) {
                                selectStartDay = String.format(formatDay, year, monthOfYear + 1, dayOfMonth);
                                mTvStart.setText(selectStartDay);
                            } else {
                                selectEndDay = String.format(formatDay, year, monthOfYear + 1, dayOfMonth);
                                mTvEnd.setText(selectEndDay);
                            }
                        }
                    }
                });
    }

    /**
     * 切换开始时间和结束时间更新DateView
     **/
    private void initDateView() {
        // Unlike initDate, only the active day field is reset here, so the other day and the month
        // keep their values.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (isStart) {
            selectStartDay = String.format(formatDay, year, month + 1, day);
            mTvStart.setText(selectStartDay);
        } else {
            selectEndDay = String.format(formatDay, year, month + 1, day);
            mTvEnd.setText(selectEndDay);
        }

        // Re-init moves the picker to today so its shown date matches the field just reset; the
        // listener body is the same as in initDate.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (isMonth) {
                            selectMonth = String.format(formatMonth, year, monthOfYear + 1);
                            mTvMonth.setText(selectMonth);
                        } else {
                            if (isStart) {
                                selectStartDay = String.format(formatDay, year, monthOfYear + 1, dayOfMonth);
                                mTvStart.setText(selectStartDay);
                            } else {
                                selectEndDay = String.format(formatDay, year, monthOfYear + 1, dayOfMonth);
                                mTvEnd.setText(selectEndDay);
                            }
                        }
                    }
                });
    }
}
