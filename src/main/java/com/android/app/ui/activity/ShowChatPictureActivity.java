/*
 * Full-screen viewer that pages through a list of chat images passed in the launching intent.
 * initData reads the URL list and the tapped URL, works out the starting index, then fills a
 * ViewFlipper with one asynchronously loaded ImageView per URL, each given its list position as
 * its view id. Horizontal flings on the flipper go through a GestureDetector into a Handler, which
 * animates to the neighbouring image and keeps currentIndex, the "n/total" title and the save
 * button's target URL in step. The save button toggles a notice panel whose confirm button
 * downloads the current image on a worker thread into external storage.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.app.manager.image.AsyncImageLoaderUpload;
import com.android.custom.MyManager;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.Md5Util;
import com.android.util.MyLog;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class ShowChatPictureActivity extends MyBaseActivity {
	private LinearLayout titleBackLayout,dialogLayoutNotice;
	private TextView chatPicTitle;
	private ViewFlipper mPicFlipper;
	private TextView rightPicButton;
	private Context context;
	private String currentUrl;
	/**
	 * URLs in display order; the flipper child at position i and with view id i shows
	 * imageUrls.get(i).
	 */
	private List<String> imageUrls;
	/**
	 * Zero-based position of the shown image, shared by the title, the save binding and the paging
	 * handler; it must move together with the flipper's displayed child.
	 */
	private int currentIndex;
	/**
	 * These buttons belong to this instance of the activity. The latest onClick call on this
	 * instance wins.
	 */
	private Button btnSetCollect;//设置保存
	private Button btnSetCancel;//设置取消
	private GestureDetector mGestureDetector;//手势感受器
	/**
	 * Raw horizontal pixel distance between the fling's down and up events.
	 */
	private static final int FLING_MIN_DISTANCE = 120;//最小滑动距离
	/**
	 * Compared against GestureDetector's horizontal velocity, which is in pixels per second.
	 */
	private static final int FLING_MIN_VELOCITY = 240;//最小滑动速度
	private static final int TYPE_MSG_NEXT = 1;//下一张图片标识
	private static final int TYPE_MSG_PRE = 2;//上一张图片标识

	public static final int TYPE_FIRST_DEMOSTATE = 0x01;//进入演示状态
	public static final int TYPE_HELP_DEMOSTATE = 0x02;//进入操作说明状态
	public static final int DEMOSTRATE = 1;//功能指示标识
	public static final int OPERATE_EXPLAIN = 2;//操作说明标识
	@Override
	public void initView(View view, Bundle savedInstanceState) {
		context = this;//取得当前activity上下文
		//初始化各控件
		titleBackLayout = (LinearLayout)view.findViewById(R.id.back_layout);
		mPicFlipper = (ViewFlipper) view.findViewById(R.id.pic_flipper);
		chatPicTitle = (TextView)view.findViewById(R.id.chat_pic_title);
		dialogLayoutNotice = (LinearLayout)view.findViewById(R.id.dialog_layout_notice);
		btnSetCollect = (Button)findViewById(R.id.btn_setFav);
		btnSetCancel = (Button)findViewById(R.id.btn_cancel_set);
		rightPicButton = (TextView)view.findViewById(R.id.chat_pic_save);
		//获取手势感受器对象
		mGestureDetector = new GestureDetector(new MySimpleGesture());
		//设置手势事件监听器
		mPicFlipper.setOnTouchListener(mOnTouchListener);
		// onDown below returns false, so the touch listener returns false for ACTION_DOWN; being
		// long-clickable makes the flipper's own onTouchEvent claim the gesture so later move and
		// up events still reach the detector.
		mPicFlipper.setLongClickable(true);
		//返回事件监听
		titleBackLayout.setOnClickListener(mOnClickListener);
		//保存按钮点击显示/隐藏保存对话框
		rightPicButton.setOnClickListener(myOnClickListener);	
		//设置取消事件监听
		btnSetCancel.setOnClickListener(new View.OnClickListener() {
			
			// Only hides the notice panel; the save binding stays as it was.
			@Override
			public void onClick(View v) {
				if(dialogLayoutNotice.getVisibility() == View.VISIBLE){
					dialogLayoutNotice.setVisibility(View.GONE);
				}
			}
		});
		
		//设置导航背景颜色
		RelativeLayout top_layout = (RelativeLayout)view.findViewById(R.id.top_layout);
		TextView top_title = (TextView)view.findViewById(R.id.chat_pic_title);
		setBackColor(context, top_layout, top_title);
	}

	/*
	 * 为保存按钮绑定保存指定图片的事件
	 */
	public void onClick(final String imageUrl){
		// Each call replaces the previous listener, so the confirm button always saves the URL
		// from the most recent call.
		btnSetCollect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//SdPath：提示中显示的图片保存文件夹
				saveImage(imageUrl);//异步下载保存显示的图片
				// The toast is shown as soon as the worker thread starts, before the download or
				// write finishes, and whether or not storage is present.
				String SdPath = Environment.getExternalStorageDirectory() + "/CorpUMSApp/image/";
				UIUtils.showToast(context, "图片已保存至"+SdPath+"文件夹");
				dialogLayoutNotice.setVisibility(View.GONE);
			}
		});
	}
	//初始化数据
	@SuppressWarnings("unchecked")
	@Override
	public void initData(Bundle savedInstanceState) {
		// The intent carries a map with "imageList" (the full URL list) and "url" (the image
		// tapped to open this screen).
		Map<String, Object> data =(Map<String, Object>) IntentUtil.getData(getIntent());
		imageUrls = MapUtil.getList(data, "imageList");//获取图片列表数据
		currentUrl = MapUtil.getString(data, "url");//取得当前在大图显示的url地址

		MyLog.d("WWW==imageUrls:" + imageUrls);
		MyLog.d("WWW==currentUrl:"+ currentUrl);
		// Must run before initViewFlipperItems, which reads currentIndex to choose the first
		// displayed child.
		initImageUrl();//初始化图片地址
		initViewFlipperItems();//获取图片初始化到viewFlipper容器中
	}

	/*
	 * 初始化图片URL
	 */
	private void initImageUrl() {
		// indexOf matches by equals and returns the first match, so a URL listed twice starts at
		// its earlier position.
		currentIndex = imageUrls.indexOf(currentUrl);//获取当前图片位置
		// With an empty list the title text is left untouched.
		if(imageUrls.size() > 0){//获取图片总个数
			chatPicTitle.setText((currentIndex + 1) + "/" + imageUrls.size());
		}
		onClick(currentUrl);//绑定当前图片的保存事件
	}

	/*
	 * 将所有的图片加入到ViewFlipper容器中
	 */
	@SuppressWarnings("deprecation")
	private void initViewFlipperItems() {
		int imageItemSise = imageUrls.size();
		for (int idx = 0; idx < imageItemSise; idx++) {
			final String UrlString = imageUrls.get(idx);
			ImageView mImageView = new ImageView(this);
			// The id doubles as the list index, which the paging handler uses for its first and
			// last bounds checks.
			mImageView.setId(idx);
			MyManager.getAsyncImageManager().loadImage(UrlString, mImageView);
			// Children are inserted at their own index, so flipper order matches imageUrls order.
			mPicFlipper.addView(mImageView, idx, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		mPicFlipper.setDisplayedChild(currentIndex);//将当前图片显示到ViewFlipper容器中
	}

	/**
	 * 切换上一张/下一张图片的Handler
	 */
	private Handler autoFlipingHandler = new Handler() {
		// Runs on the main thread for fling messages posted by MySimpleGesture; an empty flipper
		// has no current view and the message is ignored.
		@Override
		public void handleMessage(Message msg) {
			if (mPicFlipper.getCurrentView() == null)
				return;
			// Clears any further paging messages still queued, so a burst of flings moves at most
			// one image per handled message.
			autoFlipingHandler.removeMessages(TYPE_MSG_NEXT);
			autoFlipingHandler.removeMessages(TYPE_MSG_PRE);
			switch (msg.what) {
			case TYPE_MSG_NEXT:
				mPicFlipper.setInAnimation(inFromRightAnimation());
				mPicFlipper.setOutAnimation(outToLeftAnimation());
				//图片不是最后一张
				if(mPicFlipper.getCurrentView().getId() != mPicFlipper.getChildCount() - 1){
						// The index is bumped before the lookup so the save binding and title
						// describe the image that showNext is about to display.
						currentIndex++;
						String nextCurrentUrlString = imageUrls.get(currentIndex);
						onClick(nextCurrentUrlString);
						chatPicTitle.setText((currentIndex + 1) + "/" + imageUrls.size());
						mPicFlipper.showNext();//显示下一张
				}
				break;
			case TYPE_MSG_PRE:
				mPicFlipper.setInAnimation(inFromLeftAnimation());
				mPicFlipper.setOutAnimation(outToRightAnimation());
				View views = mPicFlipper.getCurrentView();
				if(views != null){
					// Two checks: the shown child is not the first one and the shared index cannot
					// go below zero.
					if(views.getId() != 0){
						if(currentIndex > 0){
							currentIndex--;
							String preUrlString = imageUrls.get(currentIndex);
							onClick(preUrlString);
							chatPicTitle.setText((currentIndex + 1) + "/" + imageUrls.size());
							mPicFlipper.showPrevious();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int getRootViewId() {
		return R.layout.p_show_chat_pic;
	}


	/**
	 * The on touch listener.
	 */
	public View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch on the flipper is fed to the detector; its result decides whether this
			// listener consumes the event.
			return mGestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * The on click listener.
	 */
	public View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShowChatPictureActivity.this.finish();
		}
	};

	/**
	 * The on click listener.
	 */
	public View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles the save notice panel on each tap.
			if(dialogLayoutNotice.getVisibility() == View.VISIBLE){
				dialogLayoutNotice.setVisibility(View.GONE);
			}else {
				dialogLayoutNotice.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 向左滑出的动画
	 * @return Animation
	 */
	protected Animation outToLeftAnimation() {
		// Slides from its own position to one full own-width to the left over 500 ms, speeding up;
		// the other three animations mirror this with their start and end offsets swapped or
		// negated.
		Animation outToLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, -1.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		outToLeft.setDuration(500);
		outToLeft.setInterpolator(new AccelerateInterpolator());
		return outToLeft;
	}

	/**
	 * 从右侧滑入的动画
	 * @return Animation
	 */
	protected Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * 向右滑出的动画
	 * @return Animation
	 */
	protected Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, +1.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * 从左侧滑入的动画
	 * @return Animation
	 */
	protected Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/**
	 * 手势事件监听类
	 */
	class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		//按下
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}
		//滑动
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only horizontal movement counts: e.g. down at x=400, up at x=250 with velocityX -900
			// gives 150 > 120 and 900 > 240, so the next image is requested; a rightward fling of
			// the same size requests the previous one.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				// 下一张
				autoFlipingHandler.sendEmptyMessage(TYPE_MSG_NEXT);
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				// 上一张
				autoFlipingHandler.sendEmptyMessage(TYPE_MSG_PRE);
			}
			// The superclass returns false, so the fling is not reported as consumed.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	/**
	 * 下载图片并保存到指定的文件夹
	 */
	private static void saveImage(final String imgUrl) {

		// Network fetch and file write run off the main thread; nothing reports completion back to
		// the UI.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = AsyncImageLoaderUpload
						.GetDrawableByUrl(imgUrl);
				// When no SD card is present the image is still fetched but not written.
				if (AsyncImageLoaderUpload.isSdPresent()) {
					// 以url的MD5值作为图片文件名
					new Md5Util();
					// Naming the file after the URL's MD5 makes repeated saves of one image
					// overwrite a single file instead of creating copies.
					String md5Code = Md5Util.md5CodeCommon(imgUrl);
					AsyncImageLoaderUpload.saveBitmap(drawable, Environment
							.getExternalStorageDirectory()
							+ "/CorpUMSApp/image/",md5Code + ".png");
				}
			}
		}).start();
	}
}
