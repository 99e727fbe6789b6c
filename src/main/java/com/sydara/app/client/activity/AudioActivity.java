/*
 * Plays downloaded course audio through a bound AudioService and mirrors its state on screen.
 * onCreate reads the intent extras, may call initData to bind the service, then builds the views
 * and, in initCourse, a track list of the course's finished downloads. Binding reaches
 * MyServiceConn, which prepares the player and posts message 0 to start playback and publish
 * now-playing info into ConstansStr statics. START messages then refresh the times and seek bar
 * each second while isStop is false. Previous, next, list taps and the finish broadcast all change
 * index and call playAudio, which rebinds for the new track.
 */
package com.sydara.app.client.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.adapter.AudioListAdapter;
import com.sydara.app.client.adapter.AudioListAdapter.ItemOnClickListener;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.bean.ConstansStr;
import com.sydara.app.client.service.AudioService;
import com.sydara.app.client.service.AudioService.MyBinder;

import dev.mirror.library.android.util.download.DownloadInfo;
import dev.mirror.library.android.util.download.DownloadManager;
import dev.mirror.library.android.util.download.DownloadState;
import dev.mirror.library.android.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放
 *
 */
public class AudioActivity extends BaseActivity implements OnClickListener {

	private ImageView imgBack, imgStart, imgLast, imgNext,imgRoundOuter;
	
	private TextView tvTitle, tvList, tvCourseName, tvCourseAuther, tvLeftTime, tvRightTime;
	
	private LinearLayout llList, llLast, llNext;
	
	private SeekBar seekBar;
	
	private ListView lvData;
	
	private CircleImageView imgRoundInter;
	/**
	 * filePath is the track to play; it starts as the INTENT_ID extra and is replaced from
	 * courseArray on every track change. id is the course whose downloads make up the list.
	 */
	private String filePath, id;
	
	/**
	 * Connection from the latest initData call; cleared when the service disconnects.
	 */
	private MyServiceConn conn;
	
	/**
	 * Taken from the INTENT_DISTRBUTION extra; when empty, initCourse falls back to the course id
	 * published by the last playback.
	 */
	private String courseId = "";
	
	/**
	 * Taken from the INTENT_TYPE extra; 7115 marks entry from download management, which changes
	 * both whether onCreate binds and how initCourse picks index.
	 */
	private int FROM_TYPE = 0;
	/**
	 * 音频播放服务
	 */
	public static AudioService musicService;
	
	/**
	 * START is the what code of the one-second progress refresh; message 0 is used separately to
	 * begin playback.
	 */
	private final int STOP = 100, START = 101;
	
	private Animation animOuter;
	
	private AudioListAdapter adapter;
	
	private DownloadManager downloadManager ;
	
	/**
	 * One JSON object per finished download of the course, holding label, fileSavePath and id, in
	 * the order the download manager returns them.
	 */
	private JSONArray courseArray = new JSONArray();
	
	/**
	 * Position of the current track in courseArray; previous, next and the finish broadcast wrap
	 * it at both ends.
	 */
	private int index = 0;
	
	private boolean isListShow = false;
	
	private FrameLayout  flRoundOuter;
	
	private String courseName = "", playingName = "", courseImage = "";
	
	/**
	 * Time of the last accepted previous/next press; presses within 500 ms of it are ignored.
	 */
	private long pressTime = 0;
	
	/**
	 * While true the START handler stops re-posting itself, so the seek bar stays put during a
	 * drag or pause.
	 */
	private boolean isStop = false;
	
	private MyVideoBroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio);
		filePath = getIntent().getStringExtra("INTENT_ID");
		courseId = getIntent().getStringExtra("INTENT_DISTRBUTION");
		downloadManager = DownloadManager.getInstance(AppContext.getUserInfo().getUserId());
		FROM_TYPE = getIntent().getIntExtra("INTENT_TYPE", 0);
		
		courseName = getIntent().getStringExtra("courseName");
		courseImage = getIntent().getStringExtra("courseImage");
		
		if(TextUtils.isEmpty(courseName)){
			courseName = ConstansStr.PLAY_AUDIO_COURSE_NAME;
		}
		
		if(TextUtils.isEmpty(courseImage)){
			courseImage = ConstansStr.PLAY_AUDIO_COURSE_IMG;
		}
		
		
		//从下载管理过来的
		if(FROM_TYPE == 7115){
			//看是否正在播放
			if(ConstansStr.PLAY_AUDIO_STATUS == 1){ //此处等于1
				if(ConstansStr.PLAY_AUDIO_PATH.equals(filePath)){ 
					//相等的话,则表示正在播放该文件,无需重新初始化
				}else{
					initData();
				}
			}else{
				//没有播放
				initData();
			}
		}
		// initView must run before initCourse, which writes into tvCourseAuther, tvCourseName and
		// imgRoundInter.
		initView();
		initCourse();
		receiver = new MyVideoBroadcastReceiver();
		// Listens for the end-of-track broadcast so the next track starts automatically.
		registerReceiver(receiver, new IntentFilter(ConstansStr.PLAY_AUDIO_FINISHEN));
	}
	
	private void initCourse(){
		courseArray = new JSONArray();
		if(TextUtils.isEmpty(courseId)){
			if(!TextUtils.isEmpty(ConstansStr.PLAY_AUDIO_COURSE_ID)){
				id = ConstansStr.PLAY_AUDIO_COURSE_ID;
			}
		}else{
			id = courseId;
		}
		
		// Only downloads in the FINISHED state join the list; entries in any other state are
		// skipped.
		if(!TextUtils.isEmpty(id)){
			List<DownloadInfo> info = downloadManager.getDownloadLessionsByCourseId(id);
			if(info != null){
				for(int j=0; j<info.size(); j++){
					if(info.get(j).getState() == DownloadState.FINISHED){
						JSONObject jsonInfo = new JSONObject();
						try {
							jsonInfo.put("label", info.get(j).getLabel());
							jsonInfo.put("fileSavePath", info.get(j).getFileSavePath());
							jsonInfo.put("id", info.get(j).getId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						courseArray.put(jsonInfo);
					}
				}
			}
		}
		
		// Picks index by matching fileSavePath: against the globally playing path for normal entry
		// (also syncing filePath), or against the opened file for 7115. If several match the last
		// wins; if none match index stays 0. Example: three entries with the second matching gives
		// index 1.
		if(courseArray != null && courseArray.length() >0){
			for(int i=0; i<courseArray.length(); i++){
				if(FROM_TYPE != 7115){
					//如果不是从 下载文件进入     那就是全局 播放 按钮进入,则直接设置
					if(courseArray.optJSONObject(i).optString("fileSavePath").equals(ConstansStr.PLAY_AUDIO_PATH)){
						index = i;
						filePath = ConstansStr.PLAY_AUDIO_PATH;
					}
				}else{
					//下载管理 过来的
					if(courseArray.optJSONObject(i).optString("fileSavePath").equals(filePath)){
						index = i;
					}
				}
			}
		}	
		tvCourseAuther.setText(courseName);
		AppContext.displayHeaderImage(imgRoundInter,courseImage);
		playingName = courseArray.optJSONObject(index).optString("label");
		tvCourseName.setText(playingName);
	}
	
	private void initView(){
		
		imgBack = (ImageView) findViewById(R.id.img_back);
		tvList = (TextView) findViewById(R.id.tv_list);
		tvList.setText("列表");
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("播放音频");
		//中间的四个小玩意儿
		imgRoundOuter = (ImageView) findViewById(R.id.img_round_outer);
		imgRoundInter = (CircleImageView)findViewById(R.id.img_round_inner);
		tvCourseName = (TextView) findViewById(R.id.tv_course_name);
		tvCourseAuther = (TextView) findViewById(R.id.tv_course_author);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		llLast = (LinearLayout) findViewById(R.id.ll_last);
		llNext = (LinearLayout) findViewById(R.id.ll_next);
		imgLast = (ImageView) findViewById(R.id.img_last);
		imgNext = (ImageView) findViewById(R.id.img_next);
		imgStart = (ImageView) findViewById(R.id.img_start);
		tvLeftTime = (TextView) findViewById(R.id.tv_left_time);
		tvRightTime = (TextView) findViewById(R.id.tv_right_time);
		
		//显示列表
		llList = (LinearLayout) findViewById(R.id.ll_list);
		lvData = (ListView) findViewById(R.id.lv_data);
		View view = findViewById(R.id.view_empty);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llList.setVisibility(View.GONE);
				isListShow = false;
			}
		});
		//拖动进度条
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
            public void onStopTrackingTouch(SeekBar seekBar) {  
            	// Once the drag ends, the refresh loop restarts after one second.
            	mHandler.sendEmptyMessageDelayed(START, 1000);
            	isStop = false;
            }  
            public void onStartTrackingTouch(SeekBar seekBar) {  
            	isStop = true;
            }  
            public void onProgressChanged(SeekBar seekBar, int progress,  
                    boolean fromUser) {  
        		if(fromUser){
        			//按进度百分比计算播放位置
        			int playtime = musicService.getDuration()*progress/100;
        			musicService.seekTo(playtime);
        			isStop = false;
        		}
            }  
        });  
		
		flRoundOuter = (FrameLayout) findViewById(R.id.fl_round_outer);
		animOuter = AnimationUtils.loadAnimation(this, R.anim.anim_round_roate);
		LinearInterpolator lin = new LinearInterpolator();  
		animOuter.setInterpolator(lin);  
		// The icon follows the global status, so a reopened screen shows what the service is
		// already doing.
		switch(ConstansStr.PLAY_AUDIO_STATUS){
		case 0://stop
			imgStart.setImageResource(R.mipmap.img_audio_stop);
			break;
		case 1://play
			imgStart.setImageResource(R.mipmap.img_audio_start);
			break;
		case 2://pause
			imgStart.setImageResource(R.mipmap.img_audio_stop);
			break;
		}
		
		imgBack.setOnClickListener(this);
		tvList.setOnClickListener(this);
		imgLast.setOnClickListener(this);
		imgStart.setOnClickListener(this);
		imgNext.setOnClickListener(this);
	}
	
	//绑定播放服务并延时开始播放
	private void initData(){
		// The previous track is stopped and the global path cleared before binding again.
		if(musicService != null){
			musicService.stopMusic();
			ConstansStr.PLAY_AUDIO_PATH = "";
		}
		conn = new MyServiceConn();
		Intent intent = new Intent(this, AudioService.class);
		// Message 0 is sent once the bind connects and initMediaPlayer has run, so playMusic
		// never reaches a null musicService.
		bindService(intent, conn, BIND_AUTO_CREATE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			if(isListShow){
				llList.setVisibility(View.GONE);
				isListShow = false;
			}else{
				finish();
			}

			break;
		case R.id.img_last:
			// Presses closer than 500 ms to the last accepted one are dropped.
			if(System.currentTimeMillis() - pressTime >500){
				pressTime = System.currentTimeMillis();
				// Wraps backwards: with four tracks, index 0 becomes 3.
				if(index == 0){
					index = courseArray.length()-1;		
				}else{
					index -= 1;
				}
				// Drops the pending refresh; message 0 from the new bind restarts the loop.
				mHandler.removeMessages(START);
				playAudio();
			}
			break;
		case R.id.img_next:
			if(System.currentTimeMillis() - pressTime >500){
				pressTime = System.currentTimeMillis();
				if(index == courseArray.length()-1){
					index = 0;
				}else{
					index += 1;
				}
				mHandler.removeMessages(START);
				playAudio();
			}
			break;
		case R.id.img_start:
			if(musicService != null){
				// Each branch updates the service, the refresh loop, the global path and status,
				// the rotation and the icon together, so other screens see a consistent state.
				switch(ConstansStr.PLAY_AUDIO_STATUS){
				case 0://停止状态-->开始状态
					musicService.playMusic();
					isStop = false;
					mHandler.removeMessages(START);
					mHandler.sendEmptyMessageDelayed(START, 1000);
					ConstansStr.PLAY_AUDIO_PATH = filePath;
					ConstansStr.PLAY_AUDIO_STATUS = 1;
					flRoundOuter.startAnimation(animOuter);
					imgStart.setImageResource(R.mipmap.img_audio_start);
					break;
				case 1://开始状态-->暂停状态
					mHandler.removeMessages(START);
					musicService.pasueMusic();
					isStop = true;
					ConstansStr.PLAY_AUDIO_PATH = filePath;
					ConstansStr.PLAY_AUDIO_STATUS = 2;
					flRoundOuter.clearAnimation();
					imgStart.setImageResource(R.mipmap.img_audio_stop);
					break;
				case 2://暂停状态-->开始状态
					isStop = false;
					mHandler.removeMessages(START);
					mHandler.sendEmptyMessageDelayed(START, 1000);
					musicService.playMusic();
					ConstansStr.PLAY_AUDIO_PATH = filePath;
					ConstansStr.PLAY_AUDIO_STATUS = 1;
					flRoundOuter.startAnimation(animOuter);
					imgStart.setImageResource(R.mipmap.img_audio_start);
					break;
				}
				
			}
			break;
		case R.id.tv_list:
			llList.setVisibility(View.VISIBLE);
			isListShow = true;
			// The adapter is rebuilt on each opening so it marks the current index.
			adapter = new AudioListAdapter(self,courseArray,index);
			lvData.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			lvData.invalidate();
			adapter.setItemOnClickListener(new ItemOnClickListener() {
				@Override
				public void OnClick(int pos) {
					isListShow = false;
					llList.setVisibility(View.GONE);
					index = pos;
					mHandler.removeMessages(START);
					playAudio();
				}
			});
			break;
		}
		
	}

	private void playAudio() {
		// Rotation stops here and is restarted by message 0 once the new track plays.
		flRoundOuter.clearAnimation();
		filePath = courseArray.optJSONObject(index).optString("fileSavePath");
		tvCourseAuther.setText(courseName);
		AppContext.displayHeaderImage(imgRoundInter,courseImage);
		playingName = courseArray.optJSONObject(index).optString("label");
		tvCourseName.setText(playingName);
		// filePath must be set before this call, because onServiceConnected reads it when the bind
		// completes.
		initData();
	}
	
	/**
     * 绑定服务连接器
     */
	class MyServiceConn implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 通过服务连接器获取到服务的代理对象
    		MyBinder myBinder = (MyBinder)service;
	    	// The binder hands back the service instance, stored in the static field shared by
	    	// every instance of this screen.
	    	musicService = myBinder.getMyMusicService();
	    	musicService.initMediaPlayer(filePath);
			mHandler.sendEmptyMessage(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the connection reference is cleared; musicService keeps pointing at the old
            // service.
            conn = null;
        }

    }

	/**
	 * Treats the milliseconds as a Date and formats minutes:seconds in the default time zone; with
	 * a whole-hour offset, 95000 ms shows 01:35, and minutes wrap past 59.
	 */
	private String formatTime(long time){
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		Date date = new Date(time);
		return formatter.format(date);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Key code 4 acts like the back arrow: it closes an open list first and only otherwise
		// falls through to the default handling.
		if(keyCode == 4){
			if(isListShow){
				llList.setVisibility(View.GONE);
				isListShow = false;
			}else{
				result = super.onKeyDown(keyCode, event);
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Runs on the thread that created the activity, so every handler case may touch views
	 * directly.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Message 0 is posted only by the service connection. It publishes the track and
			// course as the global "now playing" info read by onCreate and initCourse.
			case 0://开启开始状态
				musicService.playMusic();
				isStop = false;
				mHandler.sendEmptyMessageDelayed(START, 1000);
				ConstansStr.PLAY_AUDIO_PATH = filePath;
				ConstansStr.PLAY_AUDIO_STATUS = 1;
				ConstansStr.PLAY_AUDIO_COURSE_ID = id;
				ConstansStr.PLAY_AUDIO_NAME = playingName;
				ConstansStr.PLAY_AUDIO_COURSE_NAME = courseName;
				ConstansStr.PLAY_AUDIO_COURSE_IMG = courseImage;
				//开始旋转动画
				flRoundOuter.startAnimation(animOuter);
				imgStart.setImageResource(R.mipmap.img_audio_start);
				break;
			// Progress is position over duration as a float, times 100: 30000 of 120000 ms gives
			// 25. Integer division there would give 0.
			case START:
				tvLeftTime.setText(formatTime(musicService.getCurrentPosition()));
				tvRightTime.setText(formatTime(musicService.getDuration()));
				seekBar.setProgress((int)((musicService.getCurrentPosition()/(float)musicService.getDuration())*100));
				if(!isStop){
					mHandler.sendEmptyMessageDelayed(START, 1000);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the rotation only if playback is on, and always restarts the refresh loop so
		// the times catch up after the screen returns.
		if(ConstansStr.PLAY_AUDIO_STATUS == 1 ){//开始状态
			if(!(animOuter.hasStarted())){
				flRoundOuter.startAnimation(animOuter);
			}
		}
		mHandler.removeMessages(START);
		mHandler.sendEmptyMessageDelayed(START, 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A closed screen no longer advances the playlist when a track ends.
		unregisterReceiver(receiver);
	}

	class MyVideoBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Advances like the next button, wrapping from the last entry to 0, but without the
			// 500 ms press check.
			if(intent.getAction().equals(ConstansStr.PLAY_AUDIO_FINISHEN)){
				if(index == courseArray.length()-1){
					index = 0;
				}else{
					index += 1;
				}
				mHandler.removeMessages(START);
				playAudio();
			}
		}
	}
}
