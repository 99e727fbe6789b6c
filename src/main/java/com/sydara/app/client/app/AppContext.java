/*
 * Application subclass that starts the app's third-party services once per process and keeps
 * global session state and helpers as static members. onCreate sets up crash reporting, streaming,
 * leak detection, chat, WeChat, push, xUtils and Tencent. It then restores the saved login from
 * SharePreferencesUtil into isUserLogin, userId and userInfo. Most static helpers reach the
 * application through mContext, so they depend on onCreate having run. isUserLogin is shared by
 * the push click handler, the chat lookups and loadUserInfo, which resets it to -1 when the
 * profile refresh fails. The rest are Glide and xUtils image wrappers, lazily built database
 * access and the forced-logout dialog.
 */
package com.sydara.app.client.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMOptions;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.sydara.app.client.R;
import com.sydara.app.client.activity.AudioActivity;
import com.sydara.app.client.activity.BalanceActivity;
import com.sydara.app.client.activity.CourseDetailsActivity;
import com.sydara.app.client.activity.MainTabActivity;
import com.sydara.app.client.activity.MyCouponActivity;
import com.sydara.app.client.activity.MyOrderActivity;
import com.sydara.app.client.activity.TeacherIntoActivity;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.bean.UserInfo;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.glide.GlideCircleTransform;
import com.sydara.app.client.util.glide.GlideRoundTransform;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import dev.mirror.library.android.util.NetUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AppContext extends Application{
	
	/**
	 * Set in onCreate and returned by getInstance; the static preference getters pass it as their
	 * context.
	 */
	private static AppContext mContext;
	/**
	 * Stays null until the first mDB call builds it through initDb.
	 */
	protected static DbManager db;
	/**
	 * Cached by getDaoConfig on its first call, so every caller gets the same config object.
	 */
	private static DbManager.DaoConfig daoConfig;
	// user info
	public static String userId;
	/**
	 * Loaded from preferences in onCreate. loadUserInfo later saves fresh data to preferences but
	 * never reassigns this field, whereas getUserInfo rereads preferences on each call.
	 */
	public static UserInfo userInfo;
	/**
	 * Saved WeChat login data; when it is non-empty and no user info is stored, onCreate sets
	 * isUserLogin to 0.
	 */
	public static String wechatInfo;
	
	/**
	 * Created and registered with the WeChat app ID in onCreate.
	 */
	public static IWXAPI WX_API;
	public static Tencent TENCENT_API;
	
	/**
	 * Assigned by initUMeng, which onCreate calls once.
	 */
	public static PushAgent mPushAgent;
	
	/**
	 * Holds the last non-null result of getHXInstance or getHXTeacherInstance; each successful
	 * lookup overwrites it.
	 */
	private static EMConversation conversation; //全局聊天记录
	
	public static boolean WECHAT_LOGIN = false; //是否微信登录
	public static boolean IS_PAY_OK = false; //是否支付成功
	public static boolean IS_DIALOG_SHOW = false; //顶号提示是否展示
	/**0：去登录  1：有登录  -1：已重置 */
	public static int isUserLogin = -1;
	public static boolean isUserStudyCard = false;
	
	public static boolean isFromTip =false;//是否跳转到提现页面
	public static BaseResp RESP;
	
	/**
	 * MultiDex.install runs as soon as the base context is attached, before onCreate, so classes
	 * in secondary dex files can load while onCreate sets up the libraries.
	 */
	@Override  
    protected void attachBaseContext(Context base) {  
         super.attachBaseContext(base);  
         MultiDex.install(this);  
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		ZXingLibrary.initDisplayOpinion(this);
		String packageName = this.mContext.getPackageName();
		// onCreate runs once in every process of the app, so the current process name is looked up
		// by pid.
		String processName = this.getAppName(android.os.Process.myPid());
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this.mContext);
		// Crash reports upload only from the main process, whose name equals the package name, or
		// when the name is unknown (null).
		if (processName == null || processName.equals(packageName)) {
		  strategy.setUploadProcess(true);
		} else {
		  strategy.setUploadProcess(false);
		}
		CrashReport.initCrashReport(this.mContext, "YOUR_BUGLY_APP_ID", true, strategy);
		
        StreamingEnv.init(getApplicationContext());

        LeakCanary.install(this);
		EMOptions options = new EMOptions();
		//默认添加好友时，是不需要验证的，改成需要验证
		options.setAcceptInvitationAlways(false);
		//关闭自动登录
		options.setAutoLogin(false);
		// The chat client is initialised with these options before setDebugMode, which acts on the
		// same instance.
		EMClient.getInstance().init(this, options);
		// set debug mode in development process
		EMClient.getInstance().setDebugMode(true);
		WX_API = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		WX_API.registerApp("YOUR_WECHAT_APP_ID");
		initUMeng();
		// xUtils must be initialised before any x.image or x.getDb call made by this class.
		x.Ext.init(this); //xUtils3
		x.Ext.setDebug(false);//true则开启所有日志
		// Each HTTPS host name check made through xUtils is passed to the platform's default
		// verifier.
		x.Ext.setDefaultHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		});
		TENCENT_API = Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());
		// Stored user info gives isUserLogin 1 and starts a profile refresh. Otherwise, non-empty
		// WeChat info gives 0. With neither, the value stays -1.
		wechatInfo = SharePreferencesUtil.getLoginWechat(mContext);
		userInfo = SharePreferencesUtil.getUserInfo(mContext);
		if(userInfo!=null){
			isUserLogin = 1;
			userId = userInfo.getUserId();
			loadUserInfo();
		}else if(!TextUtils.isEmpty(wechatInfo)){
			isUserLogin = 0;
		}
	}
	
	 /**
	  * Configures the push agent, registers it and installs the handler that routes notification
	  * taps; the register callbacks take no action.
	  */
	 public void initUMeng(){
	         mPushAgent = PushAgent.getInstance(getApplicationContext());
	        mPushAgent.setMuteDurationSeconds(1);
	        //通知栏显示条数
	        mPushAgent.setDisplayNotificationNumber(10);
	        //免打扰时间
	        mPushAgent.setNoDisturbMode(0, 0, 0, 0);
	        mPushAgent.register(new IUmengRegisterCallback() {
	
	            @Override
	            public void onSuccess(String deviceToken) {
	            }
	
	            @Override
	            public void onFailure(String s, String s1) {
	            }
	        });
	
	        new MainTabActivity();
	        /**
	         * 点击通知后的跳转处理；从Application启动Activity需添加Intent.FLAG_ACTIVITY_NEW_TASK
	         */
	        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
				@Override
				public void dealWithCustomAction(Context context, UMessage msg) {
					// If extra cannot be parsed, the exception is caught and json stays an empty
					// object. optInt then returns 0, so a logged-in tap falls to the default
					// branch and opens MainTabActivity.
					JSONObject json= new JSONObject();
					Intent intents = new Intent();
					intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						json = new JSONObject(msg.extra.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					int type = json.optInt("type");
            		// Taps are routed only while some login state exists (isUserLogin 0 or 1);
            		// with -1 this handler opens nothing.
            		if(isUserLogin != -1){
	            		// Example: extra {"type":9,"courseId":"42"} opens CourseDetailsActivity
	            		// with INTENT_ID "42". Types 1 and 2 both open MyOrderActivity, and any
	            		// unlisted type opens MainTabActivity.
	            		switch (type) {
						case 1://去新的订单
						case 2://去新的订单
							intents.setClass(context, MyOrderActivity.class);
							startActivity(intents);
							break;
						case 7://去老师申请
							intents.setClass(context, TeacherIntoActivity.class);
							startActivity(intents);
							break;
						case 9://去新课程
							intents.setClass(context, CourseDetailsActivity.class);
							intents.putExtra("INTENT_ID", json.optString("courseId"));
							startActivity(intents);
							break;
							
						case 10://去提现
							// Starts no intent of its own; it sets the shared flag and leaves
							// navigation to SysApplication.
							isFromTip = true;
							SysApplication.getInstance().returnMainActivity();
							break;
						case 11://去优惠券
							intents.setClass(context, MyCouponActivity.class);
							startActivity(intents);
							break;
						case 12://去零钱
							intents.setClass(context, BalanceActivity.class);
							startActivity(intents);
							break;
						// Matched so that type 13 does not reach the default branch; it opens
						// nothing.
						case 13:
							
							break;
						default:
							intents.setClass(context, MainTabActivity.class);
							startActivity(intents);
							break;
						}
            		}
				}
        	};
        	mPushAgent.setNotificationClickHandler(notificationClickHandler);
	 }
	 /**
	  * Posts the saved token and user id. A non-empty response is saved as the stored user info.
	  * Any error resets isUserLogin to -1 and calls SharePreferencesUtil.deleteInfo.
	  */
	 private void loadUserInfo() {
		 JSONObject jb=new JSONObject();
		try {
			jb.put("token", getUserToken());
			// Reads preferences again; onCreate calls this method only after finding stored user
			// info.
			jb.put("id",getUserInfo().getUserId());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppHttpClient mHttpClient=new AppHttpClient();
		mHttpClient.postData2("user/getUserInfo.html",jb, new AppAjaxCallback.onResultListener() {
			
			@Override
			public void onResult(String data,  String msg, int errorCode) {
				if(!TextUtils.isEmpty(data)){
					SharePreferencesUtil.saveUserInfo(getApplicationContext(), data);
				}
			}
			
			@Override
			public void onError(String msg, int errorCode) {
				isUserLogin = -1;
				SharePreferencesUtil.deleteInfo(getApplicationContext()); 
			}
		});
	}

	/**
	 * Returns the student's chat conversation keyed by the stored user id, creating it if absent,
	 * and caches it in the static field. It returns null when isUserLogin is -1 or no user info is
	 * stored.
	 */
	public static EMConversation getHXInstance(){
		EMConversation conversation = null;
		if(isUserLogin!=-1&&getUserInfo()!=null){
			
			conversation = EMClient.getInstance().chatManager().getConversation(getUserInfo().getUserId(),null, true);
			AppContext.conversation=conversation;
		}
		return conversation;
	}
	/**
	 * Teacher counterpart: it looks up the conversation only when isUserLogin is -1 and teacher
	 * info is stored, otherwise it returns null.
	 */
	public static EMConversation getHXTeacherInstance(){
		EMConversation conversation = null;
		if(isUserLogin==-1&&getTeacherInfo()!=null){
			conversation = EMClient.getInstance().chatManager().getConversation(getTeacherInfo().getUserId(),null, true);
			AppContext.conversation = conversation;
		}
		return conversation;
	}
	/**
	 * Logs out of the chat client asynchronously; only success clears ConstansStr.HUAN_XIN_LOGIN,
	 * so after an error the flag keeps its value.
	 */
	public static void logoutHuanXin(){
		EMClient.getInstance().logout(true,new EMCallBack() {
			@Override
			public void onSuccess() {
				ConstansStr.HUAN_XIN_LOGIN = false;
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String message) {
				
			}
		});
	}
	/**
	 * Playback is always allowed on Wi-Fi; on any other connection the saved no-Wi-Fi preference
	 * decides.
	 */
	public static boolean isAllowPlay(){
		return NetUtil.isWIFIConnection(AppContext.getInstance())?true:SharePreferencesUtil.isAllowNoWifiPlay(AppContext.getInstance());
	}
	
	/**
	 * Same rule as isAllowPlay, using the download preference instead.
	 */
	public static boolean isAllowDownload(){
		return NetUtil.isWIFIConnection(AppContext.getInstance())?true:SharePreferencesUtil.isAllowNoWifiDownload(AppContext.getInstance());
	}
	/**
	 * Rereads preferences on each call, so it reflects saves made by loadUserInfo, unlike the
	 * userInfo field.
	 */
	public static UserInfo getUserInfo(){
		return SharePreferencesUtil.getUserInfo(mContext);
	}
	public static UserInfo getTeacherInfo(){
		return SharePreferencesUtil.getTeacherInfo(mContext);
	}
	public static String getUserToken(){
		return SharePreferencesUtil.getToken(mContext);
	}
	public static String getTeacherToken(){
		return SharePreferencesUtil.getTeacherToken(mContext);
	}
	
	/**
	 * Null until onCreate assigns mContext.
	 */
	public static AppContext getInstance() {
		return mContext;
	}
	/**
	 * Builds the config once and returns the cached instance afterwards; the upgrade listener is
	 * empty, so a version change runs no migration code.
	 */
	public static DbManager.DaoConfig getDaoConfig(){
		if(daoConfig==null){
			daoConfig = new DbManager.DaoConfig()
		    .setDbName("ybbdevelop")
		    .setDbVersion(1)
		    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
		        @Override
		        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
		        }
		    });
		}
		return daoConfig;
	}
	/**
	 * Builds its own config for a different database, with transactions allowed, and opens it
	 * through xUtils into db; getDaoConfig is not used here.
	 */
	protected static void initDb() {
		// 创建xUtils3数据库
		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
				.setDbName("xutils3_db")
				.setDbVersion(1).setAllowTransaction(true)
				.setTableCreateListener(new DbManager.TableCreateListener() {
					@Override
					public void onTableCreated(DbManager db, TableEntity<?> table) {
					}
				}).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
					}
				});

		db = x.getDb(daoConfig);

	}

	/**
	 * If initDb throws, the exception is swallowed and db stays null, so callers must handle a
	 * null return.
	 */
	public static DbManager mDB() {
		// 获取SQLite管理对象
		try {
			if (db == null) {
				initDb();
			}
		} catch (Exception ex) {
		}
		return db;
	}
	/**
	 * Dialog with caller-supplied texts that the user cannot cancel.
	 */
	public static  UpdateDialog initDialog(Activity activity,String title,String msg,String left,String right){
		UpdateDialog dialog = new UpdateDialog(activity,R.style.common_dialog,title,msg,left,right);
		dialog.setCancelable(false);
		return dialog;
	}
	/**
	 * Builds the forced-logout notice with the current time as HH:mm:ss in the message, for
	 * example 14:05:09. If the music service exists, it also stops playback and clears the saved
	 * audio path and status.
	 */
	public static  UpdateDialog initDialog(Activity context){
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		String dateString = formatter.format(currentTime);
		String str = "您的账号于%s在另一设备登录.如非本人操作,则密码可能泄露,建议修改密码或紧急冻结账号.";
		str = String.format(str, dateString);
		UpdateDialog dialog = new UpdateDialog(context,R.style.common_dialog,"下线通知",str,"退出","重新登录");
		dialog.setCancelable(false);
		if(AudioActivity.musicService!=null){
			AudioActivity.musicService.stopMusic();
			ConstansStr.PLAY_AUDIO_PATH = "";
			ConstansStr.PLAY_AUDIO_STATUS = 0;
		}
		return dialog;
	}
	/**
	 * Same as the Activity overload, for any Context.
	 */
	public static  UpdateDialog initDialog(Context context){
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		String dateString = formatter.format(currentTime);
		String str = "您的账号于%s在另一设备登录.如非本人操作,则密码可能泄露,建议修改密码或紧急冻结账号.";
		str = String.format(str, dateString);
		UpdateDialog dialog = new UpdateDialog(context,R.style.common_dialog,"下线通知",str,"退出","重新登录");
		dialog.setCancelable(false);
		if(AudioActivity.musicService!=null){
			AudioActivity.musicService.stopMusic();
			ConstansStr.PLAY_AUDIO_PATH = "";
			ConstansStr.PLAY_AUDIO_STATUS = 0;
		}
		return dialog;
	}
	/**
	 * Same notice, but audio playback keeps running.
	 */
	public static  UpdateDialog initDialogNoVoice(Activity context){
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		String dateString = formatter.format(currentTime);
		String str = "您的账号于%s在另一设备登录.如非本人操作,则密码可能泄露,建议修改密码或紧急冻结账号.";
		str = String.format(str, dateString);
		UpdateDialog dialog = new UpdateDialog(context,R.style.common_dialog,"下线通知",str,"退出","重新登录");
		dialog.setCancelable(false);
		return dialog;
	}
	/**
	 * Unlike the Activity overload of initDialogNoVoice, this one stops the music service and
	 * resets the audio path and status.
	 */
	public static  UpdateDialog initDialogNoVoice(Context context){
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		String dateString = formatter.format(currentTime);
		String str = "您的账号于%s在另一设备登录.如非本人操作,则密码可能泄露,建议修改密码或紧急冻结账号.";
		str = String.format(str, dateString);
		UpdateDialog dialog = new UpdateDialog(context,R.style.common_dialog,"下线通知",str,"退出","重新登录");
		dialog.setCancelable(false);
		if(AudioActivity.musicService!=null){
			AudioActivity.musicService.stopMusic();
			ConstansStr.PLAY_AUDIO_PATH = "";
			ConstansStr.PLAY_AUDIO_STATUS = 0;
		}
		return dialog;
	}
	/**
	 * Center-crops the remote avatar and then clips it to a circle, showing ic_header on error.
	 */
	public static void displayHeaderImage(ImageView iv,String url){
		
		Glide.with(getInstance()).load(url)
			.transform(new CenterCrop(getInstance()),
					new GlideCircleTransform(getInstance()))
			.error(R.mipmap.ic_header)
			.into(iv);
	}
	/**
	 * Like displayHeaderImage, but also caches on disk and fades the image in.
	 */
	public static void displayHeaderImageByGlide(ImageView iv,String url){
		
		Glide.with(getInstance()).load(url)
				.transform(new CenterCrop(getInstance()),
						new GlideCircleTransform(getInstance()))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.crossFade().error(R.mipmap.ic_header)
				.into(iv);
	}
	/***从本地文件加载头像*********/
	public static void displayHeaderImageByFileUseGlide(ImageView iv, String path) {
		// Loads from a local file path; default_image shows while loading and on failure.
		Glide.with(getInstance())
				.load(Uri.fromFile(new File(path))).error(R.mipmap.default_image)
				.placeholder(R.mipmap.default_image)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(iv);

	}
	
	/**
	 * Loads through xUtils instead of Glide, center-cropped and using the memory cache, with
	 * bg_default while loading and on failure.
	 */
	public static void displayImage(ImageView iv,String url){
		
		ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true)
			.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
			.setLoadingDrawableId(R.mipmap.bg_default).setUseMemCache(true)
			.setFailureDrawableId(R.mipmap.bg_default).build();
		x.image().bind(iv, url,imageOptions);
	}
	/**
	 * Binds the Glide request to the caller's context rather than the application.
	 */
	public static void displayImage(Context context,ImageView iv,String url){
		
		Glide.with(context).load(url)
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop()
				.placeholder(R.mipmap.bg_default)
		        .error(R.mipmap.bg_default)
				.into(iv);
	}
	
	/**
	 * Same as displayImage(iv, url), but the given drawable id is both the loading and the failure
	 * image.
	 */
	public static void displayImage(ImageView iv,String url,int path){
		
		ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true)
			.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
			.setLoadingDrawableId(path).setUseMemCache(true)
			.setFailureDrawableId(path).build();
		x.image().bind(iv, url,imageOptions);
	}
	/*****用于加载本地图片*********/
	public static void displayLocImage(ImageView iv,String filePath){
		
		// Loads the file with Glide's defaults: no placeholder and no error image.
		File file = new File(filePath);
		Glide.with(getInstance()).load(file).into(iv);
	}

	/**
	 * setIgnoreGif(false) keeps the GIF animated; gif_no_data shows while loading and on failure.
	 */
	public static void displayLocGif(ImageView iv,String url){
		ImageOptions imageOptions=new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.gif_no_data)
				.setFailureDrawableId(R.mipmap.gif_no_data)
				.setIgnoreGif(false).build();
		x.image().bind(iv,url,imageOptions);
	}
	public static void displayLocGif(ImageView iv,int id){
		ImageOptions imageOptions=new ImageOptions.Builder().setLoadingDrawableId(id)
				.setFailureDrawableId(id)
				.setIgnoreGif(false).build();
		x.image().bind(iv,"",imageOptions);
	}
	public static  void displayRadiusImage(ImageView iv, String url) {
		// Fixed radius of 8; the three-argument overload takes a custom value.
		int radius = 8;
		Glide.with(getInstance())
				.load(url)
				.transform(new CenterCrop(getInstance()),
						new GlideRoundTransform(getInstance(), radius))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.crossFade()
				.error(R.mipmap.bg_default)
				.into(iv);
	}
	public static  void displayRadiusImage(ImageView iv, String url,int radius) {
		Glide.with(getInstance())
				.load(url)
				.transform(new CenterCrop(getInstance()),
						new GlideRoundTransform(getInstance(), radius))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.crossFade()
				.error(R.mipmap.bg_default)
				.into(iv);
	}
	/**
	 * Runs the same pipeline as the three-argument displayRadiusImage.
	 */
	public static  void displayRadiusImageCustomer(ImageView iv, String url,int radius) {
		Glide.with(getInstance())
				.load(url)
				.transform(new CenterCrop(getInstance()),
						new GlideRoundTransform(getInstance(), radius))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.crossFade()
				.error(R.mipmap.bg_default)
				.into(iv);
	}
	/**
	 * Scans the running processes for the given pid and returns that process's name, or null when
	 * none matches.
	 */
	private String getAppName(int pID) {
	  String processName = null;
	  ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	  List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
	  Iterator<ActivityManager.RunningAppProcessInfo> iterator = processList.iterator();
	  this.getPackageManager();
	  while (iterator.hasNext()) {
	    ActivityManager.RunningAppProcessInfo info = iterator.next();
	    try {
	      if (info.pid == pID) {
	        processName = info.processName;
	        return processName;
	      }
	    } catch (Exception e) {
	    }
	  }
	  return processName;
	}
	
}
