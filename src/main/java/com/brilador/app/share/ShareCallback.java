/*
 * Shows a full-screen share panel as its own window over an activity and routes taps on its
 * buttons to social sharing, link copying or closing. show() must run first: it inflates the
 * panel, wires the buttons to onClick, adds the view to the WindowManager and hides it. Every
 * method except the constructor and the shareVo accessors reads the view or window manager that
 * show() creates, though some check for null first. Every button tap ends in animateItemsOut,
 * which drops the items off screen one after another and then hides the panel. One Handler runs
 * both the timed item animations and a step-counted horizontal slide of the window.
 */
package com.brilador.app.share;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilador.app.R;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.share.bean.ShareVO;
import com.brilador.app.utils.NetworkUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareCallback implements View.OnClickListener {
	private static final int FRAME_COUNT = 5;
	private static final int FRAME_DELAY_MS = 10;
	private int screenWidth;
	private int screenHeight;
	private int spareInt1;
	private int spareInt2;
	private int spareInt3;
	private int spareInt4;
	private int spareInt5;
	private int spareInt6;
	private int touchSlop;
	private int slideDistance;
	private int slideStartX;
	private int spareInt7;
	private int spareInt8;
	private int slideEndX;
	private int rightOffset;
	private int spareInt9;
	/**
	 * Frame counter shared by both slide directions. Only message 3 sets it back to zero, so if a
	 * slide starts before the previous reset arrives, the counter passes FRAME_COUNT and that
	 * slide does nothing.
	 */
	private int animationStep = 0;
	private ShareVO shareVo;
	private Activity activity;
	private View contentView;

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	// 1: slide right, 2: slide left, 3: reset the step counter
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				animationStep++;
				// Frames 1 to 4 move by a fraction of slideDistance. At step 2, t = 2/5 = 0.4, so
				// x = slideStartX + 0.4 * slideDistance, and each frame reposts itself 10 ms
				// later.
				if (animationStep < FRAME_COUNT) {
					float t = (float) animationStep / FRAME_COUNT;
					layoutParams.x = slideStartX + (int) (t * slideDistance);
					windowManager.updateViewLayout(contentView, layoutParams);
					messageHandler.sendEmptyMessageDelayed(1, FRAME_DELAY_MS);
				} else if (animationStep == FRAME_COUNT) {
					// The fifth frame does not use the computed fraction. It sets a fixed end
					// position that does not depend on rounding in the (int) casts, then schedules
					// the counter reset.
					layoutParams.x = screenWidth - rightOffset;
					windowManager.updateViewLayout(contentView, layoutParams);
					messageHandler.sendEmptyMessageDelayed(3, FRAME_DELAY_MS);
				}
				break;
			}
			case 2: {
				animationStep++;
				if (animationStep < FRAME_COUNT) {
					float t = (float) animationStep / FRAME_COUNT;
					// Same stepping as case 1, but the offset is subtracted and the last frame
					// lands on slideEndX.
					layoutParams.x = slideStartX - (int) (t * slideDistance);
					windowManager.updateViewLayout(contentView, layoutParams);
					messageHandler.sendEmptyMessageDelayed(2, FRAME_DELAY_MS);
				} else if (animationStep == FRAME_COUNT) {
					layoutParams.x = slideEndX;
					windowManager.updateViewLayout(contentView, layoutParams);
					messageHandler.sendEmptyMessageDelayed(3, FRAME_DELAY_MS);
				}
				break;
			}
			case 3: {
				animationStep = 0;
				break;
			}
			}
		}

	};

	public ShareCallback(Activity activity, ShareVO shareVO) {
		this.shareVo = shareVO;
		this.activity = activity;
	}

	public void show() {
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		// Inflated with no parent because the WindowManager becomes its parent when the view is
		// added below.
		contentView = LayoutInflater.from(activity).inflate(R.layout.share_layout_two_1, null);
		setupClickListeners(contentView);

		// The size given here is replaced just below by the full screen width and height. Gravity
		// LEFT|TOP makes layoutParams.x and y offsets from the screen's top-left corner, which the
		// slide frames rely on.
		layoutParams = new WindowManager.LayoutParams(screenWidth, screenWidth, 0, 0, PixelFormat.TRANSPARENT);
		// The panel window takes no key focus, and touches outside its bounds go to the windows
		// behind it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = this.screenWidth;
		layoutParams.height = this.screenHeight;
		windowManager.addView(contentView, layoutParams);
		// Added hidden, so the panel is attached but unseen until setVisible(true).
		setVisible(false);
	}

	public ShareVO getShareVO() {
		return shareVo;
	}

	public void setShareVO(ShareVO vo) {
		shareVo = vo;
	}

	private void setupClickListeners(View root) {
		TextView weixin = (TextView) root.findViewById(R.id.tv_weixin);
		TextView weixinCircle = (TextView) root.findViewById(R.id.tv_weixin_circle);
		TextView qq = (TextView) root.findViewById(R.id.tv_qq);
		TextView qqzone = (TextView) root.findViewById(R.id.tv_qznoe);
		TextView sms = (TextView) root.findViewById(R.id.tv_sms);
		ImageView close = (ImageView) root.findViewById(R.id.center_music_window_close);
		
		weixin.setOnClickListener(this);
		weixinCircle.setOnClickListener(this);
		qq.setOnClickListener(this);
		qqzone.setOnClickListener(this);
		sms.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.tv_weixin:// 微信分享
			// Both WeChat targets set ShareHelper's static shareMode before sharing; the QQ
			// targets leave it unchanged.
			if (NetworkUtils.isWeixinInstalled(activity)) {
				ShareHelper.shareMode = ShareHelper.SHARE_TYPE_WEIXIN;
				ShareHelper.shareContent(activity, shareVo, SHARE_MEDIA.WEIXIN);
			} else {
				// When the app is missing, the message shows at once and the store page opens 1.5
				// s later through the handler. The panel animates out in either case.
				MessageDialog.showMessage(activity, "你还未安装微信");
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openAppStore("com.tencent.mm");
					}

				}, 1500);
			}

			animateItemsOut(null);
			break;
		case R.id.tv_weixin_circle:// 朋友圈分享
			if (NetworkUtils.isWeixinInstalled(activity)) {
				ShareHelper.shareMode = ShareHelper.SHARE_TYPE_WEIXIN_CIRCLE;
				ShareHelper.shareContent(activity, shareVo, SHARE_MEDIA.WEIXIN_CIRCLE);
			} else {
				MessageDialog.showMessage(activity, "你还未安装微信");
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openAppStore("com.tencent.mm");
					}

				}, 1500);
			}

			animateItemsOut(null);
			break;
		case R.id.tv_qq:// QQ
			if (NetworkUtils.isQQInstalled(activity)) {
				ShareHelper.shareContent(activity, shareVo, SHARE_MEDIA.QQ);
			} else {
				MessageDialog.showMessage(activity, "你还未安装QQ");
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openAppStore("com.tencent.mobileqq");
					}

				}, 1500);
			}

			animateItemsOut(null);
			break;
		case R.id.tv_qznoe:// QQ空间
			if (NetworkUtils.isQQInstalled(activity)) {
				ShareHelper.shareContent(activity, shareVo, SHARE_MEDIA.QZONE);
			} else {
				MessageDialog.showMessage(activity, "你还未安装QQ");
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openAppStore("com.tencent.mobileqq");
					}

				}, 1500);
			}

			animateItemsOut(null);
			break;
		case R.id.tv_sms:// 复制链接
			// A null shareVo or an empty link copies nothing and shows no message, but the panel
			// still closes.
			if (shareVo != null) {
				String link = shareVo.getAction().getLink();
				if (!TextUtils.isEmpty(link)) {
					ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(link);
					MessageDialog.showMessage(activity, "复制成功");
				}
			}

			animateItemsOut(null);
			break;
		case R.id.center_music_window_close:// 退出分享面板
			animateItemsOut(null);
			break;
		default:
			break;
		}
	}

	public void hide() {
		// Same effect as setVisible(false); the view stays attached to the window manager.
		if (contentView != null) {
			contentView.setVisibility(View.GONE);
		}
	}

	private void openAppStore(String packageName) {
		try {
			// startActivity throws when no app handles the market scheme. The catch then falls
			// back to a web search page chosen by package name, and any other package gets the
			// third URL.
			String str = "market://details?id=" + packageName;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(str));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();

			Toast.makeText(activity.getApplicationContext(), "打开应用商店失败", Toast.LENGTH_SHORT).show();

			// 打开浏览器
			String url = packageName.equals("com.tencent.mobileqq") ? "http://android.myapp.com/myapp/search.htm?kw=qq" : 
				(packageName.equals("com.tencent.mm") ? "http://android.myapp.com/myapp/search.htm?kw=weixin" : "http://android.myapp.com/myapp/search.htm?kw=xinlanweibo");
			// openUrl has no catch of its own, so a failure to open the browser propagates out of
			// this method.
			openUrl(url);
		}
	}

	private void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		activity.startActivity(i);
	}

	public void setVisible(boolean isVisible) {
		if (contentView != null) {
			contentView.setVisibility(isVisible == true ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Valid only after show, because contentView is null before that.
	 */
	public boolean isShowing() {
		return contentView.getVisibility() == View.VISIBLE;
	}

	public void reattach() {
		if (contentView != null) {
			if (layoutParams != null) {
				// dismiss() keeps contentView and layoutParams, so this adds the same view back
				// with its old size and position.
				windowManager.addView(contentView, layoutParams);
			}
		}
	}

	public void dismiss() {
		if (windowManager != null && contentView != null) {
			// Removes the window synchronously but keeps the fields, so isShowing and reattach
			// still have a view to use.
			windowManager.removeViewImmediate(contentView);
		}
	}

	public void animateItemsIn(ViewGroup group) {
		// Works only on direct children of the panel root; the close button and tv_share are left
		// unchanged.
		ViewGroup root = (ViewGroup) contentView;
		int count = root.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = root.getChildAt(i);
			if (child.getId() == R.id.center_music_window_close || child.getId() == R.id.tv_share)
				continue;

			child.setOnClickListener(this);
			// Hidden first so no item shows in place before its delayed rise.
			child.setVisibility(View.INVISIBLE);
			// Items start 50 ms apart by index, e.g. index 3 begins at 150 ms. Each rises from 600
			// px below its place to 0 over 300 ms.
			final int delay = i * 50;
			messageHandler.postDelayed(new Runnable() {
				public void run() {
					child.setVisibility(View.VISIBLE);
					final float offscreenY = 600;
					ValueAnimator mover = ObjectAnimator.ofFloat(child, "translationY", new float[] { offscreenY, 0 });
					mover.setDuration(300);
					OvershootEvaluator evaluator = new OvershootEvaluator();
					evaluator.setDuration(150);
					mover.setEvaluator(evaluator);
					mover.start();
				}
			}, delay);
		}
	}

	public void animateItemsOut(final ViewGroup group) {
		ViewGroup root = (ViewGroup) contentView;
		final int count = root.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = root.getChildAt(i);
			if (child.getId() == R.id.center_music_window_close || child.getId() == R.id.tv_share)
				continue;
			child.setOnClickListener(this);
			// Reverse stagger, so later children leave first: with 7 children, index 6 starts at 0
			// ms and index 0 at 180 ms.
			final int delay = (count - i - 1) * 30;
			messageHandler.postDelayed(new Runnable() {
				public void run() {
					child.setVisibility(View.VISIBLE);
					final float offscreenY = 600;
					// Each item falls from its place to 600 px below over 200 ms. It is made
					// invisible when the fall ends, and animateItemsIn later raises it again.
					ValueAnimator mover = ObjectAnimator.ofFloat(child, "translationY", new float[] { 0, offscreenY });
					mover.setDuration(200);
					OvershootEvaluator evaluator = new OvershootEvaluator();
					evaluator.setDuration(100);
					mover.setEvaluator(evaluator);
					mover.start();
					mover.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							child.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
				}
			}, delay);

			// hide the whole panel once the last item has animated out
			if (child.getId() == R.id.tv_weixin) {
				// Scheduled only when tv_weixin is a direct child of the root. With 7 children and
				// tv_weixin at index 1, it starts at 150 ms and the panel hides at 350 ms, when its
				// 200 ms drop ends.
				messageHandler.postDelayed(new Runnable() {
					public void run() {
						setVisible(false);
					}
				}, (count - i - 1) * 30 + 200);
			}
		}
	}
}
