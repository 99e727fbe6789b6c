/*
 * A TV home screen with three left-hand tabs. Each tab shows its own RecyclerViewTV grid of
 * courses loaded from the server. Clicking a tab hides the other grids, marks the tab with the
 * default_focus background and calls the matching load method. That method's callback refills a
 * shared list field and calls a newAdapter method, which builds the adapter once and afterwards
 * only notifies it. A MainUpView with a RecyclerViewBridge draws the focus border, and the oldView
 * field carries the last focused view between the nav focus listener and the grid item listeners.
 * Login state read from AppContext decides whether the schedule tab shows courses or a login
 * prompt, and onResume checks it again.
 */
package com.sydara.app.client.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.animation.SlideEnter.SlideRightEnter;
import com.flyco.animation.SlideExit.SlideRightExit;
import com.flyco.dialog.widget.base.BaseDialog;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.mode.ListRowPresenter;
import com.open.androidtvwidget.leanback.mode.OpenPresenter;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.sydara.app.client.R;
import com.sydara.app.client.adapter.HistoryCourseAdapter;
import com.sydara.app.client.adapter.IndexAdapter;
import com.sydara.app.client.adapter.IndexAdapter2;
import com.sydara.app.client.adapter.IndexAdapter3;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.BaoCourse;
import com.sydara.app.client.bean.Course;
import com.sydara.app.client.bean.Index;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@SuppressWarnings({"unused", "rawtypes", "unchecked"})
public class MainTabActivity2  extends BaseActivity2 implements  RecyclerViewTV.OnItemListener  {
	private Index mIndex;
	// The MainUpView's effect bridge, cast once in onCreate, which moves and scales the border
	// around grid items.
	private RecyclerViewBridge mRecyclerViewBridge;
	private MainUpView mainUpView1;

	private View load_more_pb;
	private LinearLayout mTvTopLay;
	private LinearLayout mLeftView, mLeftView2, mLeftView3;
	private LinearLayout mNoLoginLay;
	private TextView mLoginTv,mNoDataTv;
	private ImageView mRefreshView;

	private LinearLayout mUserLay;
	private CircleImageView mHeadImageView;
	private TextView mNameTv;

	private LinearLayout mLiveLay;
	private LinearLayout mHistoryLay;

	// This same list instance is handed to IndexAdapter, so loadData clears and refills it in
	// place instead of replacing it; the adapter sees new data after a notify.
	private List<BaoCourse> mList=new ArrayList<BaoCourse>();

	private RecyclerViewTV mXRecyclerView1;
	private RecyclerViewTV mXRecyclerView2;
	private RecyclerViewTV mXRecyclerView3;

	// Width and height of the first nav view, written by the global layout listener and passed to
	// every adapter. An adapter built before the first layout pass receives 0 for both.
	private int mWidth;
	private int mHeight;

	private Dialog mDialog;
	private IndexAdapter mHomeAdapter1;
	GeneralAdapter mGeneralAdapter1;
	private IndexAdapter2 mHomeAdapter2;
	GeneralAdapter mGeneralAdapter2;
	private IndexAdapter3 mHomeAdapter3;
	GeneralAdapter mGeneralAdapter3;
	private IndexAdapter3 mHomeAdapter4;
	// Like mList, each of these lists is handed to its adapter by reference and refilled in place
	// by the matching load method.
	public List<Course> mList2 = new ArrayList<Course>();
	public List<Course> mList3 = new ArrayList<Course>();
	public List<Course> mList4 = new ArrayList<Course>();

	// Main-thread handler used by moveToMiddle to post its scroll.
	private Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		SysApplication.getInstance().addMainActivity(this);
		setContentView(R.layout.activity_main_tv);
		mainUpView1 = (MainUpView) findViewById(R.id.mainUpView1);
		mainUpView1.setEffectBridge(new RecyclerViewBridge()); //设置边框移动效果.
		// mainUpView1 and the bridge must be set before initView and requestFocus, because the
		// focus and item listeners use them as soon as focus moves.
		mRecyclerViewBridge = (RecyclerViewBridge) mainUpView1.getEffectBridge();

		initView();
		initUpdatePopupWindow(0); // 初始化升级弹出框
		mLeftView.setBackgroundResource(R.drawable.default_focus);
		// Requesting focus fires mOnFocusChangeListener, so the border starts on the home tab and
		// oldView is seeded with it.
		mLeftView.requestFocus(); // 左侧主页取得焦点

    }

	/**
	 * 初始化页面
	 */
	private void initView() {
		mTvTopLay = (LinearLayout) findViewById(R.id.tv_top_lay);
		mRefreshView = (ImageView) findViewById(R.id.refresh_view);
		mUserLay = (LinearLayout) findViewById(R.id.user_lay);

		mLiveLay = (LinearLayout) findViewById(R.id.live_lay);
		mHistoryLay = (LinearLayout) findViewById(R.id.history_lay);

		mNameTv = (TextView) findViewById(R.id.user_name_tv);
		mHeadImageView = (CircleImageView) findViewById(R.id.img_header);

		// tv_left左边按钮
		mLeftView = (LinearLayout) findViewById(R.id.left_lay_view);
		mLeftView2 = (LinearLayout) findViewById(R.id.left_lay_view2);
		mLeftView3 = (LinearLayout) findViewById(R.id.left_lay_view3);

		mNoLoginLay = (LinearLayout) findViewById(R.id.tv_no_login);
		mLoginTv = (TextView) findViewById(R.id.login_tv);
		// These clicks go to this activity's onClick, which first passes each click to
		// BaseActivity2.
		mLoginTv.setOnClickListener(this);
		mNoDataTv = (TextView) findViewById(R.id.no_data_tv);


		mLeftView.setOnClickListener(this);
		mLeftView2.setOnClickListener(this);
		mLeftView3.setOnClickListener(this);

		// 导航的焦点
		mLeftView.setOnFocusChangeListener(mOnFocusChangeListener);
		mLeftView2.setOnFocusChangeListener(mOnFocusChangeListener);
		mLeftView3.setOnFocusChangeListener(mOnFocusChangeListener);
		// The listener is never removed, so it runs on every layout pass and keeps mWidth and
		// mHeight current; the measured height read on the next line is discarded.
		mLeftView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mWidth = mLeftView.getWidth();
				mLeftView.getMeasuredHeight();
				mHeight = mLeftView.getHeight();
			}
		});
		// The login text and the refresh button share the nav focus listener, so the border
		// follows them as well.
		mLoginTv.setOnFocusChangeListener(mOnFocusChangeListener);

		mUserLay.setOnClickListener(this);
		mHistoryLay.setOnClickListener(this);


		mRefreshView.setOnClickListener(this);
		mRefreshView.setOnFocusChangeListener(mOnFocusChangeListener);

		mXRecyclerView1 = (RecyclerViewTV) findViewById(R.id.recyclerview);
		mXRecyclerView2 = (RecyclerViewTV) findViewById(R.id.recyclerview2);
		mXRecyclerView3 = (RecyclerViewTV) findViewById(R.id.recyclerview3);

		// 设置RecyclerViewTV里面的条目监听.这里直接用边框加大工具类了,才这样写了,
		mXRecyclerView1.setOnItemListener(this);
		// Unlike the activity's own listener, which unfocuses oldView, this pre-select handler
		// unfocuses the item view passed in.
		mXRecyclerView2.setOnItemListener(new RecyclerViewTV.OnItemListener() {
			@Override
			public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
				mRecyclerViewBridge.setUnFocusView(itemView);
			}

			@Override
			public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
				mRecyclerViewBridge.setFocusView(itemView, 1.05f);
				// Recording the item lets mOnFocusChangeListener animate the border from this cell
				// when focus moves back to a nav view.
				oldView = itemView;
			}
			@Override
			public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
				mRecyclerViewBridge.setFocusView(itemView, 1.05f);
				oldView = itemView;
			}

		});



		// Same handling as the second grid.
		mXRecyclerView3.setOnItemListener(new RecyclerViewTV.OnItemListener() {
			@Override
			public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
				mRecyclerViewBridge.setUnFocusView(itemView);
			}

			@Override
			public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
				mRecyclerViewBridge.setFocusView(itemView, 1.05f);
				oldView = itemView;
			}

			@Override
			public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
				mRecyclerViewBridge.setFocusView(itemView, 1.05f);
				oldView = itemView;
			}

		});


		// 数据刷新
		loadData();

		// -1 is the value the code treats as logged out; a logged-out user gets the placeholder
		// name and the avatar is left unchanged.
		if (AppContext.isUserLogin == -1) {
			mNameTv.setText("未登录");
		} else {
			UserInfo mUserInfo = AppContext.getUserInfo();
			mNameTv.setText(mUserInfo.getNickName());
			AppContext.displayHeaderImage(mHeadImageView, mUserInfo.getUserLogoUrl());
		}
	}


	/***
	 * 刷新数据
	 */
	public void loadData() {
		showProgressDialog("");
		// mHttpClient is created only here. loadData2 and loadData3 use it without a check, so
		// they depend on this method having run first, which initView ensures.
		if (mHttpClient == null) {
			mHttpClient = new AppHttpClient();
		}
		JSONObject jb = new JSONObject();
		mHttpClient.postData("course/bundle/list.html", jb, new AppAjaxCallback.onRecevierDataListener<BaoCourse>() {

				@Override
				public void onReceiverData(List<BaoCourse> data, String msg, int errorCode) {
					cancelProgressDialog();
					// There is no empty check here: an empty result clears mList and, after the
					// notify, empties the first grid.
					mList.clear();
					mList.addAll(data);

					newAdapter();
				}

				@Override
				public void onReceiverError(String msg, int errorCode) {
					cancelProgressDialog();
					// Only error code 100001 opens a dialog. Its left button exits the whole app
					// through SysApplication, and its right button opens CodeLoginActivity with
					// request code 7001. Any other code only dismisses the progress dialog.
					if (errorCode == 100001) {
						UpdateDialog dialog = AppContext.initDialog(self);
						dialog.setCallback(
								new UpdateDialog.Callback() {
									@Override
									public void leftCallBack() {
										SysApplication.getInstance().exit();
									}

									@Override
									public void rightCallBack() {
										Intent intent = new Intent();
										intent.setClass(self,
												CodeLoginActivity.class);
										startActivityForResult(intent, 7001);
									}
								});
						dialog.show();
					}
				}

				// Tells the callback which bean class to parse each returned item into.
				@Override
				public Class<BaoCourse> dataTypeClass() {
					return BaoCourse.class;
				}
			});

	}
	//我的课程列表
	public void loadData2() {
		showProgressDialog("");
		JSONObject jb = new JSONObject();
		try {
			// getUserInfo is dereferenced without a check. Both callers in this class, the second
			// tab's click and onResume, call this method only when isUserLogin is not -1.
			jb.put("token", AppContext.getUserToken());
			jb.put("userId", AppContext.getUserInfo().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHttpClient.postData("course/getUserCourseSchedule.html", jb, new AppAjaxCallback.onRecevierDataListener<Course>() {

			@Override
			public void onReceiverData(List<Course> data, String msg, int errorCode) {
                cancelProgressDialog();
			    // An empty result shows the no-data message and hides the login button and the
			    // grid. mList2 keeps its old items, but they stay hidden.
			    if(data ==null || data.isEmpty()){
                    mNoLoginLay.setVisibility(View.VISIBLE);
                    mNoDataTv.setVisibility(View.VISIBLE);
                    mLoginTv.setVisibility(View.GONE);
                    mXRecyclerView2.setVisibility(View.GONE);

                }else {
                    if (!data.isEmpty()) {
                        mList2.clear();
                        if (data != null) {
                            mList2.addAll(data);
                        }
                        // newAdapter2 is reached only with a non-empty mList2, which its
                        // getItemViewType(0) call relies on.
                        newAdapter2();
                    }
                }
			}
			
			@Override
			public void onReceiverError(String msg, int errorCode) {
				cancelProgressDialog();
				if (errorCode == 100001) {
					UpdateDialog dialog = AppContext.initDialog(self);
					dialog.setCallback(
							new UpdateDialog.Callback() {
								@Override
								public void leftCallBack() {
									SysApplication.getInstance().exit();
								}

								@Override
								public void rightCallBack() {
									Intent intent = new Intent();
									intent.setClass(self,
										CodeLoginActivity.class);
									startActivityForResult(intent, 7001);
								}
							});
					dialog.show();
				}
			}

			@Override
			public Class<Course> dataTypeClass() {
				return Course.class;
			}
		});
	}

	public void loadData3() {
		showProgressDialog("");
		JSONObject jb = new JSONObject();
		try {
			// The request body carries type "2"; the hot-courses endpoint is queried with it.
			jb.put("type", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHttpClient.postData("course/hotCourses.html", jb, new AppAjaxCallback.onRecevierDataListener<Course>() {

			@Override
			public void onReceiverData(List<Course> data, String msg, int errorCode) {
				cancelProgressDialog();
				// Only a non-empty result replaces mList3, so an empty response leaves the
				// previous courses on screen.
				if (!data.isEmpty()) {
					mList3.clear();
					mList3.addAll(data);
					newAdapter3();
				}
			}
			
			@Override
			public void onReceiverError(String msg, int errorCode) {
				cancelProgressDialog();
				if (errorCode == 100001) {
					UpdateDialog dialog = AppContext.initDialog(self);
					dialog.setCallback(
							new UpdateDialog.Callback() {
								@Override
								public void leftCallBack() {
									SysApplication.getInstance().exit();
								}

								@Override
								public void rightCallBack() {
									Intent intent = new Intent();
									intent.setClass(self,
											CodeLoginActivity.class);
									startActivityForResult(intent, 7001);
								}
							});
					dialog.show();
				}
			}
			
			@Override
			public Class<Course> dataTypeClass() {
				return Course.class;
			}
		});
	}

	public void loadData4() {
		showProgressDialog("");
		mHttpClient.postData("course/hotCourses.html", null, new AppAjaxCallback.onRecevierDataListener<Course>() {

			@Override
			public void onReceiverData(List<Course> data, String msg, int errorCode) {
				cancelProgressDialog();
				mList4.clear();
				mList4.addAll(data);
				newAdapter4();
			}
			
			@Override
			public void onReceiverError(String msg, int errorCode) {
				cancelProgressDialog();
				if (errorCode == 100001) {
					UpdateDialog dialog = AppContext.initDialog(MainTabActivity2.this);
					dialog.setCallback(
							new UpdateDialog.Callback() {
								@Override
								public void leftCallBack() {
									SysApplication.getInstance().exit();
								}

								@Override
								public void rightCallBack() {
									Intent intent = new Intent();
									intent.setClass(self,
											CodeLoginActivity.class);
									startActivityForResult(intent, 7001);
								}
							});
					dialog.show();
				}
			}
			
			@Override
			public Class<Course> dataTypeClass() {
				return Course.class;
			}
		});
	}


	// The first call creates the adapter and a 4-column GridLayoutManager, so 10 bundles fill rows
	// of 4, 4 and 2. Later calls only notify, because mHomeAdapter1 already holds mList.
	private void newAdapter() {
		if (mHomeAdapter1 == null) {
			mHomeAdapter1 = new IndexAdapter(this, mList, mHeight, mWidth);
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

			mXRecyclerView1.setSelectedItemAtCentered(true);
			mXRecyclerView1.setLayoutManager(gridLayoutManager);
			mXRecyclerView1.setAdapter(mHomeAdapter1);

		} else {
			mHomeAdapter1.notifyDataSetChanged();
		}
	}
	private void newAdapter2() {
		if (mHomeAdapter2 == null) {//一行显示多少个列表
			mHomeAdapter2 = new IndexAdapter2(this, mList2, mHeight, mWidth);
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);

			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

			mXRecyclerView2.setSelectedItemAtCentered(true);
			mXRecyclerView2.setLayoutManager(gridLayoutManager);
			mXRecyclerView2.setAdapter(mHomeAdapter2);
			// Raises the recycled-view pool for the first item's view type to 30, so scrolling the
			// 4-column grid can reuse more cached cells instead of inflating new ones.
			mXRecyclerView2.getRecycledViewPool().setMaxRecycledViews(mHomeAdapter2.getItemViewType(0), 30);
			mHomeAdapter2.notifyDataSetChanged();
		} else {
			mHomeAdapter2.notifyDataSetChanged();
		}
	}
	private void newAdapter3() {
		if (mHomeAdapter3 == null) {//一行显示多少个列表
			mHomeAdapter3 = new IndexAdapter3(this, mList3, mHeight, mWidth);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
			// Only the 4-column grid manager is attached; the vertical linear manager is
			// configured but not used.
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
			linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

			mXRecyclerView3.setSelectedItemAtCentered(true);
			mXRecyclerView3.setLayoutManager(gridLayoutManager);
			mXRecyclerView3.setAdapter(mHomeAdapter3);

		} else {
			mHomeAdapter3.notifyDataSetChanged();
		}
	}
	private void newAdapter4() {
	}

	@Override
	public void onClick(View v) {
		// BaseActivity2 handles the click first, then the switch below.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.user_lay:
				if(AppContext.isUserLogin==-1){
					Intent intent=new Intent(this,CodeLoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent=new Intent(this,UserInfoActivity2.class);
					startActivity(intent);
				}
				break;
			case R.id.refresh_view:
				// The reload follows whichever grid is visible, checked in the order 1, 2, 3.
				// While the login prompt is showing, none is visible and nothing reloads.
				if(mXRecyclerView1.getVisibility() == View.VISIBLE){
					loadData();
				}else if(mXRecyclerView2.getVisibility() == View.VISIBLE){
					loadData2();
				}else if(mXRecyclerView3.getVisibility() == View.VISIBLE){
					loadData3();
				}
				break;
			case R.id.login_tv:
				if(AppContext.isUserLogin==-1){
					Intent intent=new Intent(this,CodeLoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.history_lay:
				showDialog();
				break;
			case R.id.left_lay_view:
				loadData();
				// Each tab case sets all three grids' visibility so that one grid at most shows,
				// and swaps the backgrounds so that default_focus marks the chosen tab.
				mNoLoginLay.setVisibility(View.GONE);
				mXRecyclerView1.setVisibility(View.VISIBLE);
				mXRecyclerView2.setVisibility(View.GONE);
				mXRecyclerView3.setVisibility(View.GONE);

				mLeftView.setBackgroundResource(R.drawable.default_focus);
				mLeftView2.setBackgroundResource(R.drawable.tv_main_left2);
				mLeftView3.setBackgroundResource(R.drawable.tv_main_left3);
				break;
			case R.id.left_lay_view2:
				// A logged-out user gets the login prompt with every grid hidden, and no request
				// is sent.
				if(AppContext.isUserLogin==-1){
					mNoLoginLay.setVisibility(View.VISIBLE);
					mLoginTv.setVisibility(View.VISIBLE);
					mNoDataTv.setVisibility(View.GONE);

					mXRecyclerView1.setVisibility(View.GONE);
					mXRecyclerView2.setVisibility(View.GONE);
					mXRecyclerView3.setVisibility(View.GONE);
				}else{
					// The name and avatar are refreshed here because login may have changed since
					// initView ran.
					UserInfo mUserInfo = AppContext.getUserInfo();
					mNameTv.setText(mUserInfo.getNickName());
					AppContext.displayHeaderImage(mHeadImageView, mUserInfo.getUserLogoUrl());

					mNoLoginLay.setVisibility(View.GONE);
					mXRecyclerView1.setVisibility(View.GONE);
					mXRecyclerView2.setVisibility(View.VISIBLE);
					mXRecyclerView3.setVisibility(View.GONE);

					loadData2();
				}
				mLeftView.setBackgroundResource(R.drawable.tv_main_left1);
				mLeftView2.setBackgroundResource(R.drawable.default_focus);
				mLeftView3.setBackgroundResource(R.drawable.tv_main_left3);
				break;
			case R.id.left_lay_view3:
				loadData3();
				mNoLoginLay.setVisibility(View.GONE);
				mXRecyclerView1.setVisibility(View.GONE);
				mXRecyclerView2.setVisibility(View.GONE);
				mXRecyclerView3.setVisibility(View.VISIBLE);
				mLeftView.setBackgroundResource(R.drawable.tv_main_left1);
				mLeftView2.setBackgroundResource(R.drawable.tv_main_left2);
				mLeftView3.setBackgroundResource(R.drawable.default_focus);
				break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        // onResume picks up login changes made in other activities such as CodeLoginActivity. A
        // logged-out user on the schedule tab is switched to the login prompt.
        if (AppContext.isUserLogin == -1) {
            mNameTv.setText("未登录");
            mHeadImageView.setImageResource(R.mipmap.user);
            if(mXRecyclerView2.getVisibility() == View.VISIBLE){
                mNoLoginLay.setVisibility(View.VISIBLE);
                mNoDataTv.setVisibility(View.GONE);
                mLoginTv.setVisibility(View.VISIBLE);
                mXRecyclerView1.setVisibility(View.GONE);
                mXRecyclerView2.setVisibility(View.GONE);
                mXRecyclerView3.setVisibility(View.GONE);
            }
        } else {
            UserInfo mUserInfo = AppContext.getUserInfo();
            mNameTv.setText(mUserInfo.getNickName());
            AppContext.displayHeaderImage(mHeadImageView, mUserInfo.getUserLogoUrl());
			// mNoLoginLay is also shown for an empty schedule, so a logged-in user with no courses
			// triggers loadData2 again on every resume.
			if(mNoLoginLay.getVisibility() == View.VISIBLE){
				mNoLoginLay.setVisibility(View.GONE);
				mXRecyclerView1.setVisibility(View.GONE);
				mXRecyclerView2.setVisibility(View.VISIBLE);
				mXRecyclerView3.setVisibility(View.GONE);
				loadData2();
			}
        }
        // isUserStudyCard is checked first, so when both flags are set only it is cleared on this
        // resume.
        if (AppContext.isUserStudyCard) {
			AppContext.isUserStudyCard = false;
		} else if (AppContext.isFromTip) {
			AppContext.isFromTip = false;
		}
	}
	// Time of the back press that showed the toast; 0 until the first press.
	private long last = 0;

	@Override
	public void onBackPressed() {
		long current = System.currentTimeMillis();
		// Example: a press at t=10000 toasts and sets last=10000. A second press at 11500 (1500 ms
		// later, at most 2000) stops the music and leaves. A press at 12500 instead (2500 ms
		// later) only toasts again.
		if (current - last > 2000) {
			showToast("再按一次返回键退出");
			last = current;
		} else {
			// musicService is a static field on AudioActivity, so audio started there keeps
			// playing unless it is stopped here.
			if (AudioActivity.musicService != null) {
				AudioActivity.musicService.stopMusic();
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the two registrations made in onCreate.
		SysApplication.getInstance().removeActivity(this);
		SysApplication.getInstance().removeMainActivity(this);
	}

	public void showDialog() {
		String keys = SharePreferencesUtil.getPlayHistory(MainTabActivity2.this.getApplicationContext());
		// Missing, unparseable or empty history ends in the same toast; the dialog opens only for
		// a non-empty array and then reads preferences again itself.
		if (TextUtils.isEmpty(keys)) {
			showToast("暂无历史记录");
			return;
		}
		JSONArray jsonArray = null;
		try{
			jsonArray = new JSONArray(keys);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(jsonArray==null || jsonArray.length()==0){
			showToast("暂无历史记录");
		}else{
			new BounceEnter();
			BaseAnimatorSet bas_in = new SlideRightEnter();
			BaseAnimatorSet bas_out = new SlideRightExit();
			HistoryDialog historyDialog = new HistoryDialog(this,true);
			// The dialog takes 30% of the screen width and slides in and out on the right.
			historyDialog.widthScale(0.3f);
			historyDialog.showAnim(bas_in).dismissAnim(bas_out);
			historyDialog.showAtLocation(Gravity.BOTTOM|Gravity.RIGHT, 0, 0);//设置显示位置(右下角)
		}
	}

	@SuppressLint("ValidFragment")
	private class HistoryDialog extends BaseDialog {
		private Context context;
		public HistoryDialog(Context context) {
			super(context);
			this.context=context;
		}

		public HistoryDialog(Context context,boolean isStyle) {
			super(context,isStyle);
			this.context=context;
		}


		@Override
		public View onCreateView() {
			String keys = SharePreferencesUtil.getPlayHistory(MainTabActivity2.this.getApplicationContext());
			JSONArray jsonArray = null;
			try {
				// If parsing fails, jsonArray stays null. The loop's length() call then throws,
				// the catch below swallows it, and the dialog opens with an empty list.
				jsonArray = new JSONArray(keys);
			} catch (Exception e) {
				e.printStackTrace();
			}
			//加载dialog的布局
			View view = View.inflate(context, R.layout.tv_dialog_history_view, null);
			TextView button = (TextView) view.findViewById(R.id.clear_history_but);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharePreferencesUtil.deletePlayHistory(MainTabActivity2.this.getApplicationContext());
					MainTabActivity2.this.showToast("已经清空历史记录");
					// Clearing deletes the stored history and closes the dialog, so the list on
					// screen is never shown stale.
					dismiss();
				}
			});
			List<JSONObject> list = new ArrayList();
			try {
				for(int i = 0;i< jsonArray.length();i++){
					JSONObject jsonObject =jsonArray.getJSONObject(i);
					list.add(jsonObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Keeps the first 15 stored entries: with 20 entries, indices 0 to 14 remain.
			if (list.size()>15) {
				list = list.subList(0, 15);
			}
			JSONArray newJA = new JSONArray(list);
			//在dialog中找到需要的控件
			RecyclerViewTV recyclerview = (RecyclerViewTV) view.findViewById(R.id.recyclerview);
			GridLayoutManagerTV gridlayoutManager = new GridLayoutManagerTV(context, 1);
			gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerview.setLayoutManager(gridlayoutManager);
			// The list itself does not take focus.
			recyclerview.setFocusable(false);
			recyclerview.setSelectedItemAtCentered(true);
			// This local adapter is separate from the activity's mHomeAdapter1 field of the same
			// name.
			final HistoryCourseAdapter mHomeAdapter1 = new HistoryCourseAdapter(MainTabActivity2.this,newJA,mHeight,mWidth);
			final GeneralAdapter mGeneralAdapter = new GeneralAdapter(mHomeAdapter1);
			recyclerview.setAdapter(mGeneralAdapter);
			
			return view;
		}

		@Override
		public void setUiBeforShow() {
		}
	}

	public void moveToMiddle(View clkView,
							 final RecyclerView rvView) {
		int itemWidth = clkView.getWidth();
		int phoneWidth = getResources().getDisplayMetrics().widthPixels;
		// Shifts the item so that its centre sits at the screen centre. Example: on a 1920 px
		// screen, a 300 px item at left 1200 gives 1200 - (960 - 150) = 390 px, a scroll of 390 px
		// to the right.
		final int scrollWidth = clkView.getLeft() - (phoneWidth / 2 - itemWidth / 2);
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				rvView.scrollBy(scrollWidth, 0);
			}
		};
		handler.removeCallbacks(runnable);
		// Posting with no delay runs the scroll after the current message, not inside this call.
		handler.postDelayed(runnable, 0);
	}


	private boolean isListRowPresenter() {
		GeneralAdapter generalAdapter = (GeneralAdapter) mXRecyclerView1.getAdapter();
		OpenPresenter openPresenter = generalAdapter.getPresenter();
		if (openPresenter instanceof ListRowPresenter) {
			return true;
		}
		return false;
	}

	// The last focused view, shared by the nav focus listener and all three grids' item listeners
	// so that the border can move from it.
	private View oldView;
	private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus is ignored; the border moves only when a view gains focus.
			if (!hasFocus) {
				return;
			}
			float scale = 1.05f;
			// Moves the border from oldView to v and enlarges v by 5%.
			mainUpView1.setFocusView(v, oldView, scale);
			oldView = v;

		}
	};

	//############Bridge#########

	@Override
	public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
		// For the first grid, the pre-select handler unfocuses the stored oldView, whichever view
		// that is, rather than itemView.
		mRecyclerViewBridge.setUnFocusView(oldView);
	}

	@Override
	public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
		// 1.05f enlarges the selected cell by 5%, the same scale the nav views get.
		mRecyclerViewBridge.setFocusView(itemView, 1.05f);
		oldView = itemView;
	}

	@Override
	public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
		// Handled exactly like onItemSelected, so the border and oldView end up in the same state
		// either way.
		mRecyclerViewBridge.setFocusView(itemView, 1.05f);
		oldView = itemView;
	}

}
