/*
 * Stand-in for lib_zxing's scanning fragment. Scanning needs the camera, a device that is not here:
 * this is a plain fragment that shows a note and delivers no scan.
 */
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydara.app.client.R;

public class CaptureFragment extends Fragment {
	private CodeUtils.AnalyzeCallback analyzeCallback;

	public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
		this.analyzeCallback = analyzeCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView note = new TextView(inflater.getContext());
		note.setGravity(Gravity.CENTER);
		note.setText(R.string.stub_capture_no_camera);
		return note;
	}
}
