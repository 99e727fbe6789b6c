/*
 * A radial pop-out menu. After inflation, three action buttons are stacked on the menu button's
 * position. Clicking the menu button toggles the menu, and that click handler is only installed
 * once onSizeChanged has run. Opening slides each button along a quarter circle of radius 180 with
 * staggered durations. When each animation ends, the button's layout params are rewritten to its
 * final margins so the moved position persists. Closing slides the buttons back, and the shared
 * isOpen flag decides which way the toggle goes. Tapping an action button plays scale animations
 * and then reports its index to both listeners.
 */
package com.sydara.app.client.view.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sydara.app.client.R;
import com.sydara.app.client.iface.CourseMenuClickListener;

public class MenuAnimButtons extends RelativeLayout {
	private Context mContext;
	private Button btn_menu;
	private Button[] btns;

	private OnButtonClickListener onButtonClickListener;
	private RelativeLayout.LayoutParams params;

	private int leftMargin = 0;
	private int bottomMargin = 0;

	/**
	 * Width and height in pixels given to a button's new layout params when its slide ends.
	 */
	private final int buttonWidth = 100;// 按钮宽高
	private final int r = 180; // 半径
	private final int maxTimeSpent = 200;// 最长动画
	private final int minTimeSpent = 80;// 最短动画
	private boolean isOpen = false;
	private int intervalTimeSpent;// 每个按钮之前动画间隔时间
	private float angle;// 每个按钮之间弧度
	/**
	 * When this initializer runs, the view has not been measured, so this holds -100.
	 * onSizeChanged recomputes it. The value is later used as a top margin, placing a 100-pixel
	 * button bottomMargin pixels above the bottom edge.
	 */
	public int bottomMargins = getMeasuredHeight() - buttonWidth - bottomMargin;// 底部距离

	private CourseMenuClickListener mMenuClickListener;

	public MenuAnimButtons(Context context) {
		super(context);
		mContext = context;
	}

	public MenuAnimButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MenuAnimButtons(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	public MenuAnimButtons(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflating in onFinishInflate with this as the root adds the menu layout's children to
		// this view. initButton needs them to be present before it looks them up.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_menu_lession_details, this);
		initButton(view);
	}

	/**
	 * 初始化按钮并添加监听
	 * 
	 * @param view
	 */
	private void initButton(View view) {
		// 如果有变化再次添加修改
		btns = new Button[3];
		btns[0] = (Button) view.findViewById(R.id.btn_share);
		btns[1] = (Button) view.findViewById(R.id.btn_advisory);
		btns[2] = (Button) view.findViewById(R.id.btn_collect);
		btn_menu = (Button) view.findViewById(R.id.btn_menu);

		// The menu button's left and bottom margins define the base position that buttons return
		// to on close.
		leftMargin = ((RelativeLayout.LayoutParams) btn_menu.getLayoutParams()).leftMargin;
		bottomMargin = ((RelativeLayout.LayoutParams) btn_menu.getLayoutParams()).bottomMargin;

		for (int i = 0; i < btns.length; i++) {
			// Each action button takes the menu button's layout params, so all of them start on
			// top of the menu button. The tag stores the index that the click listener reads back.
			btns[i].setLayoutParams(btn_menu.getLayoutParams());
			btns[i].setTag(String.valueOf(i));
			btns[i].setOnClickListener(clickListener);
		}
		// (200 - 80) / 3 = 40. Opening durations are therefore 80, 120 and 160 ms, and closing
		// durations are 200, 160 and 120 ms.
		intervalTimeSpent = (maxTimeSpent - minTimeSpent) / btns.length;
		// With three buttons the step is PI/4, which places the buttons at 0°, 45° and 90° from
		// vertical.
		angle = (float) (Math.PI / ((btns.length - 1) * 2)); // 按钮总共分布在90度范围内

	}

	/**
	 * Only 1 selects the highlighted collect icon. Any other value shows the plain icon.
	 */
	public void setCollcetBtn(int isCollect){
		if(isCollect==1){
			btns[2].setBackgroundResource(R.mipmap.ic_menu_collect_s);
		}else{
			btns[2].setBackgroundResource(R.mipmap.ic_menu_collect);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The height is only known from this point, so the top offset is recomputed here. The
		// toggle listener is also attached here, so the menu cannot open before that.
		bottomMargins = getMeasuredHeight() - buttonWidth - bottomMargin;
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isOpen) {
					openMenu();
				} else {
					closeMenu();
				}
			}
		});
	}

	/**
	 * The rotation resets on every call. The slide-back animation only runs when the menu is open.
	 */
	public void closeMenu() {
		btn_menu.animate().rotation(0);
		if (isOpen) {
			isOpen = false;
			for (int i = 0; i < btns.length; i++) {
				// 获得矩形的x,y轴的长度
				float xLenth = (float) (Math.sin(angle * i) * r);
				float yLenth = (float) (Math.cos(angle * i) * r);
				// 按钮动画移动
				btns[i].startAnimation(animTranslate(-xLenth, yLenth, leftMargin, bottomMargins, btns[i],
						(maxTimeSpent - (intervalTimeSpent * i))));
				btns[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	public void openMenu() {
		btn_menu.animate().rotation(45);
		isOpen = true;
		for (int i = 0; i < btns.length; i++) {
			// 获得矩形的x,y轴的长度
			float xLenth = (float) (Math.sin(angle * i) * r);
			float yLenth = (float) (Math.cos(angle * i) * r);
			// 按钮动画移动
			btns[i].startAnimation(animTranslate(xLenth, -yLenth, (leftMargin + (int) xLenth),
					(bottomMargins - (int) yLenth), btns[i], (minTimeSpent + (intervalTimeSpent * i))));
			btns[i].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 按钮点击监听
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag was set to the button's index in initButton.
			int selectedItem = Integer.parseInt((String) v.getTag());
			for (int i = 0; i < btns.length; i++) {
				if (i == selectedItem) {
					// The tapped button grows to double size and the others shrink to nothing.
					// Because fill-after is false, every button returns to normal size after 400
					// ms.
					btns[i].startAnimation(animScale(2f, 2f));
				} else {
					btns[i].startAnimation(animScale(0f, 0f));
				}
			}
			// Both listeners receive the same index, and onButtonClickListener is called first.
			if (onButtonClickListener != null) {
				onButtonClickListener.onButtonClick(v, selectedItem);
			}

			if(mMenuClickListener!=null){
				mMenuClickListener.onItmeClick(selectedItem);
			}
		}
	};

	private Animation animScale(float toX, float toY) {
		Animation animation = new ScaleAnimation(1f, toX, 1f, toY, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(400);
		animation.setFillAfter(false);// 执行完动画是否停留在动画结束状态
		return animation;
	}

	/**
	 * 平移
	 * 
	 * @param toXDelta
	 *            x轴结束系数
	 * @param toYDelta
	 * @param durationMillis
	 *            动画时间
	 * @return
	 */
	private Animation animTranslate(float toXDelta, float toYDelta, final int lastX, final int lastY,
			final Button button, long durationMillis) {
		// The deltas are relative to the button's current position. A TranslateAnimation only
		// moves the drawing, which is why the end listener must apply the real layout change.
		Animation animation = new TranslateAnimation(0, toXDelta, 0, toYDelta);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 将位置赋值给params对象
				params = new RelativeLayout.LayoutParams(0, 0);
				params.height = buttonWidth;
				params.width = buttonWidth;
				params.setMargins(lastX, lastY, 0, 0);
				button.setLayoutParams(params);
				button.clearAnimation();
			}
		});
		animation.setDuration(durationMillis);
		return animation;
	}

	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * 按钮点击监听接口
	 */
	public interface OnButtonClickListener {
		void onButtonClick(View v, int position);
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}



	public void setOnItemClickListener(CourseMenuClickListener onItemClickListener) {
		this.mMenuClickListener = onItemClickListener;
	}

}
