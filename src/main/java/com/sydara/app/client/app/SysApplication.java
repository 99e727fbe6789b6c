package com.sydara.app.client.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity stacks of the app: every screen that registers here is closed by exit(); the main tab
 * screens survive returnMainActivity(); the "study card" flow has its own stack that
 * clearStudyCardActivity() closes after a purchase.
 */
public class SysApplication {

	private static SysApplication instance;

	private List<Activity> mList = new ArrayList<>();
	private List<Activity> mMainList = new ArrayList<>();
	private List<Activity> mStudyCardList = new ArrayList<>();

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!mList.contains(activity)) {
			mList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	public void addMainActivity(Activity activity) {
		if (!mMainList.contains(activity)) {
			mMainList.add(activity);
		}
	}

	public void removeMainActivity(Activity activity) {
		mMainList.remove(activity);
	}

	public void addStutyCardActivity(Activity activity) {
		if (!mStudyCardList.contains(activity)) {
			mStudyCardList.add(activity);
		}
	}

	public void removeStudyCardActivity(Activity activity) {
		mStudyCardList.remove(activity);
	}

	/** Finishes every screen of the study card flow. */
	public void clearStudyCardActivity() {
		for (Activity activity : new ArrayList<>(mStudyCardList)) {
			finish(activity);
		}
		mStudyCardList.clear();
	}

	/** Finishes every screen except the main tab screens. */
	public void returnMainActivity() {
		for (Activity activity : new ArrayList<>(mList)) {
			if (!mMainList.contains(activity)) {
				finish(activity);
				mList.remove(activity);
			}
		}
	}

	/** Finishes every registered screen. */
	public void exit() {
		for (Activity activity : new ArrayList<>(mList)) {
			finish(activity);
		}
		for (Activity activity : new ArrayList<>(mMainList)) {
			finish(activity);
		}
		mList.clear();
		mMainList.clear();
		mStudyCardList.clear();
	}

	private void finish(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
