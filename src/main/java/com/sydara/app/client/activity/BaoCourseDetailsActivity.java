/*
 * Shows one bundle course: it posts the course id to the server, parses the reply into a
 * BaoCourse, fills a three-tab pager and a buy bar, and plays the lowest-sorted lesson in an
 * embedded player that always runs an ad clip before the lesson video. Control flows from onCreate
 * to loadData, whose success callback runs bindPlayHistoryKey, bindView and initVideo in that
 * order. Later lesson switches go through lessionVideoStart to startVideoPlayer. Login (request
 * 7001) and the order page (request 7111) both come back through onActivityResult, which reloads
 * the data. The callbacks share mCourse, the purchase flags, isPlay/isPause and isPlayAD.
 */
package com.sydara.app.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.utils.ToastUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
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
import com.sydara.app.client.fragment.BaoCourseGridViewFragment;
import com.sydara.app.client.fragment.BaoCourseTableFragment;
import com.sydara.app.client.popuWindow.TipPopWindow;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.ShareUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.gsy.video.listener.SampleListener;
import dev.mirror.gsy.video.video.LandLayoutVideo;
import dev.mirror.library.android.util.JsonUtils;
import dev.mirror.library.android.util.NetUtil;
import dev.mirror.library.android.view.HalfHeightRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 套餐课程详情页 */
public class BaoCourseDetailsActivity extends BaseActivity {

	/**
	 * Number of tabs; used both as the adapter's page count and as the offscreen limit, so all
	 * three tab fragments stay alive.
	 */
	private int mViewPagerCount = 3;
	private JSONObject student = new JSONObject();
	private JSONObject teacher = new JSONObject();
	private JSONObject venderInfo = new JSONObject();
	/**
	 * Course groups from the last successful load; loadData replaces the list on every reload, and
	 * initVideo sorts it in place before picking the first lesson.
	 */
	private List<BaoCourse.CourseList> mListLession = new ArrayList<BaoCourse.CourseList>();
	private List<Address> mListAddress = new ArrayList<Address>();
	/** 进入该界面的方式 0：普通课程列表进入1：分销员界面进入 */
	private int FROM_TYPE = 0;
	/**
	 * Root view inflated in onCreate; it is kept so initTipPopWindow can anchor its popup to it.
	 */
	private View parentView;
	/**
	 * Set to true only when a study card is accepted; while true, selectLessionPoup reports the
	 * bundle as bought and the rule tip is not shown.
	 */
	private boolean isBuyAll = false;
	private boolean isBuyedCourse = false;
	private String mCouponId;
	private boolean isBuyFromBtn = false;
	/**
	 * Tracks whether the last lesson chosen for playback costs nothing; initVideo and
	 * lessionVideoStart rewrite it on each choice.
	 */
	private boolean isFreeLesson = true;

	private JSONArray selectArray = new JSONArray();
	private LinearLayout llShare;
	private String lesionId = "";
	/**
	 * Copy of the INTENT_TYPE extra; the value 3 makes bindView open the second tab.
	 */
	private int intentType = 0;
	/**
	 * Passed to every tab fragment as the INTENT_NAME argument.
	 */
	private int index = 0;
	private boolean isCollect = false;
	/**
	 * Purchase flag from the server: 0 means the buy button starts an order, any other value means
	 * it reads as start-learning.
	 */
	private int isBuy = 0;

	/** 判断广告是否播放过 */
	private boolean isPlayAD = false;

	/********************************** 控件定义 ********************************/
	private TextView mTvSelect;
	private TextView mTvBuy;
	RelativeLayout activityDetailPlayer;
	private HalfHeightRelativeLayout mViewPlayer;
	LandLayoutVideo detailPlayer;
	private ImageView mImgBackVideo;
	public ViewPager viewPager;
	public RadioGroup mRGView;
	public RadioButton mRb1;
	public RadioButton mRb2;
	public RadioButton mRb3;
	private TextView mTvCollect;
	private LinearLayout mLlCollect;
	private ImageView mImgCollect;
	private TipPopWindow tipPop;


	/********************************** *********** ********************************/

	private BaoCourse mCourse;

	/**
	 * Lesson most recently handed to startVideoPlayer.
	 */
	private BaoCourse.CourseList.Lessons curLession;
	private BaoCourse.CourseList.Lessons firstLession;
	/** 是否播放过 */
	private boolean isPlay;
	/** 是否暂停过 */
	private boolean isPause;
	/**
	 * Recreated on every startVideoPlayer call; listeners read the field itself, so they always
	 * act on the newest instance.
	 */
	private OrientationUtils orientationUtils;
	private MyViewPagerAdapter mViewPagerAdapter;
	/**
	 * Bundle id from the INTENT_ID extra, sent as "id" on every detail load.
	 */
	private String mCourseId;
	/** 学习卡弹框 */
	private PopupWindow mPopupWindowsCard;
	private TextView mTvConsult;

	/** 素材title */
	private String mVideoTitle;
	private CourseListAdapter mAdapterLession;
	/** 地址id */
	private String mAddressId = "-1";
	/** 优惠券金额 */
	private double mCouponPirce = 0.00;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Portrait is requested before super.onCreate so the screen never starts in landscape;
		// onResume enforces it again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		parentView = getLayoutInflater().inflate(R.layout.activity_bao_course_details, null);
		setContentView(parentView);
		SysApplication.getInstance().addActivity(this);
		SysApplication.getInstance().addStutyCardActivity(this);
		// Without an intent only a toast is shown; no views are bound and nothing is loaded.
		if (getIntent() == null) {
			showToast("未获取到课程信息");
		} else {
			// The same INTENT_TYPE extra feeds both FROM_TYPE (1 means a distributor order) and
			// intentType (3 selects the second tab).
			FROM_TYPE = getIntent().getIntExtra("INTENT_TYPE", 0);
			mViewPlayer = (HalfHeightRelativeLayout) findViewById(R.id.view_player);
			mImgBackVideo = (ImageView) findViewById(R.id.img_back_video);
			mImgBackVideo.setOnClickListener(this);
			mCourseId = getIntent().getStringExtra("INTENT_ID");
			lesionId = getIntent().getStringExtra("INTENT_NAME");
			intentType = getIntent().getIntExtra("INTENT_TYPE", 0);
			mTvBuy = (TextView) findViewById(R.id.tv_buy);
			mTvSelect = (TextView) findViewById(R.id.tv_select);
			viewPager = (ViewPager) findViewById(R.id.view_bao_pager);
			mRGView = (RadioGroup) findViewById(R.id.view_rg);
			mRb1 = (RadioButton) findViewById(R.id.rb1);
			mRb2 = (RadioButton) findViewById(R.id.rb2);
			mRb3 = (RadioButton) findViewById(R.id.rb3);
			mTvCollect = (TextView) findViewById(R.id.tv_collect);
			mLlCollect = (LinearLayout) findViewById(R.id.ll_collect);
			mImgCollect = (ImageView) findViewById(R.id.img_collect);
			llShare = (LinearLayout) findViewById(R.id.ll_consult);
			mTvConsult = (TextView) findViewById(R.id.tv_consult);
			mLlCollect.setOnClickListener(this);
			llShare.setOnClickListener(this);
			detailPlayer = (LandLayoutVideo) findViewById(R.id.detail_player);
			activityDetailPlayer = (RelativeLayout) findViewById(R.id.activity_detail_player);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// loadData runs first because it creates mHttpClient, which loadAddress uses without a
			// null check.
			loadData();
			loadAddress();

		}

	}

	/**
	 * Fetches the bundle detail; the token is added only for a logged-in user (isUserLogin not
	 * -1), so guests still get the course, but with no user-specific flags.
	 */
	private void loadData() {
		showProgressDialog("正在加载数据");
		if (mHttpClient == null) {
			mHttpClient = new AppHttpClient();
		}
		JSONObject jb = new JSONObject();
		try {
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
				// The blank instance is replaced straight away by the parsed result.
				mCourse = JsonUtils.parse(data, BaoCourse.class);
				mTvSelect.setVisibility(View.GONE);
				if (TextUtils.isEmpty(String.valueOf(mCourse.getBundlePrice()))) {
					mCourse.setBundlePrice(0.00);
				}
				// The view binding, the play history entry and the player setup all happen only
				// when the reply has a course list; otherwise the page keeps its empty state.
				mListLession = new ArrayList<>();
				if (mCourse.getCourseList() != null) {
					mListLession.addAll(mCourse.getCourseList());
					bindPlayHistoryKey(data);
					bindView();
					initVideo();
				}
			}

			@Override
			public void onError(String msg, int errorCode) {
				// Error code 100001 opens the login dialog: the left button exits the whole app
				// and the right button opens CodeLoginActivity with request 7001, which triggers a
				// reload when it returns. The same handling is repeated in every request callback
				// below.
				if (errorCode == 100001) {
					UpdateDialog dialog = AppContext.initDialog(BaoCourseDetailsActivity.this);
					dialog.setCallback(new UpdateDialog.Callback() {
						@Override
						public void leftCallBack() {
							SysApplication.getInstance().exit();
						}

						@Override
						public void rightCallBack() {
							Intent intent = new Intent();
							intent.setClass(self, CodeLoginActivity.class);
							startActivityForResult(intent, 7001);
						}
					});
					dialog.show();
				} else {
					showToast(getResources().getString(R.string.net_error));
				}
				cancelProgressDialog();
			}
		});
	}

	/**
	 * 加载地址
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
			mHttpClient.postData("user/getUserAddressList.html", jb, new AppAjaxCallback.onRecevierDataListener<Address>() {

				@Override
				public void onReceiverData(List<Address> data, String msg, int errorCode) {
					if (!data.isEmpty()) {
						mListAddress.clear();
						mListAddress.addAll(data);
					}
				}

				@Override
				public void onReceiverError(String msg, int errorCode) {
					if (errorCode == 100001) {
						UpdateDialog dialog = AppContext.initDialog(BaoCourseDetailsActivity.this);
						dialog.setCallback(new UpdateDialog.Callback() {
							@Override
							public void leftCallBack() {
								SysApplication.getInstance().exit();
							}

							@Override
							public void rightCallBack() {
								Intent intent = new Intent();
								intent.setClass(self, CodeLoginActivity.class);
								startActivityForResult(intent, 7001);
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

	// 本地存储JsonObject
	private void bindPlayHistoryKey(String jsonData) {
		// 接收传递过来的相关信息，并绑定到历史观看关键字列表

		JSONObject jb = null;
		try {
			jb = new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String keys = SharePreferencesUtil.getPlayHistory(getApplicationContext());
		JSONArray newJA = new JSONArray();
		if (TextUtils.isEmpty(keys)) {
			newJA.put(jb);
		} else {
			try {
				JSONArray ja = new JSONArray(keys);
				ja.put(jb);
				newJA = ja;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (newJA != null) {
			SharePreferencesUtil.savePlayHistory(getApplicationContext(), newJA.toString());
		}

	}

	/**
	 * Sets up nothing unless the first course group, after sorting, has at least one lesson.
	 * Sorting first makes the initial lesson depend on CourseList's natural order, not on the
	 * server's order.
	 */
	private void initVideo() {
		Collections.sort(mListLession);
		if (mListLession.isEmpty() || mListLession.get(0).getLesson() == null
				|| mListLession.get(0).getLesson().isEmpty()) {
			return;
		}
		firstLession = mListLession.get(0).getLesson().get(0);
		curLession = firstLession;
		String mPlayUrl;
		// A compressed URL is preferred when present; the original lesson URL is used only when
		// the compressed one is empty.
		if (TextUtils.isEmpty(firstLession.getCompressUrl())) {
			mPlayUrl = firstLession.getLessonUrl();
		} else {
			mPlayUrl = firstLession.getCompressUrl();
		}
		int isFirstLessionBuy = firstLession.getIsBuy();
		double firstLessionPrice = firstLession.getLessonPrice();
		mVideoTitle = firstLession.getLessonName();

		final String url = mPlayUrl;

		ImageView imageBackView = new ImageView(this);
		imageBackView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageBackView.setImageResource(R.mipmap.bg_default);
		if (!TextUtils.isEmpty(mCourse.getBundleImg())) {
			AppContext.displayImage(this, imageBackView, mCourse.getBundleImg());
		}

		// 增加封面
		detailPlayer.setThumbImageView(imageBackView);
		// 增加title
		resolveNormalVideoUI();

		// 设置旋转
		if (orientationUtils != null) {
			orientationUtils.releaseListener();
		}
		orientationUtils = new OrientationUtils(this, detailPlayer);

		// Rotation stays disabled until the player reports onPrepared, so the screen cannot turn
		// before a video is actually loaded.
		orientationUtils.setEnable(false);
		detailPlayer.setIsTouchWiget(true);
		// 关闭自动旋转
		detailPlayer.setRotateViewAuto(false);
		detailPlayer.setLockLand(false);
		detailPlayer.setShowFullAnimation(false);
		detailPlayer.setNeedLockFull(false);

		// 设置全屏点击监听
		detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直接横屏
				orientationUtils.resolveByClick();

				// 第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
				detailPlayer.startWindowFullscreen(BaoCourseDetailsActivity.this, true, true);
			}
		});

		detailPlayer.setClickCallBackListener(new StandardGSYVideoPlayer.ClickCallBackListener() {


			@Override
			public void clickStart(int status) {
			}
		});

		// 是否可以滑动调整
		int mPlayStatus = 0;
		// 判断是否免费
		String price = String.valueOf(firstLessionPrice);
		// 价格为空则免费
		if (TextUtils.isEmpty(price)) {
			isFreeLesson = true;
			startVideoPlayer(false, url, firstLession, false);
		} else if (Double.parseDouble(price) == 0.00) {
			isFreeLesson = true;
			startVideoPlayer(false, url, firstLession, false);
		} else {
			isFreeLesson = false;
			if (isFirstLessionBuy == 0) {
				mPlayStatus = 2;
			} else {
				mPlayStatus = 0;
				// 开启视频
				startVideoPlayer(false, url, firstLession, false);
			}
		}
		detailPlayer.setPlayStatus(mPlayStatus);
		// The reset runs after startVideoPlayer, so the player returns to its initial state with
		// the ad set up but not playing.
		detailPlayer.onVideoReset();
	}

	/**
	 * Loads the ad clip into the player and registers callbacks that swap in the lesson URL when
	 * the ad finishes. isPlayVideo starts playback at once; otherwise the user must press start.
	 * isCheck also stops any AudioActivity music and resets the shared audio status so the two
	 * never play together.
	 */
	private void startVideoPlayer(boolean isPlayVideo, final String url, final BaoCourse.CourseList.Lessons lession,
			boolean isCheck) {
		curLession = lession;
		isPlayAD = false;
		if (orientationUtils != null) {
			orientationUtils.releaseListener();
		}
		orientationUtils = new OrientationUtils(this, detailPlayer);
		orientationUtils.setEnable(false);
		if (isCheck) {
			// 更改音频播放状态
			if (AudioActivity.musicService != null) {
				AudioActivity.musicService.stopMusic();
				ConstansStr.PLAY_AUDIO_STATUS = 0;
			}
		}
		final String realVideoUrl = url;

		detailPlayer.onVideoReset();
		detailPlayer.setImageViewShow(true);
		// 先播放广告，播放完成后再切换到课程视频
		detailPlayer.setUp("http://media.example/ad/ad01.mp4",
				false, null, new Object[]{lession.getLessonName()});
		if (isPlayVideo) {
			detailPlayer.startPlayLogic();
		}
		detailPlayer.setStandardVideoAllCallBack(new SampleListener() {
			@Override
			public void onPrepared(String url, Object... objects) {
				super.onPrepared(url, objects);
				// The listener calls onPrepared, so rotation and the isPlay flag, which gates
				// onConfigurationChanged, turn on only after some video has prepared.
				BaoCourseDetailsActivity.this.orientationUtils.setEnable(true);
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

				// The first completion belongs to the ad: after a one-second delay the lesson URL
				// is loaded and started, and fullscreen is entered again if the player was
				// fullscreen. Because isPlayAD is now true, the end of the lesson itself does
				// nothing. If setup throws, the flag is cleared so the next completion tries the
				// switch again.
				if (!isPlayAD) {
					isPlayAD = true;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								detailPlayer.setImageViewShow(true);
								detailPlayer.setUp(realVideoUrl, false, null,
										new Object[]{lession.getLessonName()});
								detailPlayer.startPlayLogic();

								if (detailPlayer.isIfCurrentIsFullscreen()) {
									detailPlayer.startWindowFullscreen(BaoCourseDetailsActivity.this, true, true);
								}
							} catch (Exception e) {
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
				// Leaving fullscreen returns the activity to portrait through the current
				// OrientationUtils.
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
		detailPlayer.setLockClickListener(new LockClickListener() {
			@Override
			public void onClick(View view, boolean lock) {
				// While the screen is locked, rotation is disabled, so onConfigurationChanged gets
				// no landscape changes to react to.
				if (orientationUtils != null) {
					// 配合下方的onConfigurationChanged
					orientationUtils.setEnable(!lock);
				}
			}
		});
	}

	/**
	 * Plays a chosen lesson. A lesson that is not bought and has a non-zero price is refused with
	 * a toast; bought lessons skip the price check. When AppContext.isAllowPlay() is false,
	 * playback is refused without checking the connection. When it is true, a non-WiFi connection
	 * only produces a warning.
	 */
	public void lessionVideoStart(BaoCourse.CourseList.Lessons lession, boolean isCheckMedia) {
		String mPlayUrl;
		if (TextUtils.isEmpty(lession.getCompressUrl())) {
			mPlayUrl = lession.getLessonUrl();
		} else {
			mPlayUrl = lession.getCompressUrl();
		}
		if (TextUtils.isEmpty(mPlayUrl)) {
			showToast("获取视频地址失败");
		} else {
			detailPlayer.setIsTouchWiget(true);
			detailPlayer.setProgressStatus(0);
			if (lession.getIsBuy() == 0) {
				double lessionPrice = lession.getLessonPrice();
				if (lessionPrice != 0.00) {
					isFreeLesson = false;
					ToastUtils.showToast(self, "您还未购买该课程");
					return;
				} else {
					isFreeLesson = true;
				}
			}
			// 判断是否允许非Wifi播放
			if (!AppContext.isAllowPlay()) {
				ToastUtils.showToast(self, "您未允许在非wifi环境下播放");
			} else {
				if (!NetUtil.isWIFIConnection(self)) {
					ToastUtils.showToast(self, "您当前为本地流量环境下播放");
				}
				// Clearing the flag makes the ad run again before this lesson, just as it does
				// before the first one.
				isPlayAD = false;
				// 播放切换素材时记录素材title
				mVideoTitle = lession.getLessonName();
				startVideoPlayer(true, mPlayUrl, lession, isCheckMedia);
			}
		}

	}

	/**
	 * Sets the collect icon and the buy label from the fresh course data. The pager, its adapter
	 * and both listeners are created only while mViewPagerAdapter is null, so a reload after
	 * request 7001 keeps the existing tabs, while a reload after 7111 rebuilds them.
	 */
	private void bindView() {
		int type = mCourse.getIsCollection();
		if (type == 0) {
			isCollect = false;
			mImgCollect.setBackgroundResource(R.mipmap.ic_course_collect);
		} else {
			isCollect = true;
			mImgCollect.setBackgroundResource(R.mipmap.ic_course_collected);
		}
		if (mViewPagerAdapter == null) {
			if (viewPager.getAdapter() != null) {
				// Old tab fragments are dropped so the new adapter creates them from the new data.
				viewPager.setAdapter(null);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				for (int i = 0; i < mViewPagerCount; i++) {
					Fragment old = getSupportFragmentManager().findFragmentByTag(
							"android:switcher:" + viewPager.getId() + ":" + i);
					if (old != null) {
						ft.remove(old);
					}
				}
				ft.commitAllowingStateLoss();
				getSupportFragmentManager().executePendingTransactions();
			}
			mViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
			// The radio group and the pager drive each other: a checked button selects its page,
			// and a selected page checks its button. Adding a tab means extending both switches
			// and mViewPagerCount.
			mRGView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
					switch (checkedId) {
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
			viewPager.clearOnPageChangeListeners();
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// 将滑动到的页面对应的 RadioButton 设置为选中状态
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
				public void onPageScrollStateChanged(int state) {

				}
			});
			// Checking the first button also fires the checked-change listener, which moves the
			// pager to page 0.
			mRb1.setChecked(true);

		}
		if (intentType == 3) {
			viewPager.setCurrentItem(1);
		}

		isBuy = mCourse.getIsBuy();
		if (isBuy == 0) {
			mTvBuy.setText("立即购买");
		} else {
			mTvBuy.setText("开始学习");
		}

		mTvBuy.setOnClickListener(this);
		mTvSelect.setOnClickListener(this);
		// Rebuilt on each bind, so the study-card popup always belongs to the latest course data.
		initCardPopupWindows();

	}

	/**
	 * Builds the fragment for a tab position; only 0 to 2 are mapped, and any other position would
	 * leave fragment null. The course is handed over through the DataHolder2 singleton under
	 * "INTENT_ID" and not through the Bundle, so mCourse must be loaded before the adapter asks
	 * for a page.
	 */
	public Fragment setViewPagerFragment(int position) {
		Fragment fragment = null;
		switch (position) {
			case 0:
				fragment = new BaoCourseDetailsFragment();
				break;
			case 1:
				fragment = new BaoCourseTableFragment();
				break;
			case 2:
				fragment = new BaoCourseGridViewFragment();
				break;
		}
		Bundle args = new Bundle();
		DataHolder2.getInstance().save("INTENT_ID", mCourse);
		args.putInt("INTENT_TYPE", 0);
		args.putInt("INTENT_NAME", index);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.img_back_video:
				finish();
				break;
			case R.id.ll_collect:
				// Toggles the favourite state based on isCollect, which changes only after the
				// server confirms.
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
					String url =null;
					// The share link carries the user id as referralId only for a logged-in user
					// with cached UserInfo; a guest gets the plain bundle link.
					if (AppContext.isUserLogin != -1) {
						UserInfo userInfo = AppContext.getUserInfo();
						if (userInfo != null) {
							url = "https://share.example/share/bundleDetail.html?id=" + mCourse.getBundleId()
									+ "&referralId=" + userInfo.getUserId();
						}
					} else {
						url = "https://share.example/share/bundleDetail.html?id=" + mCourse.getBundleId();
					}
					ShareUtil.showSharePoup(self, llShare, url, title, desc);
				}
				break;
			case R.id.tv_buy:
				//点击购买
				if (isBuy == 0) {
					submitOrder();
				} else {
					//学习卡进来要置为true
					AppContext.isUserStudyCard = true;
					SysApplication.getInstance().clearStudyCardActivity();
				}
				break;
			case R.id.tv_select:
				if (AppContext.isUserLogin == -1) {
					startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
				} else {
					selectLessionPoup();
					// The rule tip appears only while the saved tip preference is on and the
					// bundle has not been unlocked by a card.
					if (SharePreferencesUtil.getTipUp(self)) {
						if (!isBuyAll) {
							//规则提示弹窗
							initTipPopWindow();
						}
					}
				}
				break;

		}
	}


	/**
	 * Only reports that the bundle is already bought; it shows nothing when isBuyAll is false.
	 */
	public void selectLessionPoup() {
		if (isBuyAll) {
			showToast("您已购过该课程");
		}
	}

	@SuppressLint("WrongConstant")
	private void initCardPopupWindows() {
		View popupView = getLayoutInflater().inflate(R.layout.view_poup_study_card, null);
		final EditText et = (EditText) popupView.findViewById(R.id.et);
		Button btn = (Button) popupView.findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cardNum = et.getText().toString();
				if (TextUtils.isEmpty(cardNum)) {
					showToast("请输入学习卡");
				} else {
					checkStudyCard(cardNum);
				}
			}
		});
		mPopupWindowsCard = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindowsCard.setTouchable(true);
		mPopupWindowsCard.setOutsideTouchable(true);
		mPopupWindowsCard.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(),
				R.drawable.bg_transparent2));
		// Each setSoftInputMode call replaces the previous mode, so the adjust-resize mode is the
		// one in force.
		mPopupWindowsCard.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		mPopupWindowsCard.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindowsCard.setAnimationStyle(R.style.AnimPopupSearch);
		mPopupWindowsCard.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch go on to the normal popup handling, including
				// dismissal by an outside touch.
				return false;
			}
		});
	}

	//检查学习卡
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
				//关闭当前activity页面---校园学习卡过来时
				AppContext.isUserStudyCard = true;
				SysApplication.getInstance().clearStudyCardActivity();

			}

			@Override
			public void onError(String msg, int errorCode) {
				if (errorCode == 100001) {
					UpdateDialog dialog = AppContext.initDialog(BaoCourseDetailsActivity.this);
					dialog.setCallback(new UpdateDialog.Callback() {
						@Override
						public void leftCallBack() {
							SysApplication.getInstance().exit();
						}

						@Override
						public void rightCallBack() {
							Intent intent = new Intent();
							intent.setClass(self, CodeLoginActivity.class);
							startActivityForResult(intent, 7001);
						}
					});
					dialog.show();
				} else {
					showToast(msg);
				}
				mPopupWindowsCard.dismiss();
			}
		});
	}

	/**
	 * Guests are sent to login (7001). A logged-in user goes to BaoOrderPlaceActivity with request
	 * 7111, and the course is handed over through DataHolder2 under "INTENT_ID".
	 */
	private void submitOrder() {
		if (AppContext.isUserLogin == -1) {
			startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
		} else {
			if (mHttpClient == null) {
				mHttpClient = new AppHttpClient();
			}

			String lessionIds = null;
			double realPrice = mCourse.getBundlePrice();
			double orderPrice = mCourse.getBundlePrice();
			// The coupon is subtracted only when it is positive. For example, a bundle price of
			// 99.0 with a 10.0 coupon gives a payAmount of 89.0 and an orderAmount of 99.0.
			if (mCouponPirce > 0.00) {
				realPrice = orderPrice - mCouponPirce;
			}
			JSONObject jb = new JSONObject();
			try {
				jb.put("token", AppContext.getUserToken());
				jb.put("courseId", mCourse.getBundleId());
				// 0元也传realPrice
				jb.put("payAmount", realPrice);
				jb.put("orderAmount", orderPrice);
				jb.put("couponAmount", mCouponPirce);
				if (mCouponPirce > 0.00) {
					if (!TextUtils.isEmpty(mCouponId)) {
						jb.put("userMarketingId", mCouponId);
					}
				}
				jb.put("paymentType", 1);
				jb.put("courseLessonIds", lessionIds);
				jb.put("orderType", 1);
				jb.put("addressId", mAddressId);
				// Distributor entry (FROM_TYPE 1) adds the distributor id from the
				// INTENT_DISTRBUTION extra as counterId.
				if (FROM_TYPE == 1) {// 如果是分销员下单则要加分销员id
					jb.put("counterId", getIntent().getStringExtra("INTENT_DISTRBUTION"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setClass(self, BaoOrderPlaceActivity.class);
			Bundle bundle = new Bundle();
			DataHolder2.getInstance().save("INTENT_ID", mCourse);
			intent.putExtras(bundle);
			startActivityForResult(intent, 7111);
		}
	}

	/**
	 * Adds the bundle to favourites with type "0"; a guest gets a toast and the login screen. The
	 * icon and isCollect change only in the success callback.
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
				jb.put("type", "0");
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
						UpdateDialog dialog = AppContext.initDialog(BaoCourseDetailsActivity.this);
						dialog.setCallback(new UpdateDialog.Callback() {
							@Override
							public void leftCallBack() {
								SysApplication.getInstance().exit();
							}

							@Override
							public void rightCallBack() {
								Intent intent = new Intent();
								intent.setClass(self, CodeLoginActivity.class);
								startActivityForResult(intent, 7001);
							}
						});
						dialog.show();
					} else {
						showToast(msg);
					}
					cancelProgressDialog();
				}
			});
		}

	}

	/**
	 * Removes the favourite; a guest only gets a toast, with no login screen opened.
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
						UpdateDialog dialog = AppContext.initDialog(BaoCourseDetailsActivity.this);
						dialog.setCallback(new UpdateDialog.Callback() {
							@Override
							public void leftCallBack() {
								SysApplication.getInstance().exit();
							}

							@Override
							public void rightCallBack() {
								Intent intent = new Intent();
								intent.setClass(self, CodeLoginActivity.class);
								startActivityForResult(intent, 7001);
							}
						});
						dialog.show();
					} else {
						showToast(msg);
					}
					cancelProgressDialog();
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Returning from login reloads the detail only if the user is now logged in, but
			// always tries the address list, which loadAddress itself skips for guests.
			case 7001:
				if (AppContext.isUserLogin != -1) {
					mAdapterLession = null;
					loadData();
				}
				// 更新地址列表
				loadAddress();
				break;
			case 7111:
				mAdapterLession = null;
				// After the order page, the adapter is dropped so bindView rebuilds the tabs from
				// the reloaded purchase state.
				mViewPagerAdapter = null;
				loadData();
				break;
		}

	}


	/**
	 * The player's own title and back button are hidden; the activity's mImgBackVideo serves as
	 * the back control in portrait.
	 */
	private void resolveNormalVideoUI() {
		// 增加title
		detailPlayer.getTitleTextView().setVisibility(View.GONE);
		detailPlayer.getTitleTextView().setText(mVideoTitle);
		detailPlayer.getBackButton().setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Returns to portrait first; when backFromWindowFull reports that it left fullscreen, the
		// back press ends there and the activity stays open.
		if (orientationUtils != null) {
			orientationUtils.backToProtVideo();
		}
		if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isPause blocks onConfigurationChanged from switching fullscreen while the activity is in
		// the background.
		isPause = true;
		if (detailPlayer != null) {
			detailPlayer.onVideoPause();
		}
	}

	@Override
	protected void onResume() {
		// Forces portrait again on resume, before super.onResume, in case the activity was left in
		// landscape fullscreen.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}
		super.onResume();
		isPause = false;
		if (detailPlayer != null) {
			detailPlayer.onVideoResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases all players and the orientation listener, then unregisters from both
		// SysApplication activity lists that onCreate joined.
		GSYVideoPlayer.releaseAllVideos();
		if (orientationUtils != null)
			orientationUtils.releaseListener();
		SysApplication.getInstance().removeActivity(this);
		SysApplication.getInstance().removeStudyCardActivity(this);

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);


		// Reacts only after a video has prepared and while the activity is not paused. Landscape
		// enters fullscreen when it is not already active. Portrait leaves fullscreen, shows the
		// activity's back image and enables rotation again.
		if (isPlay && !isPause) {
			mImgBackVideo.setVisibility(View.GONE);
			int ori = newConfig.orientation; //获取屏幕方向
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				//横屏
				if (!detailPlayer.isIfCurrentIsFullscreen()) {
					detailPlayer.startWindowFullscreen(this, true, true);
				}
			} else {
				//竖屏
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
	 * The left button turns the tip off for good by saving false in preferences; the right button
	 * only closes it for now.
	 */
	private void initTipPopWindow() {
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
		// No back-key handling happens here; the event is always passed on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {

			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

		}
		return super.onKeyUp(keyCode, event);
	}


	/**
	 * FragmentPagerAdapter keeps the fragments it creates, so getItem runs once per position for
	 * each adapter instance. That is why a fresh adapter is needed to rebuild the tabs with new
	 * course data.
	 */
	class MyViewPagerAdapter extends FragmentPagerAdapter {
		protected FragmentManager mFragmentManager;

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
			return mViewPagerCount;
		}
	}
}
