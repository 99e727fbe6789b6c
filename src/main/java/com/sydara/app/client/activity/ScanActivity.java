/*
 * Hosts a zxing CaptureFragment in fl_my_container and waits for its analysis callback. On success
 * or failure, the static jsonObject is replaced with result_type 1 and result_string set to the
 * scanned text or an empty string. The activity then returns RESULT_OK with an empty intent and
 * finishes, so callers read the result from the static field.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends BaseActivity
{
	/**
	 * Shared static result. The returned intent carries no data, so callers must read this after
	 * RESULT_OK arrives.
	 */
	public static JSONObject jsonObject = new JSONObject();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_activity);

		SysApplication.getInstance().addActivity(this);

		setBack();

		CaptureFragment captureFragment = new CaptureFragment();

		captureFragment.setAnalyzeCallback(analyzeCallback);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_my_container, captureFragment)
				.commit();
	}

	CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback()
	{
		@Override
		public void onAnalyzeSuccess(Bitmap mBitmap, String result)
		{
			jsonObject=new JSONObject();
			try
			{
				jsonObject.put("result_type", 1);
				jsonObject.put("result_string", result);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			Intent resultIntent = new Intent();
			ScanActivity.this.setResult(RESULT_OK, resultIntent);
			ScanActivity.this.finish();
		}

		@Override
		public void onAnalyzeFailed()
		{
			// Failure also reports RESULT_OK; only the empty result_string tells it apart from a
			// success.
			jsonObject=new JSONObject();

			try
			{
				jsonObject.put("result_type", 1);
				jsonObject.put("result_string", "");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			Intent resultIntent = new Intent();
			ScanActivity.this.setResult(RESULT_OK, resultIntent);
			ScanActivity.this.finish();
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}
}
