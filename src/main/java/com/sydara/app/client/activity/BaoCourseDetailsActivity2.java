/*
 * Shows a landscape, D-pad-driven details screen for a course bundle. loadData fetches the bundle,
 * then records it in play history, binds the three-page pager and buy and collect state, and
 * prepares the first lesson in the video player. A lesson starts by playing a fixed clip; when
 * that clip completes and isPlayAD is false, the lesson's own URL is loaded after a one-second
 * delay. onKeyDown, the progress bar key listener and mPreView together handle remote-control
 * focus, start and seek. The buy button fetches a QR code image, and the order, collect and
 * study-card requests share one HTTP client and one "100001" account-error dialog.
 */
package com.sydara.app.client.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.utils.ToastUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.sydara.app.client.R;
import com.sydara.app.client.adapter.CourseListAdapter;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Address;
import com.sydara.app.client.bean.BaoCourse;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.bean.DataHolder2;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.fragment.BaoCourseDetailsFragment;
import com.sydara.app.client.fragment.BaoCourseGridViewFragment2;
import com.sydara.app.client.fragment.BaoCourseTableFragment2;
import com.sydara.app.client.popuWindow.TipPopWindow;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.ShareUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.gsy.video.listener.SampleListener;
import dev.mirror.gsy.video.video.LandLayoutVideo;
import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.util.NetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程包课程详情
 */
public class BaoCourseDetailsActivity2 extends BaseActivity {
	private Context cc;
	/**
	 * Static, so it is shared by every instance; false means the next ENTER or CENTER on top_lay
	 * starts the first lesson, and true means the player's start button is clicked instead.
	 */
	public static boolean isClick = false;
	private View parentView;
	private TextView mTvBuy;
	private TextView mTvSelect;
	private TipPopWindow tipPop;
	public RadioGroup mRGView;
	public RadioButton mRb1, mRb2, mRb3;
	private TextView mTvCollect;
	private LinearLayout mLlCollect;
	private ImageView mImgCollect;
	private LinearLayout llShare;
	private TextView mTvConsult;
	/**
	 * Replaced on each successful loadData, then sorted in initVideo, whose first element supplies
	 * the first lesson.
	 */
	private List<BaoCourse.CourseList> mListLession = new ArrayList<>();
	private String mCourseId;
	private JSONObject student = new JSONObject();
	private JSONObject teacher = new JSONObject();
	private JSONObject venderInfo = new JSONObject();
	private String mVideoTitle;
	private View mPreView;
	LandLayoutVideo detailPlayer;
	LinearLayout activityDetailPlayer;
	private OrientationUtils orientationUtils;
	private RelativeLayout mViewPlayer;
	private Dialog mDialog;
	private boolean isPause;
	public ViewPager viewPager;
	private MyViewPagerAdapter mViewPagerAdapter;
	/**
	 * Used both as the adapter's page count and as the off-screen page limit, so all three
	 * fragments stay alive; setViewPagerFragment handles only positions 0 to 2.
	 */
	private int mViewPagerCount = 3;
	private BaoCourse mCourse;
	private List<Address> mListAddress = new ArrayList<Address>();
	/**
	 * A value of 1 makes submitOrder add the "INTENT_DISTRBUTION" extra as counterId.
	 */
	private int FROM_TYPE = 0;
	private PopupWindow mPopupWindowsCard;
	private LinearLayout mTopLay;
	private CourseListAdapter mAdapterLession;
	private boolean isBuyAll = false;
	private boolean isBuyedCourse = false;
	private boolean isBuyFromBtn = false;
	private boolean isFreeLesson = true;
	private JSONArray selectArray = new JSONArray();
	private String lesionId = "";
	/**
	 * A value of 3 makes bindView open the pager on its second page.
	 */
	private int intentType = 0;
	/**
	 * Passed to every pager fragment under "INTENT_NAME" and never changed here, so it is always
	 * 0.
	 */
	private int index = 0;
	private boolean isCollect = false;
	/**
	 * Copied from the course in bindView; 0 makes the buy button fetch the payment QR code, and
	 * any other value clears the study-card activities.
	 */
	private int isBuy = 0;
	/**
	 * While true, completion of the clip set up by startVideoPlayer does nothing.
	 * lessionVideoStart clears it so that the clip's completion switches to the lesson URL once.
	 */
	private boolean isPlayAD = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Landscape is requested before super.onCreate and again after the player is found, so the
		// layout is inflated in landscape from the start.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		cc = this;
		isClick = false;
		parentView = getLayoutInflater().inflate(R.layout.activity_bao_course_details2, null);
		setContentView(parentView);
		SysApplication.getInstance().addActivity(this);
		SysApplication.getInstance().addStutyCardActivity(this);
		// Returning here leaves every view field null, so later callbacks that use them must not
		// run in this state.
		if (getIntent() == null) {
			showToast("未获取到课程信息");
			return;
		}
		// FROM_TYPE and intentType both read the same "INTENT_TYPE" extra, but they are checked
		// against different values (1 and 3).
		FROM_TYPE = getIntent().getIntExtra("INTENT_TYPE", 0);
		mViewPlayer=findViewById(R.id.view_player);
		mImgBackVideo = findViewById(R.id.img_back_video);
		mImgBackVideo.setOnClickListener(this);
		mCourseId = getIntent().getStringExtra("INTENT_ID");
		lesionId = getIntent().getStringExtra("INTENT_NAME");
		intentType = getIntent().getIntExtra("INTENT_TYPE", 0);
		mTvBuy = findViewById(R.id.tv_buy);
		mTvSelect = findViewById(R.id.tv_select);
		viewPager = findViewById(R.id.view_bao_pager);
		mRGView = findViewById(R.id.view_rg);
		mRb1 = findViewById(R.id.rb1);
		mRb2 = findViewById(R.id.rb2);
		mRb3 = findViewById(R.id.rb3);
		// These listeners exist for D-pad use: moving focus onto a radio button switches the
		// pager, with no click needed. The checked-change listener in bindView covers touch.
		mRb1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b){
					viewPager.setCurrentItem(0);
				}
			}
		});
		mRb2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b){
					viewPager.setCurrentItem(1);
				}
			}
		});
		mRb3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b){
					viewPager.setCurrentItem(2);
				}
			}
		});
		
		mTvCollect = findViewById(R.id.tv_collect);
		mLlCollect = findViewById(R.id.ll_collect);
		mImgCollect = findViewById(R.id.img_collect);
		llShare = findViewById(R.id.ll_consult);
		mTvConsult = findViewById(R.id.tv_consult);
		mLlCollect.setOnClickListener(this);
		llShare.setOnClickListener(this);

		detailPlayer = findViewById(R.id.detail_player);
		activityDetailPlayer = findViewById(R.id.activity_detail_player);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mRightLay = findViewById(R.id.right_lay);
		mTopLay = findViewById(R.id.top_lay);
		mTopLay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
			}
		});
		// Order matters: loadData creates mHttpClient when it is null, and loadAddress uses it
		// without a null check; progressAction needs detailPlayer, which was found above.
		loadData();
		loadAddress();
		progressAction();
	}

	/**
	 * Posts the bundle id, plus the token when logged in, and shows a progress dialog that both
	 * callbacks dismiss. On success it rebuilds mListLession and runs bindPlayHistoryKey, bindView
	 * and initVideo in that order.
	 */
	private void loadData() {
		showProgressDialog("正在加载数据");
		if (mHttpClient == null) {
			mHttpClient = new AppHttpClient();
		}
		JSONObject jb = new JSONObject();
        try {
			// isUserLogin of -1 means logged out; a guest request carries only the id.
			if (AppContext.isUserLogin != -1) {
				jb.put("token", AppContext.getUserToken());
			}
			jb.put("id", mCourseId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHttpClient.postData2("course/bundle/detail.html", jb, new AppAjaxCallback.onResultListener() {

			@Override
			public void onResult(String data, String msg, int errorCode) {
				cancelProgressDialog();
				mCourse = new BaoCourse();
				// The new BaoCourse created on the line above is discarded, because the parsed
				// object replaces it.
				mCourse = JsonUtils.parse(data, BaoCourse.class);
				mTvSelect.setVisibility(View.GONE);
				if (TextUtils.isEmpty(String.valueOf(mCourse.getBundlePrice()))) {
					mCourse.setBundlePrice(0.00);
				}
				mListLession = new ArrayList<>();
				// With a null course list, none of history, binding or video setup happens, and
				// the screen keeps its earlier state.
				if (mCourse.getCourseList() !=null){
					mListLession.addAll(mCourse.getCourseList());
					bindPlayHistoryKey(data);
					bindView();
					initVideo();
				}
			}

			@Override
			public void onError(String msg, int errorCode) {
				// Error 100001 opens the account dialog: left exits the app, right opens code
				// login with request 7001, which onActivityResult uses to reload. Other errors
				// show the generic network message.
				if (errorCode == 100001) {
					//账户异常提示
					UpdateDialog dialog = AppContext.initDialog(BaoCourseDetailsActivity2.this);
					dialog.setCallback(new UpdateDialog.Callback() {
						@Override
						public void leftCallBack() {
							SysApplication.getInstance().exit();
						}

						@Override
						public void rightCallBack() {
							Intent intent = new Intent();
							intent.setClass(self, CodeLoginActivity.class);
							startActivityForResult(intent,7001);
						}
					});
					dialog.show();
				}else {
					showToast(getResources().getString(R.string.net_error));
				}
				cancelProgressDialog();
			}
		});
	}

	/**
	 * Runs only when logged in and fills mListAddress from the user's address list.
	 */
	private void loadAddress() {
		if (AppContext.isUserLogin != -1) {
			JSONObject jb = new JSONObject();

			try {
				jb.put("token", AppContext.getUserToken());
				jb.put("userId", AppContext.getUserInfo().getUserId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// No null check here; this depends on loadData, which always runs first in onCreate,
			// having created mHttpClient.
			mHttpClient.postData("user/getUserAddressList.html", jb, new AppAjaxCallback.onRecevierDataListener<Address>() {
				@Override
				public void onReceiverData(List<Address> data, String msg, int errorCode) {
					// An empty response leaves any earlier addresses in place rather than clearing
					// them.
					if (!data.isEmpty()) {
						mListAddress.clear();
						mListAddress.addAll(data);
					}
				}

				@Override
				public void onReceiverError(String msg, int errorCode) {
					if (errorCode == 100001) {
						//账户异常提示
						UpdateDialog dialog = AppContext.initDialog(BaoCourseDetailsActivity2.this);
						dialog.setCallback(new UpdateDialog.Callback() {
							@Override
							public void leftCallBack() {
								SysApplication.getInstance().exit();
							}

							@Override
							public void rightCallBack() {
								Intent intent = new Intent();
								intent.setClass(self, CodeLoginActivity.class);
								startActivityForResult(intent,7001);
							}
						});
						dialog.show();
					}
				}

				@Override
				public Class<Address> dataTypeClass() {
					return Address.class;
				}
			});
		}
	}

	/**
	 * 保存播放历史记录
	 */
	private void bindPlayHistoryKey(String jsonData) {
		// Stores the raw detail JSON, tagged historyType 1, as the newest play-history entry. Any
		// older entry with the same bundleId is removed, so each bundle appears once.
		JSONObject jb = null;
		try {
			jb = new JSONObject(jsonData);
			jb.put("historyType", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The history is kept as a single JSON array string in shared preferences; empty means
		// this is the first entry.
		String keys = SharePreferencesUtil.getPlayHistory(getApplicationContext());
		JSONArray newJA = new JSONArray();
		if (TextUtils.isEmpty(keys)) {
			newJA.put(jb);
		} else {
			try {
				List<Object> list = new ArrayList<>();
				JSONArray ja = new JSONArray(keys);
				JSONArray dataJson = new JSONArray();
				// Example: stored [A, B, C] where B has this bundle's id becomes [new, A, C],
				// because B is skipped and the new entry is inserted at index 0 of list.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jsonObject = ja.getJSONObject(i);
					String id = jsonObject.optString("bundleId");
					if (!id.equals(mCourse.getBundleId())) {
						dataJson.put(jsonObject);
						list.add(jsonObject);
					}
				}
				dataJson.put(jb);
				list.add(0, jb);
				newJA = new JSONArray(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if (newJA != null) {
			SharePreferencesUtil.savePlayHistory(getApplicationContext(), newJA.toString());
		}
	}

	/**
	 * firstLession is fixed by initVideo and replayed by firstVideo. curLession tracks whatever
	 * startVideoPlayer last set up.
	 */
	private BaoCourse.CourseList.Lessons firstLession;
	private BaoCourse.CourseList.Lessons curLession;
	private String mCouponId;
	/**
	 * "-1" is sent as addressId when no address has been chosen.
	 */
	private String mAddressId = "-1";
	/**
	 * A coupon is applied only when this is greater than 0; mCouponId is sent only in that case.
	 */
	private double mCouponPirce = 0.0;

	/**
	 * Chooses the first lesson after sorting, builds the cover thumbnail and configures the
	 * player. It prepares the lesson only when it is free or already bought; otherwise it sets
	 * play status 2.
	 */
	private void initVideo() {
		// Uses CourseList's natural ordering. Without at least one course holding at least one
		// lesson there is no first lesson, and video setup stops.
		Collections.sort(mListLession);
		if (mListLession.isEmpty() || mListLession.get(0).getLesson() == null
				|| mListLession.get(0).getLesson().isEmpty()) {
			return;
		}
		firstLession = mListLession.get(0).getLesson().get(0);
		curLession = firstLession;
		String url;
		// The compressed URL is preferred, and the full lesson URL is used only when no compressed
		// URL is set; lessionVideoStart uses the same rule.
		if (TextUtils.isEmpty(firstLession.getCompressUrl())) {
			url = firstLession.getLessonUrl();
		} else {
			url = firstLession.getCompressUrl();
		}
		int isFirstLessionBuy = firstLession.getIsBuy();
		double firstLessionPrice = firstLession.getLessonPrice();
		mVideoTitle = firstLession.getLessonName();
		ImageView imageBackView = new ImageView(this);
		imageBackView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageBackView.setImageResource(R.mipmap.bg_default);
		if (!TextUtils.isEmpty(mCourse.getBundleImg())) {
			AppContext.displayImage(this, imageBackView, mCourse.getBundleImg());
		}

		detailPlayer.setThumbImageView(imageBackView);
		//增加title
		resolveNormalVideoUI();

		//外部辅助的旋转，帮助全屏
		if (orientationUtils != null) {
			orientationUtils.releaseListener();
		}
		orientationUtils = new OrientationUtils(this, detailPlayer);

		//初始化不打开外部的旋转
		orientationUtils.setEnable(false);

		//是否可以滑动调整
		detailPlayer.setIsTouchWiget(true);

		//关闭自动旋转
		detailPlayer.setRotateViewAuto(false);
		detailPlayer.setLockLand(false);
		detailPlayer.setShowFullAnimation(false);
		detailPlayer.setNeedLockFull(false);

		// In this screen the fullscreen button only shows or hides the right-hand panel; it does
		// not enter fullscreen.
		detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mRightLay.getVisibility() == View.VISIBLE) {
					mRightLay.setVisibility(View.GONE);
				} else {
					mRightLay.setVisibility(View.VISIBLE);
				}
			}
		});

		detailPlayer.setClickCallBackListener(new StandardGSYVideoPlayer.ClickCallBackListener() {
			@Override
			public void clickStart(int status) {

			}
		});

		// 0 is the normal play status and 2 is the buy state, which is used for a priced lesson
		// that has not been bought; startVideoPlayer is then skipped.
		int mPlayStatus = 0;
		String price = String.valueOf(firstLessionPrice);
		if (TextUtils.isEmpty(price)) { //显示试听
			isFreeLesson = true;
			startVideoPlayer(false, url, firstLession, false);
		} else { //显示立即购买、播放
			// Example: a price of 0.0 becomes "0.0", which parses to 0, so the lesson counts as
			// free and is prepared without autoplay.
			if (Double.parseDouble(price) == (0)) {
				isFreeLesson = true;
				startVideoPlayer(false, url, firstLession, false);
			} else {
				isFreeLesson = false;

				//0：未购买
				if (isFirstLessionBuy == 0) { //显示立即购买
					mPlayStatus = 2;
				} else {
					mPlayStatus = 0;
					startVideoPlayer(false, url, firstLession, false);
				}
			}
		}

		// The status is applied after any setUp, and onVideoReset then returns the player to its
		// idle UI.
		detailPlayer.setPlayStatus(mPlayStatus);
		detailPlayer.onVideoReset();
	}

	/**
	 * 开始播放视频（先播放广告，广告结束后播放课时视频）
	 * @param isPlayVideo 是否马上播放视频
	 * @param url 视频路径
	 * @param lession 课时信息
	 * @param isCheck 是否停止正在播放的音频
	 */
	private void startVideoPlayer(boolean isPlayVideo, final String url, final BaoCourse.CourseList.Lessons lession, boolean isCheck) {
		// Each call replaces orientationUtils, which the callbacks below and
		// onConfigurationChanged then use.
		curLession = lession;
		if (orientationUtils != null) {
			orientationUtils.releaseListener();
		}
		orientationUtils = new OrientationUtils(this, detailPlayer);

		// isCheck stops any audio playing in AudioActivity's service and resets the shared audio
		// status to 0, so audio and video never play together from this path.
		if (isCheck && AudioActivity.musicService != null) {
			AudioActivity.musicService.stopMusic();
			ConstansStr.PLAY_AUDIO_STATUS = 0;
		}
		final String realVideoUrl = url;
		detailPlayer.onVideoReset();
		detailPlayer.setImageViewShow(true);
		// The fixed clip is always loaded first under the lesson's title; the real lesson URL is
		// kept in realVideoUrl for onAutoComplete.
		detailPlayer.setUp("http://video.example/ad/ad01.mp4", false, null, lession.getLessonName());

		// With isPlayVideo false, as in initVideo, the clip is only prepared and waits for the
		// user to press start.
		if (isPlayVideo) {
			detailPlayer.startPlayLogic();
		}

		detailPlayer.setStandardVideoAllCallBack(new SampleListener() {
			@Override
			public void onPrepared(String url, Object... objects) {
				super.onPrepared(url, objects);
				//开始播放了才能旋转和全屏
				orientationUtils.setEnable(true);
				// isPlay marks that playback has begun; onConfigurationChanged reacts to rotation
				// only after this.
				isPlay = true;
			}

			@Override
			public void onClickStartIcon(String url, Object... objects) {
				super.onClickStartIcon(url, objects);

				if (AudioActivity.musicService != null) {
					AudioActivity.musicService.stopMusic();
					ConstansStr.PLAY_AUDIO_STATUS = 0;
				}
			}

			@Override
			public void onAutoComplete(String url, Object... objects) {
				super.onAutoComplete(url, objects);
				// It runs only when lessionVideoStart cleared isPlayAD. Setting it back to true
				// first means the lesson's own completion does not start it again.
				if (!isPlayAD) {
					isPlayAD = true;
					// After one second the lesson URL replaces the clip. If the player was
					// fullscreen, fullscreen is entered again for the new source.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								detailPlayer.setImageViewShow(true);
								detailPlayer.setUp(realVideoUrl, false, null, lession.getLessonName());
								detailPlayer.startPlayLogic();

								if (detailPlayer.isIfCurrentIsFullscreen()) {
									detailPlayer.startWindowFullscreen(BaoCourseDetailsActivity2.this, true, true);
								}
							} catch (Exception e) {
								// If loading the lesson throws, isPlayAD is cleared again, so the
								// next completion retries the switch.
								isPlayAD = false;
							}
						}
					}, 1000);
				}
			}

			@Override
			public void onClickStartError(String url, Object... objects) {
				super.onClickStartError(url, objects);
			}

			@Override
			public void onQuitFullscreen(String url, Object... objects) {
				super.onQuitFullscreen(url, objects);
				//列表返回的样式判断
				if (orientationUtils != null) {
					orientationUtils.backToProtVideo();
				}
			}

			@Override
			public void onClickStop(String url, Object... objects) {
				super.onClickStop(url, objects);
			}

			@Override
			public void onClickStopFullscreen(String url, Object... objects) {
				super.onClickStopFullscreen(url, objects);
			}

			@Override
			public void onClickResume(String url, Object... objects) {
				super.onClickResume(url, objects);
			}

			@Override
			public void onClickResumeFullscreen(String url, Object... objects) {
				super.onClickResumeFullscreen(url, objects);
			}

			@Override
			public void onClickSeekbar(String url, Object... objects) {
				super.onClickSeekbar(url, objects);
			}

			@Override
			public void onClickBlankFullscreen(String url, Object... objects) {
				super.onClickBlankFullscreen(url, objects);
			}

			@Override
			public void onEnterFullscreen(String url, Object... objects) {
				super.onEnterFullscreen(url, objects);
			}

			@Override
			public void onQuitSmallWidget(String url, Object... objects) {
				super.onQuitSmallWidget(url, objects);
			}

			@Override
			public void onEnterSmallWidget(String url, Object... objects) {
				super.onEnterSmallWidget(url, objects);
			}

			@Override
			public void onTouchScreenSeekVolume(String url, Object... objects) {
				super.onTouchScreenSeekVolume(url, objects);
			}

			@Override
			public void onTouchScreenSeekPosition(String url, Object... objects) {
				super.onTouchScreenSeekPosition(url, objects);
			}

			@Override
			public void onTouchScreenSeekLight(String url, Object... objects) {
				super.onTouchScreenSeekLight(url, objects);
			}

			@Override
			public void onPlayError(String url, Object... objects) {
				super.onPlayError(url, objects);
			}
		});
		// Locking the screen disables orientation handling and unlocking enables it again, which
		// keeps onConfigurationChanged from leaving fullscreen while locked.
		detailPlayer.setLockClickListener(new LockClickListener() {
			@Override
			public void onClick(View view, boolean lock) {
				if (orientationUtils != null) {
					//配合下方的onConfigurationChanged
					orientationUtils.setEnable(!lock);
				}
			}
		});
	}

	/**
	 * 播放视频
	 * @param lession 课时信息
	 * @param isCheckMedia 是否停止正在播放的音频
	 */
	public void lessionVideoStart(BaoCourse.CourseList.Lessons lession, boolean isCheckMedia) {
		// Plays a chosen lesson after its checks. An empty URL, a priced lesson not bought, or a
		// missing non-wifi permission each show a toast and stop. Otherwise it calls
		// startVideoPlayer with autoplay, and the fixed clip plays before the lesson.
		String url;
		if (TextUtils.isEmpty(lession.getCompressUrl())) {
			url = lession.getLessonUrl();
		} else {
			url = lession.getCompressUrl();
		}

		if (TextUtils.isEmpty(url)) {
			showToast("获取视频地址失败");
		} else {
			//是否可以滑动调整
			detailPlayer.setIsTouchWiget(true);
			detailPlayer.setProgressStatus(0);

			// Only unbought lessons are price-checked: a nonzero price blocks playback, and a zero
			// price marks the lesson as free.
			if (lession.getIsBuy() == 0) { //如果是未购买
				if (lession.getLessonPrice() != 0) {
					isFreeLesson = false;
					ToastUtils.showToast(self, "您还未购买该课程");
					return;
				} else {
					isFreeLesson = true;
				}
			}

			// When isAllowPlay is false, playback is refused even on wifi; when it is true, a
			// mobile-data connection only adds a warning.
			if (!AppContext.isAllowPlay()) {
				ToastUtils.showToast(self, "您未允许在非wifi环境下播放");
			} else {
				if (!NetUtil.isWIFIConnection(self)) {
					ToastUtils.showToast(self, "您当前为本地流量环境下播放");
				}

				// Clearing isPlayAD here is what makes the clip's completion switch to the lesson
				// URL.
				isPlayAD = false;
				mVideoTitle = lession.getLessonName();
				startVideoPlayer(true, url, lession, isCheckMedia);
			}
		}


	}

	/**
	 * Applies the collection icon and buy label from mCourse, and builds the pager only once.
	 * After an order result clears mViewPagerAdapter, a later load builds it again.
	 */
	private void bindView() {
		int type = mCourse.getIsCollection(); //是否收藏，0：未收藏，1：已收藏
		if (type == 0) {
			isCollect = false;
			mImgCollect.setBackgroundResource(R.mipmap.ic_course_collect);
		} else {
			isCollect = true;
			mImgCollect.setBackgroundResource(R.mipmap.ic_course_collected);
		}

		// The null check stops a repeat call from adding a second page listener; the radio
		// listener is simply replaced.
		if (mViewPagerAdapter == null) {
			mViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
			mRGView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
					switch (i) {
						case R.id.rb1:
							viewPager.setCurrentItem(0);
							break;
						case R.id.rb2:
							viewPager.setCurrentItem(1);
							break;
						case R.id.rb3:
							viewPager.setCurrentItem(2);
							break;
						default:
							break;
					}
				}
			});

			viewPager.setOffscreenPageLimit(mViewPagerCount);
			viewPager.setAdapter(mViewPagerAdapter);
			// Radio buttons and pages stay in sync both ways. Checking a button moves to the page
			// that is already showing, so the two listeners do not loop.
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					switch (position) {
						case 0:
							mRb1.setChecked(true);
							break;
						case 1:
							mRb2.setChecked(true);
							break;
						case 2:
							mRb3.setChecked(true);
							break;
						default:
							break;
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			// Checking rb1 at setup fires the radio listener, which selects page 0.
			mRb1.setChecked(true);
		}
		if (intentType == 3) {
			viewPager.setCurrentItem(1);
		}
		// 0 means not bought; the label switches between "buy now" and "start learning".
		isBuy = mCourse.getIsBuy();
		if (isBuy == 0) {
			mTvBuy.setText("立即购买");
		} else {
			mTvBuy.setText("开始学习");
		}

		mTvBuy.setOnClickListener(this);
		mTvSelect.setOnClickListener(this);
		initCardPopupWindows();
	}

	/**
	 * Positions 0 to 2 map to details, lesson table and grid; any other position leaves fragment
	 * null and setArguments throws. The course object goes through the DataHolder2 singleton under
	 * "INTENT_ID", not through the Bundle.
	 */
	public Fragment setViewPagerFragment(int position) {
		Fragment fragment = null;
		switch (position) {
			case 0:
				fragment = new BaoCourseDetailsFragment();
				break;
			case 1:
				fragment = new BaoCourseTableFragment2();
				break;
			case 2:
				fragment = new BaoCourseGridViewFragment2();
				break;
		}
		Bundle b1 = new Bundle();
		DataHolder2.getInstance().save("INTENT_ID", mCourse);
		b1.putInt("INTENT_TYPE", 0);
		b1.putInt("INTENT_NAME", index);
		fragment.setArguments(b1);

		return fragment;
	}

	/**
	 * Both the back image and hardware back (onBackPressed) first show the right-hand panel when
	 * it is hidden, and a second press finishes the screen.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.img_back_video:

				if (mRightLay.getVisibility() == View.VISIBLE) {

					finish();
				} else {
					mRightLay.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.ll_collect:
				if (isCollect) {
					cancelCollect();
				} else {
					addCollect();
				}
				break;
			case R.id.ll_consult:
				if (mCourse != null) {
					String title = mCourse.getBundleName();
					String desc = mCourse.getDesc();
					String url = null;
					// A logged-in user with user info gets a share link carrying their id as
					// referralId. A logged-in user without info is shared a null URL, and a guest
					// gets the plain bundle link.
					if (AppContext.isUserLogin != -1) {
						UserInfo userInfo = AppContext.getUserInfo();
						if (userInfo != null) {
                            url = "https://share.example/share/bundleDetail.html?id=" + mCourse.getBundleId() +
                                    "&referralId=" + userInfo.getUserId();
                        }
                    } else {
                        url = "https://share.example/share/bundleDetail.html?id=" + mCourse.getBundleId();
                    }
                    ShareUtil.showSharePoup(self, llShare, url, title, desc);
				}
				break;
			case R.id.tv_buy:
				// A guest is sent to code login (7001). A logged-in user who has not bought loads
				// the payment QR code; one who has bought clears the study-card activities.
				if (AppContext.isUserLogin == -1) {
					startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
				} else {
					if (isBuy == 0) {
						//加载后台二维码图片
						loadImageData();
					} else {
						SysApplication.getInstance().clearStudyCardActivity();
					}
				}


				break;
			case R.id.tv_select:
				if (AppContext.isUserLogin == -1) {
					startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
				} else {
					// The getTipUp block has empty branches, so this click only runs
					// selectLessionPoup.
					selectLessionPoup();
					if (SharePreferencesUtil.getTipUp(self)) {
						if (!isBuyAll) { //未购买
						} else { //已购买

						}
					}
				}
				break;
		}
	}

	/**
	 * 选集
	 */
	public void selectLessionPoup() {
		// The only effect is a toast for an already-bought bundle; otherwise it returns without
		// showing anything.
		if (isBuyAll) {
			showToast("您已购过该课程");
			return;
		}
	}

	/**
	 * Builds the study-card popup and its button handler. An empty card number only shows a toast;
	 * any other value goes to checkStudyCard. The popup is built here, and no call in this class
	 * shows it.
	 */
	@SuppressLint("WrongConstant")
	private void initCardPopupWindows() {
		View popupView = getLayoutInflater().inflate(R.layout.view_poup_study_card, null);
		final EditText et = popupView.findViewById(R.id.et);
		Button btn = popupView.findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String cardNum = et.getText().toString();
				if (TextUtils.isEmpty(cardNum)) {
					showToast("请输入学习卡");
				} else {
					checkStudyCard(cardNum);
				}
			}
		});

		mPopupWindowsCard = new PopupWindow(popupView,
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindowsCard.setTouchable(true);
		mPopupWindowsCard.setOutsideTouchable(true);
		mPopupWindowsCard.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_transparent2));
		mPopupWindowsCard.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		mPopupWindowsCard.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindowsCard.setAnimationStyle(R.style.AnimPopupSearch);
		// Returning false lets every touch reach the popup's own handling, so outside-touch
		// dismissal still works.
		mPopupWindowsCard.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * Posts the token and card code. Success marks the bundle as bought locally without a reload,
	 * sets the global study-card flag and clears the study-card activities; both outcomes dismiss
	 * the popup.
	 */
	private void checkStudyCard(String num) {
		if (mHttpClient == null) {
			mHttpClient = new AppHttpClient();
		}
		JSONObject jb = new JSONObject();
		try {
			jb.put("token", AppContext.getUserToken());
			jb.put("verifyCode", num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHttpClient.postData2("marketingInfo/verifyCodeMarketInfo.html", jb, new AppAjaxCallback.onResultListener() {
			@Override
			public void onResult(String data, String msg, int errorCode) {
				showToast(msg + ",已将课程添加至课程表");
				mPopupWindowsCard.dismiss();
				isBuyAll = true;
				isBuyedCourse = true;
				mTvBuy.setText("开始学习");
				AppContext.isUserStudyCard = true;
				SysApplication.getInstance().clearStudyCardActivity();
			}

			@Override
			public void onError(String msg, int errorCode) {
				if (errorCode == 100001) {
					//账户异常提示
					UpdateDialog dialog = AppContext.initDialog(BaoCourseDetailsActivity2.this);
					dialog.setCallback(new UpdateDialog.Callback() {
						@Override
						public void leftCallBack() {
							SysApplication.getInstance().exit();
						}

						@Override
						public void rightCallBack() {
							Intent intent = new Intent();
							intent.setClass(self, CodeLoginActivity.class);
							startActivityForResult(intent,7001);
						}
					});
					dialog.show();
				} else  {
					showToast(msg);
				}
				mPopupWindowsCard.dismiss();
			}
		});
	}

	/**
	 * Computes the pay and order amounts and opens the order screen with request 7111. The course
	 * reaches that screen through DataHolder2 under "INTENT_ID"; the Bundle put into the intent is
	 * empty.
	 */
	private void submitOrder() {
		if (AppContext.isUserLogin == -1) {
			startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
		} else {
			if (mHttpClient == null) {
				mHttpClient = new AppHttpClient();
			}
			String lessionIds = null;
			double realPrice = mCourse.getBundlePrice(); //实际支付金额
			double orderPrice = mCourse.getBundlePrice(); //订单金额
			// Example: a bundle price of 199.0 with a 20.0 coupon gives a realPrice of 179.0,
			// while orderPrice stays 199.0.
			if (mCouponPirce > 0) {
				realPrice = orderPrice - mCouponPirce;
			}

			JSONObject jb = new JSONObject();
			try {
				jb.put("token", AppContext.getUserToken());
				jb.put("courseId", mCourse.getBundleId());
				jb.put("payAmount", realPrice);
				jb.put("orderAmount", orderPrice);
				jb.put("couponAmount", mCouponPirce);
				if (mCouponPirce > 0 && !TextUtils.isEmpty(mCouponId)) { //使用优惠券
					jb.put("userMarketingId", mCouponId);
				}
				jb.put("paymentType", 1);
				jb.put("courseLessonIds", lessionIds);
				jb.put("orderType", 1);
				jb.put("addressId", mAddressId);
				if (FROM_TYPE == 1) {
					jb.put("counterId", getIntent().getStringExtra("INTENT_DISTRBUTION"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent();
			intent.setClass(self, BaoOrderPlaceActivity2.class);
			Bundle bundle = new Bundle();
			DataHolder2.getInstance().save("INTENT_ID",mCourse);
			intent.putExtras(bundle);
			startActivityForResult(intent, 7111);
		}
	}

	/**
	 * A guest sees a toast and is sent to code login. Otherwise the bundle is posted with type
	 * "0", and the icon and isCollect change only after the server confirms.
	 */
	private void addCollect() {
		if (AppContext.isUserLogin == -1) {
			showToast("您还未登录");
			startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
		} else if (mCourse != null) {
			if (mHttpClient == null) {
				mHttpClient = new AppHttpClient();
			}
			JSONObject jb = new JSONObject();
			try {
				jb.put("token", AppContext.getUserToken());
				jb.put("userId", AppContext.getUserInfo().getUserId());
				jb.put("courseId", mCourse.getBundleId());
				jb.put("type", "0"); //收藏类型(0：课程收藏)
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showProgressDialog("正在提交数据");
			mHttpClient.postData2("user/addUserCollection.html", jb, new AppAjaxCallback.onResultListener() {
				@Override
				public void onResult(String data, String msg, int errorCode) {
					cancelProgressDialog();
					mImgCollect.setBackgroundResource(R.mipmap.ic_course_collected);
					isCollect = true;
					showToast(msg);
				}

				@Override
				public void onError(String msg, int errorCode) {
					if (errorCode == 100001) {
						//账户异常提示
						UpdateDialog dialog = AppContext.initDialog(BaoCourseDetailsActivity2.this);
						dialog.setCallback(new UpdateDialog.Callback() {
							@Override
							public void leftCallBack() {
								SysApplication.getInstance().exit();
							}

							@Override
							public void rightCallBack() {
								Intent intent = new Intent();
								intent.setClass(self, CodeLoginActivity.class);
								startActivityForResult(intent,7001);
							}
						});
						dialog.show();
					}else {
						showToast(msg);
					}

					cancelProgressDialog();
				}
			});
		}
	}

	/**
	 * The mirror of addCollect, without type and without a login redirect for guests. The icon and
	 * isCollect flip back only on success.
	 */
	private void cancelCollect() {
		if (mHttpClient == null) {
			mHttpClient = new AppHttpClient();
		}
		if (AppContext.isUserLogin == -1) {
			showToast("您还未登录");
		} else {
			JSONObject jb = new JSONObject();
			try {
				jb.put("token", AppContext.getUserToken());
				jb.put("userId", AppContext.getUserInfo().getUserId());
				jb.put("courseId", mCourse.getBundleId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showProgressDialog("正在提交数据");
			mHttpClient.postData2("user/cancelUserCollection.html", jb, new AppAjaxCallback.onResultListener() {
				@Override
				public void onResult(String data, String msg, int errorCode) {
					cancelProgressDialog();
					mImgCollect.setBackgroundResource(R.mipmap.ic_course_collect);
					isCollect = false;
					showToast(msg);
				}

				@Override
				public void onError(String msg, int errorCode) {
					if (errorCode == 100001) {
						//账户异常提示
						UpdateDialog dialog = AppContext.initDialog(BaoCourseDetailsActivity2.this);
						dialog.setCallback(new UpdateDialog.Callback() {
							@Override
							public void leftCallBack() {
								SysApplication.getInstance().exit();
							}

							@Override
							public void rightCallBack() {
								Intent intent = new Intent();
								intent.setClass(self, CodeLoginActivity.class);
								startActivityForResult(intent,7001);
							}
						});
						dialog.show();
					}else {
						showToast(msg);
					}

					cancelProgressDialog();
				}
			});
		}
	}

	/**
	 * 7001 comes from every login launch in this class and 7111 from the order screen. 7001 reloads
	 * once logged in and always reruns loadAddress; 7111 reloads only when mAdapterLession is
	 * non-null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 7001://登录返回

				if (AppContext.isUserLogin != -1) {
					mAdapterLession = null;
					loadData();
				}
				loadAddress();
				break;
			case 7111: //订单提交
				// Clearing mViewPagerAdapter before loadData makes bindView create a fresh adapter
				// and listeners.
				if (mAdapterLession != null) {
					if (mViewPagerAdapter != null) {
						mAdapterLession = null;
						mViewPagerAdapter = null;
						loadData();
					}
				}
				break;

		}
	}


	/**
	 * 视频是否已开始播放
	 */
	private boolean isPlay;


	/**
	 * 隐藏toolbar
	 */
	private void resolveNormalVideoUI() {
		// The title text is set even though it is hidden, so it is ready if the view is shown
		// again.
		detailPlayer.getTitleTextView().setVisibility(View.GONE);
		detailPlayer.getTitleTextView().setText(mVideoTitle);
		detailPlayer.getBackButton().setVisibility(View.GONE);

	}

	/**
	 * With the panel visible, the orientation helper is reset before the default back handling;
	 * with the panel hidden, the first back press only shows it.
	 */
	@Override
	public void onBackPressed() {
		if (mRightLay.getVisibility() == View.VISIBLE) {
			//先返回正常状态
			if (orientationUtils != null) {
				orientationUtils.backToProtVideo();
			}
			super.onBackPressed();
		} else {
			mRightLay.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// isPause blocks onConfigurationChanged from toggling fullscreen while the screen is in
		// the background.
		isPause = true;
		if (detailPlayer != null) {
			detailPlayer.onVideoPause();
		}
	}

	@Override
	protected void onResume() {
		// Landscape is requested again on every resume. isClick is reset so that the next ENTER on
		// top_lay goes through firstVideo again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onResume();
		isPause = false;
		isClick = false;
		if (detailPlayer != null) {
			detailPlayer.onVideoResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All players are released, and the orientation listener is removed, before this screen
		// unregisters from the SysApplication activity lists it joined in onCreate.
		GSYVideoPlayer.releaseAllVideos();
		if (orientationUtils != null) {
			orientationUtils.releaseListener();
		}

		SysApplication.getInstance().removeActivity(this);
		SysApplication.getInstance().removeStudyCardActivity(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (isPlay && !isPause) {
			// Runs only after playback has started and while not paused. Orientation 2 is
			// Configuration.ORIENTATION_LANDSCAPE, which enters window fullscreen; any other
			// orientation leaves fullscreen and shows the back image again.
			mImgBackVideo.setVisibility(View.GONE);
			//如果旋转了就全屏
			if (newConfig.orientation == 2) {
				if (!detailPlayer.isIfCurrentIsFullscreen()) {
					detailPlayer.startWindowFullscreen(BaoCourseDetailsActivity2.this, true, true);
				}
			} else {
				//如果手动旋转则需要自动退出全屏
				if (detailPlayer.isIfCurrentIsFullscreen()) {
					StandardGSYVideoPlayer.backFromWindowFull(this);
				}
				if (orientationUtils != null) {
					mImgBackVideo.setVisibility(View.VISIBLE);
					detailPlayer.getBackButton().setVisibility(View.GONE);
					orientationUtils.setEnable(true);
				}
			}
		}
	}

	/**
	 * 提示弹窗
	 */

	private void initTipPopWindow() {
		// Builds and shows a bottom tip popup. The left button also saves false with saveTipUp,
		// while the right button only dismisses.
		tipPop = TipPopWindow.createPopupWindow(self, R.mipmap.ic_course_attention_tip,
			R.mipmap.ic_course_attention_no_tip, R.mipmap.ic_course_attention_know, new TipPopWindow.OnClickListener() {
				@Override
				public void onLeftClick() {
					tipPop.dismiss();
					SharePreferencesUtil.saveTipUp(self, false);
				}

				@Override
				public void onRightClick() {
					tipPop.dismiss();
				}
			});

		tipPop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key gets no special handling here; every event goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private LinearLayout mRightLay;
	private ImageView mImgBackVideo;

	/**
	 * Sets the static isClick before starting, so that later ENTER or CENTER presses on top_lay
	 * click the start button instead of restarting the first lesson.
	 */
	private void firstVideo() {
		if (firstLession == null) {
			return;
		}
		isClick = true;
		lessionVideoStart(firstLession, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handling is based on the view that currently holds focus. When nothing is focused the
		// key is only passed on, and mPreView becomes null.
		View rootview = getWindow().getDecorView();
		View aaa = rootview.findFocus();
		if (aaa == null) {
		} else {
			aaa.toString();
			switch (keyCode) {

				case KeyEvent.KEYCODE_DPAD_DOWN:
					// DOWN from the progress bar moves focus to the fullscreen button by hand.
					// DOWN from top_lay does nothing extra.
					if (aaa.getId() ==R.id.top_lay){

					}else if (aaa.getId() == R.id.progress) {
						detailPlayer.getProgressBar().clearFocus();
						detailPlayer.getFullscreenButton().requestFocus();
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (aaa.getId() == R.id.progress) {

					}

					break;
				case KeyEvent.KEYCODE_ENTER:
					if (aaa.getId() == R.id.top_lay) {
						// ENTER and CENTER behave the same: the first press starts the first
						// lesson, later presses toggle play through the start button, and the
						// bottom controls and progress row are shown either way.
						if (isClick) {
							detailPlayer.getStartButton().performClick();
						} else {
							firstVideo();
						}
                        detailPlayer.getBottomContainer().setVisibility(View.VISIBLE);
                        detailPlayer.getLlProgress().setVisibility(View.VISIBLE);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if (aaa.getId() == R.id.top_lay) {
						if (isClick) {
							detailPlayer.getStartButton().performClick();
						} else {
							firstVideo();
						}
                        detailPlayer.getBottomContainer().setVisibility(View.VISIBLE);
                        detailPlayer.getLlProgress().setVisibility(View.VISIBLE);
					}
					break;
			}
		}
		// The key listener from progressAction reads this the next time it runs, so it sees the
		// focus from the earlier key event.
		mPreView = aaa;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Lets the D-pad seek on the player's progress bar. Progress is treated as a percent of
	 * duration, and playback resumes after each seek; the listener returns false, so the default
	 * key handling also runs.
	 */
	private void progressAction() {
		detailPlayer.getProgressBar().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_LEFT: {
						// LEFT seeks only when the previous key event already had the progress bar
						// focused; otherwise it just records the bar, so a stray LEFT does not
						// jump.
						if (mPreView != null && mPreView.getId() == detailPlayer.getProgressBar().getId()) {
							// Steps back by 1 percent, with a floor of 3. Example: progress 3
							// stays 3, and progress 50 becomes 49.
							int j = detailPlayer.getProgressBar().getProgress() - 1;
							if (j <= 3) {
								j = 3;
							}
							detailPlayer.getProgressBar().setProgress(j);
							// Converts percent to a position. Example: progress 49 with a duration
							// of 120000 gives 58800.
							int time = detailPlayer.getProgressBar().getProgress() * detailPlayer.getDuration() / 100;
							GSYVideoManager.instance().getMediaPlayer().seekTo(time);
							GSYVideoManager.instance().getMediaPlayer().start();
						} else {
							mPreView = detailPlayer.getProgressBar();
						}
						break;
					}
					case KeyEvent.KEYCODE_DPAD_RIGHT: {
						int i = detailPlayer.getProgressBar().getProgress() + 1;
						// RIGHT steps forward by 1 percent with a ceiling of 97 and no
						// previous-focus check. Example: progress 97 stays 97.
						if (i >= 97) {
							i = 97;
						}
						detailPlayer.getProgressBar().setProgress(i);
						int time = detailPlayer.getProgressBar().getProgress() * detailPlayer.getDuration() / 100;
						GSYVideoManager.instance().getMediaPlayer().seekTo(time);
						GSYVideoManager.instance().getMediaPlayer().start();
						break;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Shows the payment dialog with a QR code built from the response's "url" field. Every close
	 * path dismisses it, and the dismiss listener calls loadData again to refresh the purchase
	 * state.
	 */
	public void showDialog(JSONObject mImageInfo) {
		View view = View.inflate(this, R.layout.sure_dialog, null);
		mDialog = new Dialog(this, R.style.mystyle);
		mDialog.setCanceledOnTouchOutside(false);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The dialog takes two thirds of the screen width and three quarters of its height.
		// Example: 1920x1080 gives 1280x810.
		mDialog.setContentView(view, new LinearLayout.LayoutParams((dm.widthPixels - dm.widthPixels / 3), (dm.heightPixels - dm.heightPixels / 4)));
		mDialog.show();
		ImageView contentView = view.findViewById(R.id.img_code);
		ImageView closeView = view.findViewById(R.id.close_view);
		TextView titleTv = view.findViewById(R.id.tv_one);
		Button sureBut = view.findViewById(R.id.confirm);
		Button cancleBut = view.findViewById(R.id.cancel);
		ImageView diaolgIcon = view.findViewById(R.id.diaolg_icon);
		diaolgIcon.setVisibility(View.VISIBLE);
		titleTv.setText("支付说明");
		String imageUrl = mImageInfo.optString("url");
		// A 400x400 QR code is generated from the URL with the launcher icon as its logo; an empty
		// "url" yields whatever CodeUtils makes of an empty string.
		Bitmap bitmap = CodeUtils.createImage(imageUrl, 400, 400, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
		contentView.setImageBitmap(bitmap);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		sureBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		cancleBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				mDialog.dismiss();
			}
		});
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				loadData();
			}
		});
	}

	/**
	 * Requests a WeChat QR code for this bundle, using type 2, the bundle id as sceneStr and the
	 * user's unionId. A guest sends an empty body, although onClick only calls this when logged
	 * in.
	 */
	private void loadImageData() {
		showProgressDialog("正在加载数据");
		if (mHttpClient == null) {
			mHttpClient = new AppHttpClient();
		}
		JSONObject jb = new JSONObject();
		try {
			if (AppContext.isUserLogin != -1) {
				jb.put("type", 2);
				jb.put("sceneStr", mCourse.getBundleId());
				jb.put("loginUnionId", AppContext.userInfo.getUnionId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHttpClient.postData2("saoma/weChatQrcode.html", jb, new AppAjaxCallback.onResultListener() {
			@Override
			public void onResult(String data, String msg, int errorCode) {
				cancelProgressDialog();
				try {
					// An unparseable response is swallowed, and no dialog or message appears.
					JSONObject mImageInfo = new JSONObject(data);
					showDialog(mImageInfo);

				} catch (Exception e) {

				}
			}

			@Override
			public void onError(String msg, int errorCode) {
				// Only error 100001 gets a dialog, whose right button opens CodeLoginActivity. Other
				// errors only dismiss the progress dialog.
				if (errorCode == 100001) {
					//账户异常提示
					UpdateDialog dialog = AppContext.initDialog(BaoCourseDetailsActivity2.this);
					dialog.setCallback(new UpdateDialog.Callback() {
						@Override
						public void leftCallBack() {
							SysApplication.getInstance().exit();
						}

						@Override
						public void rightCallBack() {
							Intent intent = new Intent();
							intent.setClass(self, CodeLoginActivity.class);
							startActivityForResult(intent,7001);
						}
					});
					dialog.show();
				}

				cancelProgressDialog();
			}
		});
	}

    /**
     * 视频fragment适配器
     */
    class MyViewPagerAdapter extends FragmentPagerAdapter {
        protected FragmentManager mFragmentManager;

        /**
         * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so
         * setViewPagerFragment runs at most once per page for each adapter.
         */
        MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return setViewPagerFragment(position);
        }

        @Override
        public int getCount() {
            // Returns the shared count of 3, which must stay within the positions
            // setViewPagerFragment handles.
            return mViewPagerCount;
        }
    }
}
