/*
 * Runs the startup guide, a ViewFlipper of pages, and routes the user to login or to HomeActivity.
 * getRootViewId also initialises the app and resets the "isLogin" and "hasGetDesk" preferences. If
 * the flipper has no pages, initData skips straight to toNextPage. toNextPage sends the user to
 * login when the stored version differs from the installed one, when there is no user info, or
 * when "check" is not "true"; otherwise it goes home. With pages present, a timer advances them
 * every five seconds, and horizontal flings move forward or back. Advancing past the page tagged
 * "2" starts login.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.util.StringUtil;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.Utils;
import com.android.util.net.NetworkUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class DemonstrateActivity extends MyBaseActivity {

    private Context mContext;

    /**
     * refreshHandler uses this code and the next one to choose between showing a success message
     * before going home, and forwarding the launching intent to HomeActivity.
     */
    private final int REF_CONTACT_SUCCESS = 1;

    private final int REF_CONTACT_FAIL = 2;

    // 内容滚动页面的容器
    private ViewFlipper mFlipper;

    // 进入按钮
    private Button enterBtn;

    // 当前按天计算的日期
    private String currentDay;

    // 存储本地的日期
    private String storeDay;

    // 注册手势事件
    private GestureDetector mGestureDetector;

    /**
     * Message codes for handlerDelay: this one starts login, and SARTHOME runs initFirstUseInDay.
     */
    private final int SARTLOGIN = 0;

    private final int SARTHOME = 1;

    /**
     * 页面类型
     */
    public static final int TYPE_FIRST_DEMOSTATE = 1;

    public static final int TYPE_HELP_DEMOSTATE = 2;

    /**
     * 用于传递获取页面类型的参数
     */
    public static final int DEMOSTRATE = 1;

    public static final int OPERATE_EXPLAIN = 2; // 操作说明

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        TitleNavigationColorUtil.Translucent(mContext);

        this.mFlipper = (ViewFlipper) findViewById(R.id.flipper);
        this.enterBtn = (Button) findViewById(R.id.enter_btn);
        // Receives events forwarded by mOnTouchListener; MySimpleGesture turns flings into page
        // messages.
        this.mGestureDetector = new GestureDetector(new MySimpleGesture());
        this.mFlipper.setOnTouchListener(mOnTouchListener);
        // onDown returns false, so the gesture detector alone would not claim ACTION_DOWN. Being
        // long-clickable lets the flipper consume it, so the later move and up events still reach
        // the touch listener and a fling can be detected.
        mFlipper.setLongClickable(true);

        rootView.findViewById(R.id.enter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View e) {

                // Every branch below posts SARTLOGIN after 2000 ms, so the enter button always
                // ends at login whatever the version or user info.
                String version = MyManager.getMyPreference().read("versionName", "");

                if (!version.equals(Utils.getVersionName(mContext))) {
                    handlerDelay.sendEmptyMessageDelayed(SARTLOGIN, 2000);
                    return;
                }

                Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
                if (userInfo.isEmpty()) {
                    handlerDelay.sendEmptyMessageDelayed(SARTLOGIN, 2000);
                } else {
                    handlerDelay.sendEmptyMessageDelayed(SARTLOGIN, 2000);
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        initViewFlipperItems();

    }

    /**
     * 初始化内容滚动页面的数据
     */
    private void initViewFlipperItems() {
        List<Integer> drawableList = ObjectFactory.<Integer>newArrayList();
        drawableList.add(Integer.valueOf(R.drawable.img1));
        drawableList.add(Integer.valueOf(R.drawable.img2));
        drawableList.add(Integer.valueOf(R.drawable.img3));
        
        // A layout with no pages skips the guide entirely: toNextPage routes the user and this
        // screen finishes.
        if (0 >= mFlipper.getChildCount()) {
            accessNextPage();
        } else {
            startFlipingDelayed();
        }

    }

    private void accessNextPage() {
        toNextPage();
        // On the login path startLoginActivity has already called finish; calling it again here
        // covers the home path too.
        finish();
    }

    @Override
    public int getRootViewId() {
        // mContext is set here rather than in initView, whose first line already reads it.
        mContext = this;
        MainApp.getApp().initApp();
        // Both flags are reset to false every time this method runs.
        MyManager.getMyPreference().write("isLogin", false); // 第一次进入应用此值为false
        MyManager.getMyPreference().write("hasGetDesk", false); // 第一次进入应用此值为false
        return R.layout.p_demostrate;
    }

    /**
     * 引导界面的跳转下一个页面
     */
    public void toNextPage() {
        // A stored version that differs from the installed build's version name forces login, even
        // with saved user info.
        String version = MyManager.getMyPreference().read("versionName", "");
        // 版本号不同则需要重新登录
        if (!version.equals(Utils.getVersionName(mContext))) {
            startLoginActivity();
            return;
        }
        

        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo.isEmpty()) {
            startLoginActivity();
            return;
        }

        // Only the exact string "true" under "check" leads home; any other value, or none, leads
        // to login.
        if ("true".equals(MapUtil.getString(userInfo, "check"))) {
            startHomeActivity();
        } else {
            startLoginActivity();
        }
    }

    private void startLoginActivity() {
        String loginType = MapUtil.getString(UrlData.getConfigData(), "loginType");
        String loginUri = "umsapp://view/login";
        EventProcessor.getInstance(mContext).addAction(loginUri, mContext);
        finish();
    }

    /**
     * Both branches end at HomeActivity. The connected branch first reads the stored "loginDay"
     * and today's date into the two fields.
     */
    private void initFirstUseInDay() {
        if (!NetworkUtil.isConnected(mContext)) {
            startHomeActivity();
            return;
        }

        // 获取当前的存储的日期
        storeDay = MyManager.getMyPreference().read("loginDay", "");
        currentDay = StringUtil.getCurrentDate();

    	startHomeActivity();
    }

    protected Animation inFromRightAnimation() {

        // Moves from one full view width to the right (+1.0 of its own width) to its normal place
        // in 500 ms, speeding up. It pairs with outToLeftAnimation for "next", while
        // inFromLeftAnimation and outToRightAnimation pair for "previous".
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, +1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        inFromRight.setDuration(500);

        inFromRight.setInterpolator(new AccelerateInterpolator());

        return inFromRight;

    }

    protected Animation outToLeftAnimation() {

        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    protected Animation inFromLeftAnimation() {

        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;

    }

    protected Animation outToRightAnimation() {

        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        outtoRight.setDuration(500);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;

    }

    /**
     * A fling counts only when the finger moves more than 120 px horizontally at more than 240
     * px/s. For example, a drag from x=400 to x=250 (150 px) at 300 px/s goes to the next page,
     * while 100 px at any speed is ignored.
     */
    private static final int FLING_MIN_DISTANCE = 120;

    private static final int FLING_MIN_VELOCITY = 240;

    private static final int TYPE_MSG_NEXT = 1;

    private static final int TYPE_MSG_PRE = 2;

    public View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            return mGestureDetector.onTouchEvent(event);
        }
    };

    class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        // 参数解释：
        // e1：第1个ACTION_DOWN MotionEvent
        // e2：最后一个ACTION_MOVE MotionEvent
        // velocityX：X轴上的移动速度，像素/秒
        // velocityY：Y轴上的移动速度，像素/秒
        // 触屏手势 *
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A positive e1 x minus e2 x means the finger moved left, which means "next". Vertical
            // movement and velocityY play no part.
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                autoFlipingHandler.sendEmptyMessage(TYPE_MSG_NEXT);
            } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                autoFlipingHandler.sendEmptyMessage(TYPE_MSG_PRE);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }

    private Handler autoFlipingHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (mFlipper.getCurrentView() == null) {
                return;
            }
            // Clearing queued messages means a swipe cancels the pending five-second auto-advance,
            // so at most one timer is waiting after this message reschedules.
            autoFlipingHandler.removeMessages(TYPE_MSG_NEXT);
            autoFlipingHandler.removeMessages(TYPE_MSG_PRE);
            switch (msg.what) {
            case TYPE_MSG_NEXT:
                mFlipper.setInAnimation(inFromRightAnimation());
                mFlipper.setOutAnimation(outToLeftAnimation());
                Object tag = mFlipper.getCurrentView().getTag();
                // A view whose tag is the string "2" ends the guide: advancing from it starts
                // login instead of flipping.
                if ("2".equals(tag)) {
                    startLoginActivity();
                } else {
                    mFlipper.showNext();
                    startFlipingDelayed();
                }
                break;
            case TYPE_MSG_PRE:
                mFlipper.setInAnimation(inFromLeftAnimation());
                mFlipper.setOutAnimation(outToRightAnimation());
                View currentView = mFlipper.getCurrentView();
                if (currentView != null) {
                    // Going back does nothing on the view tagged "0", but the auto-advance timer
                    // is restarted either way.
                    if (!"0".equals(currentView.getTag())) {
                        mFlipper.showPrevious();
                    }
                }
                startFlipingDelayed();
                return;
            default:
                break;
            }
        };
    };

    private void startFlipingDelayed() {
        // Auto-advance delay of 5000 ms; each "next" or "previous" message schedules the following
        // one.
        autoFlipingHandler.sendEmptyMessageDelayed(TYPE_MSG_NEXT, 5000);
    }

    private Handler handlerDelay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
      
            super.handleMessage(msg);
            switch (msg.what) {
            case SARTLOGIN:
                startLoginActivity();
                break;
            case SARTHOME:
                initFirstUseInDay();
                break;
            }
        }
    };

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REF_CONTACT_SUCCESS:
                String successMsg = getResources().getString(R.string.update_contact_success);
                setLoadingMsg(successMsg);
                startHomeActivity();
                break;
            case REF_CONTACT_FAIL:
                // Reuses the launching intent, so its action and extras carry over to
                // HomeActivity, unlike startHomeActivity.
                Intent intent = getIntent();
                intent.setClass(mContext, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            }
        }
    };

    /**
     * 跳转到主页面
     */
    private void startHomeActivity() {
        Intent intent = new Intent(mContext, HomeActivity.class);

        // Only the launching intent's action is copied; its extras are not.
        intent.setAction(getIntent().getAction());
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取移动设备本地mac地址
     * @return mac
     */
    public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Returns the MAC address that the Wi-Fi service reports for the current connection.
        return info.getMacAddress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // JPush is paused here and resumed in onResume, matching the activity's own lifecycle.
        JPushInterface.onPause(mContext);
    };

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(mContext);
    };

}
