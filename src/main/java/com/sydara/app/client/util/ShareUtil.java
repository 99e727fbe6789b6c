/*
 * Shows a bottom sheet of four share targets (WeChat Moments, WeChat chat, QQ friend, QZone) and
 * sends either a web link or an image through AppContext.WX_API or AppContext.TENCENT_API. The two
 * showSharePoup overloads inflate the same layout. One wires its buttons to the link senders
 * share(context, url, …) and shareToQQ(…, url, …); the other wires them to the image senders
 * share(type, bitmap) and shareToQQ(…, path). For WeChat, type 0 means Moments and any other value
 * means a chat; for QQ, 3 means a friend and any other value means QZone. QQ outcomes come back
 * through QQBaseUiListener, which only toasts.
 */
package com.sydara.app.client.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 分享工具类
 */
public class ShareUtil {

	/**
	 * 显示分享的pop
	 */
	public static void showSharePoup(final Activity context, View view, final String url, final String title, final String desc) {
		// Inflated with a null root, so the root's own layout_* attributes are not applied; the
		// popup itself is sized MATCH_PARENT both ways and focusable, so it covers the window.
		View popupView = LayoutInflater.from(context).inflate(R.layout.view_poup_share, null);
		final PopupWindow mPopupWindowsLession = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		TextView circle = (TextView) popupView.findViewById(R.id.share_circle);
		TextView wechat = (TextView) popupView.findViewById(R.id.share_wechat);
		TextView qq = (TextView) popupView.findViewById(R.id.share_qq);
		TextView qqZone = (TextView) popupView.findViewById(R.id.share_qq_zone);
		LinearLayout viewNo = (LinearLayout) popupView.findViewById(R.id.view_no);

		circle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 0 selects WeChat Moments; the popup closes as soon as the request is handed off,
				// not when the share completes.
				share(context, url, title, desc, 0);
				mPopupWindowsLession.dismiss();
			}
		});

		wechat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any non-zero type sends to a WeChat chat; 1 is used here.
				share(context, url, title, desc, 1);
				mPopupWindowsLession.dismiss();
			}
		});

		qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 3 selects the QQ-friend branch of shareToQQ.
				shareToQQ(context, 3, url, title, desc);
				mPopupWindowsLession.dismiss();
			}
		});

		qqZone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 4 falls into the QZone branch, which any value other than 3 would also reach.
				shareToQQ(context, 4, url, title, desc);
				mPopupWindowsLession.dismiss();
			}
		});

		// The cancel area closes the sheet without sharing.
		viewNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindowsLession.dismiss();
			}
		});

		mPopupWindowsLession.setTouchable(true);
		mPopupWindowsLession.setOutsideTouchable(true);
		mPopupWindowsLession.setFocusable(true);
		// A background drawable is set so that, together with outside-touchable, taps outside the
		// content can dismiss the popup.
		mPopupWindowsLession.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_transparent2));
		view.setFocusableInTouchMode(true);
		mPopupWindowsLession.setAnimationStyle(R.style.AnimPopupSearch);
		// Returning false lets every touch continue to the popup's normal handling instead of
		// being consumed here.
		mPopupWindowsLession.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		if (!mPopupWindowsLession.isShowing()) {
			mPopupWindowsLession.showAtLocation(view, Gravity.BOTTOM, 0, 0);// 在预览view的最底部显示
		}
	}

	/**
	 * 显示分享的pop
	 */
	public static void showSharePoup(final Activity context, View view, final Bitmap bitmap, final String imgLocalPaTH) {
		View popupView = LayoutInflater.from(context).inflate(R.layout.view_poup_share, null);
		final PopupWindow mPopupWindowsLession = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		TextView circle = (TextView) popupView.findViewById(R.id.share_circle);
		TextView wechat = (TextView) popupView.findViewById(R.id.share_wechat);
		TextView qq = (TextView) popupView.findViewById(R.id.share_qq);
		TextView qqZone = (TextView) popupView.findViewById(R.id.share_qq_zone);
		LinearLayout viewNo = (LinearLayout) popupView.findViewById(R.id.view_no);

		circle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// share(type, bitmap) recycles the bitmap, so once a WeChat option has been tapped
				// the caller must not draw or reuse it.
				share(0, bitmap);
				mPopupWindowsLession.dismiss();
			}
		});

		wechat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share(1, bitmap);
				mPopupWindowsLession.dismiss();
			}
		});

		qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// QQ shares read the image from imgLocalPaTH, so a file must already exist at that
				// path; the in-memory bitmap is not used for QQ.
				shareToQQ(context, 3, imgLocalPaTH);
				mPopupWindowsLession.dismiss();
			}
		});

		qqZone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToQQ(context, 4, imgLocalPaTH);
				mPopupWindowsLession.dismiss();
			}
		});

		viewNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindowsLession.dismiss();
			}
		});

		mPopupWindowsLession.setTouchable(true);
		mPopupWindowsLession.setOutsideTouchable(true);
		mPopupWindowsLession.setFocusable(true);
		mPopupWindowsLession.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_transparent2));
		view.setFocusableInTouchMode(true);
		mPopupWindowsLession.setAnimationStyle(R.style.AnimPopupSearch);
		mPopupWindowsLession.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		if (!mPopupWindowsLession.isShowing()) {
			mPopupWindowsLession.showAtLocation(view, Gravity.BOTTOM, 0, 0);// 在预览view的最底部显示
		}
	}

	/**
	 * 发送消息至微信
	 */
	public static void share(Context context, String url, String title, String desc, int type) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		// A fresh launcher-icon bitmap is decoded on every call and recycled by bmpToByteArray
		// once it has been encoded as the PNG thumbnail.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
		msg.thumbData = bmpToByteArray(bitmap, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Transaction ids are "webpage" followed by the current milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		if (type == 0) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;// 朋友
		}

		// AppContext.WX_API must already be set before any share, since it is used here without a
		// check.
		AppContext.WX_API.sendReq(req);
	}

	/**
	 * 分享网页到qq
	 * 
	 * @param type 3分享到QQ好友,其他分享到QZone
	 */
	public static void shareToQQ(Activity context, int type, String url, String title, String desc) {
		final Bundle params = new Bundle();
		// Both branches send title, summary and targetUrl with the same req_type; the friend
		// branch passes imageUrl as one string, while QZone expects imageUrl as a string list.
		if (type == 3) {
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", desc);
			params.putString("targetUrl", url);
			params.putString("imageUrl", "http://img.example/image/app/ic_launcher.jpg");
			// The QQ-friend request carries the app's name from resources.
			params.putString("appName", context.getString(R.string.app_name));
			AppContext.TENCENT_API.shareToQQ(context, params, new QQBaseUiListener(context));
		} else {
			params.putString("title", title);
			params.putString("summary", desc);
			params.putInt("req_type", 1);
			params.putString("targetUrl", url);
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add("http://img.example/image/app/ic_launcher.jpg");
			params.putStringArrayList("imageUrl", imageUrls);
			AppContext.TENCENT_API.shareToQzone(context, params, new QQBaseUiListener(context));
		}

	}

	/**
	 * 分享本地图片到qq
	 * 
	 * @param type 3分享到QQ好友,其他分享到QZone
	 */
	public static void shareToQQ(Activity context, int type, String imgPath) {
		final Bundle params = new Bundle();
		// Both branches use the same req_type; the friend branch passes the path as a single
		// imageLocalUrl string, and QZone passes it as a one-element list under the same key.
		if (type == 3) {
			params.putInt("req_type", 5);
			params.putString("imageLocalUrl", imgPath);
			params.putString("appName", context.getString(R.string.app_name));
			AppContext.TENCENT_API.shareToQQ(context, params, new QQBaseUiListener(context));
		} else {
			params.putInt("req_type", 5);
			ArrayList<String> imageUrls = new ArrayList<>();
			imageUrls.add(imgPath);
			params.putStringArrayList("imageLocalUrl", imageUrls);
			AppContext.TENCENT_API.shareToQzone(context, params, new QQBaseUiListener(context));
		}
	}

	/**
	 * 分享到微信图片
	 */
	public static void share(int type, Bitmap bitmap) {
		// 初始化一个WXImageObject对象
		WXImageObject wxImageObject = new WXImageObject(bitmap);
		// 初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = wxImageObject;

		// The thumbnail is forced to 120x120 without keeping the aspect ratio, so a 600x300 image
		// is squashed.
		Bitmap mBp = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
		// The source bitmap is recycled as soon as the thumbnail exists.
		bitmap.recycle();

		// bmpToByteArray encodes the thumbnail as PNG and then recycles it too.
		msg.thumbData = bmpToByteArray(mBp, true); // 设置缩略图

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		if (type == 0) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;// 朋友
		}

		AppContext.WX_API.sendReq(req);
	}

	private static String buildTransaction(final String type) {
		// A null type yields only the milliseconds; two calls with the same type in the same
		// millisecond produce equal ids.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/** 弹出Toast消息 */
	private static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Bitmap转换成PNG格式的byte[]
	 * 
	 * @param bmp
	 * @param needRecycle 转换后是否回收bmp
	 * @return
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bmp.compress(CompressFormat.PNG, 100, output);
		// Recycling happens after compress has copied the pixels into output, so the returned
		// bytes stay valid while bmp becomes unusable.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect, and toByteArray has already produced
			// the result.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reports each QQ share outcome (success, failure or cancel) with a short toast shown on the
	 * Activity the share began from.
	 */
	private static class QQBaseUiListener implements IUiListener {

		private Context mContext;

		public QQBaseUiListener(Context context) {
			mContext = context;
		}

		@Override
		public void onComplete(Object response) {
			showToast(mContext, "分享成功");
		}

		@Override
		public void onError(UiError e) {
			showToast(mContext, "分享失败");
		}

		@Override
		public void onCancel() {
			showToast(mContext, "取消分享");
		}
	}

}
