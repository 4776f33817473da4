package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.event.data.BaseData;
import com.android.app.event.data.DataShakeSend;
import com.android.app.global.Tag;
import com.android.app.global.UrlData;
import com.android.app.listener.ShakeListener;
import com.android.app.manager.UserInfoManager;
import com.android.app.manager.image.ImageUtils;
import com.android.app.ui.fragment.dialog.ChangeAvastarDialog;
import com.android.app.ui.fragment.dialog.LoadingDialog;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.app.zxing.activity.CaptureActivity;
import com.android.common.http.BaseUserTask;
import com.android.common.http.HttpConfig;
import com.android.common.http.HttpController;
import com.android.common.http.HttpHandler;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.GDToGPS;
import com.android.custom.util.GetPathFromUri4kitkat;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.custom.util.UploadUtil;
import com.android.framework.ui.BaseActivity;
import com.android.framework.ui.FragmentHelper;
import com.android.framework.util.IntentUtil;
import com.android.util.ActivityStack;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid113.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static fields below are shared by every subclass instance; all other fields belong to one
 * activity.
 */
public abstract class MyBaseActivity extends BaseActivity
{
    /**
     * FILECHOOSER_RESULTCODE and SCANNIN_GREQUEST_CODE are request codes matched in
     * onActivityResult, while UPLOAD_FILE_DONE is the Message.what that myHandler expects from
     * UploadUtil; request codes 1, 13 and 17 to 21 are all in use and must stay distinct.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int UPLOAD_FILE_DONE = 2;
    private static final int SCANNIN_GREQUEST_CODE = 13;
    /**
     * Protected so subclasses can start the player with the same code; onActivityResult forwards
     * the returned playback data for it whenever an intent comes back.
     */
    protected static final int VIDEO_PLAY_CODE = 21;

    /**
     * Next id handed out by generateViewId; static and atomic so every activity in the process
     * draws from one sequence.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Photos taken or re-saved for upload live under FILE_PIC_SCREENSHOT on external storage; the
     * leading slash in its child name is joined as a subdirectory of FILE_LOCAL, not treated as an
     * absolute path.
     */
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public static final String IMAGE_PATH = "CorpUMSApp";
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "/DCIM/Camera/temp");

    /**
     * Request codes for the crop, gallery, camera and file pickers. MSG_SHOW_PROGRESS and
     * MSG_DISMISS_PROGRESS reuse 17 and 18, but they are Message.what values for
     * showLoadingHandler, a separate channel from request codes.
     */
    private static final int FLAG_MODIFY_FINISH = 17;
    private static final int FLAG_CHOOSE_IMG = 18;
    private static final int FLAG_TAKE_PHOTO = 19;
    private static final int FLAG_CHOOSE_FILE = 20;
    /**
     * Name of the camera output file, set in onTakePhoto and read back in onActivityResult to find
     * the photo; being static, a value set by one instance is seen by all.
     */
    private static String localTempImageFileName = "";
    public static final int MSG_SHOW_PROGRESS = 17;
    public static final int MSG_DISMISS_PROGRESS = 18;

    protected DisplayMetrics displayMetrics;

    private Context mContext;

    public ValueCallback<Uri> mUploadMessage;

    private MyProgressDialog mWaitDialog;

    private WebView mWebView;

    private LocationManager locationManager;

    /**
     * Last QR scan text, stored by onActivityResult and read by qrHandler when its delayed message
     * fires.
     */
    private String result = "";

    /**
     * The errcode value that upload and user-info replies use for success.
     */
    protected final String HTTP_OK = "0";

    private LoadingDialog mLoadingDialog;
    private String mLoadingMsg = null;

    /**
     * Upload mode flags, checked in the order avatar, file, voice, else plain photo, by
     * toUploadFile, onActivityResult and myHandler; dismissLoadingDialog resets all three after
     * each upload reply.
     */
    private boolean uploadAvatar = false, uploadFile = false, uploadVoice = false;
    /**
     * Appended to the WebView user agent with no separator, so both page requests and the shared
     * HTTP header set in getSettingWebView carry it.
     */
    private final String APP_UA = "corp_android_app";

    private boolean isFirstLocation = true;
    protected String currentSendTime = "0";
    String addrStr = "";
    /**
     * Filled by the location listener and read by sendLocation; they are boxed Double, so they
     * hold no value until a successful fix has set them.
     */
    Double longitude, latitude;

    /**
     * myRecAudioFile is the segment currently being recorded; voicePath is its path during
     * recording and the merged or final file afterwards, and is what playAudio and toUploadFile
     * use.
     */
    private File myRecAudioFile;
    private File myRecAudioDir;
    private String picPath = "";
    private String voicePath = "";
    private final String SUFFIX = ".amr";
    /**
     * recordState moves from RECORD_NONE to RECORDING in startRecord, toggles between RECORDING
     * and RECORD_PAUSE in pauseRecord, and returns to RECORD_NONE in finishRecord, cancelRecord or
     * removeRecord.
     */
    private int recordState = 0; // 录音的状态
    private final int RECORD_NONE = 0;
    private final int RECORDING = 1;
    private final int RECORD_PAUSE = 2;
    /**
     * Paths of finished segments waiting to be merged; each pause adds the segment that was just
     * stopped.
     */
    private ArrayList<String> list = ObjectFactory.newArrayList();
    /**
     * Elapsed recording time, advanced once a second on the Timer thread started by runRecord and
     * reset only in startRecord, so it keeps counting across pause and resume.
     */
    int second = 0;
    int minute = 0;
    Timer timer;
    /**
     * True once a pause has split the recording into segments; finishRecord then merges them
     * instead of keeping one file.
     */
    private boolean hadPaused = false;
    private MediaRecorder mMediaRecorder01;
    private Vibrator mVibrator;

    private MediaPlayer mediaPlayer = null;

    private ShakeListener mShakeListener = null;

    /**
     * Main-thread handler that owns the loading dialog; HTTP callbacks post MSG_SHOW_PROGRESS or
     * MSG_DISMISS_PROGRESS here instead of touching the dialog themselves.
     */
    public Handler showLoadingHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case MSG_SHOW_PROGRESS:
                    // The helper may not exist yet when no dialog has been shown, so it is created
                    // on demand.
                    if(mFragmentHelper == null)
                    {
                        mFragmentHelper = new FragmentHelper(getSupportFragmentManager());
                    }

                    // A dialog already showing is dismissed first, so repeated show messages leave
                    // only one on screen; errors from dismissing or showing, for example after the
                    // state is saved, are swallowed.
                    if(mLoadingDialog != null)
                    {
                        try
                        {
                            mLoadingDialog.dismiss();
                        }catch(Exception e)
                        {
                        }
                    }
                    // Uses the text most recently given to setLoadingMsg, or null if none was set.
                    mLoadingDialog = new LoadingDialog(mLoadingMsg);
                    mLoadingDialog.setCancelAble(true);
                    try
                    {
                        mFragmentHelper.showDialog(null, mLoadingDialog);
                    }catch(Exception e)
                    {
                    }
                    break;

                case MSG_DISMISS_PROGRESS:
                    try
                    {
                        // The null check turns a dismiss without a prior show, or a second
                        // dismiss, into a no-op.
                        if(mLoadingDialog != null)
                        {
                            mLoadingDialog.dismiss();
                            mLoadingDialog = null;
                        }
                    }catch(Exception e)
                    {
                    }
                    break;
            }
        }
    };

    @Override
    public void onBeforeContentView(Bundle savedInstanceState) {
        super.onBeforeContentView(savedInstanceState);
        // mContext is this activity. It is what onResume registers with EventBus and what every
        // EventProcessor call receives, so it must be set before those run.
        mContext = this;
        displayMetrics = new DisplayMetrics();
        // Screen metrics are captured once here for subclasses to size their views.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setLoadingMsg(String loadingMsg)
    {
        // Stored for dialogs created later and also pushed into the dialog already showing, if
        // any.
        mLoadingMsg = loadingMsg;
        if(mLoadingDialog != null)
        {
            mLoadingDialog.setLoadingMsg(mLoadingMsg);
        }
    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public int generateViewId() {
        for (;;) {
            // Compare-and-set loop: if another thread moved the counter between get and
            // compareAndSet, the loop retries with the fresh value. At 0x00FFFFFF the next value
            // wraps to 1 and 0x00FFFFFF is returned, so results always stay in 1 to 0x00FFFFFF.
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    protected void showWailDialog()
    {
        // Reuses an existing FragmentHelper when present; only that branch makes the dialog
        // non-cancelable, while the branch that first creates the helper keeps the dialog's
        // default.
        if(mFragmentHelper != null)
        {
            mLoadingDialog = new LoadingDialog(mLoadingMsg);
            mLoadingDialog.setCancelable(false);
            mFragmentHelper.showDialog(null, mLoadingDialog);
        }else
        {
            mFragmentHelper = new FragmentHelper(getSupportFragmentManager());
            mLoadingDialog = new LoadingDialog(mLoadingMsg);
            mFragmentHelper.showDialog(null, mLoadingDialog);
        }
    }

    protected void saveRoomDetail(Map<String, String> roomDetail)
    {
        // is_top is derived from status: "1" when status equals the ROOM_TOP value, "0" for any
        // other value including a missing one; the caller's map is changed in place before the
        // background task gets it.
        String status = MapUtil.getString(roomDetail, "status");
        if(BaseChatActivity.RoomState.ROOM_TOP.getValue().equals(status))
        {
            roomDetail.put("is_top", "1");
        }else
        {
            roomDetail.put("is_top", "0");
        }

        new SaveRoomDetailTask(roomDetail).execute();
    }

    private class SaveRoomDetailTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Holds the caller's map itself; the task does not copy it.
         */
        private Map<String,String> roomDetail;

        public SaveRoomDetailTask(Map<String,String> roomDetail)
        {
            this.roomDetail = roomDetail;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread: the room row is written first, then one room-contact row
            // per members entry, each carrying roomId so it links back to the room.
            MyDataBase.getInstance(MainApp.getApp()).saveRoomDetail(roomDetail);

            String roomId = MapUtil.getString(roomDetail, "roomId");
            List<Map<String,String>> members = MapUtil.getList(roomDetail, "members");
            // The loop expects MapUtil.getList to give a non-null list for the members key.
            for (Map<String,String> member :members)
            {
                Map<String,String> contact = ObjectFactory.newHashMap();
                contact.put("roomId", roomId);
                contact.put("memberId", MapUtil.getString(member, "memberId"));
                contact.put("name", MapUtil.getString(member, "name"));
                contact.put("icon", MapUtil.getString(member, "icon"));
                MyDataBase.getInstance(MainApp.getApp()).saveRoomContact(contact);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    public void backHomeActivity()
    {
        // Iterates over a clone because removeActivity changes the stack's own list during the
        // loop; every activity that is not a HomeActivity is removed and finished, so all
        // HomeActivity instances stay.
        List<Activity> cloneList = (List<Activity>)ActivityStack.getInstance().getAllActivity().clone();
        for (Activity item : cloneList)
        {
            if(!(item instanceof HomeActivity))
            {
                ActivityStack.getInstance().removeActivity(item);
                item.finish();
            }
        }
    }

    public SpannableString getSpanhandleMethod(int color, int branceStartPoint, String del, String str)
    {
        // Colors del.length() characters starting at branceStartPoint; for str "total 12", start 6
        // and del "12" the span covers indexes 6 and 7. Only the length of del is used, its text
        // is not searched for, and a range past the end of str makes setSpan throw.
        SpannableString mSpannableString = new SpannableString(str);
        ForegroundColorSpan mColorSpan = new ForegroundColorSpan(color);
        mSpannableString.setSpan(mColorSpan, branceStartPoint, branceStartPoint + del.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return mSpannableString;
    }

    /**
     * 页面不可用的时候 关闭键盘IM
     */
    protected void hideKeyBoard()
    {
        // peekDecorView returns null before the window decor exists, and then there is no window
        // to hide the keyboard from.
        View localView = getWindow().peekDecorView();
        if (null != localView)
        {
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
    }

    public void showWaitDialog(String str)
    {
        // Only the latest dialog is kept in mWaitDialog, and that is the one dismissLoadingDialog
        // closes.
        mWaitDialog = new MyProgressDialog(str);
        showDialog(null, mWaitDialog);
    }

    public void dismissLoadingDialog()
    {
        // Runs after every upload reply, so a flag set by setUploadAvatar, setUploadFile or
        // startRecord covers one upload only.
        uploadAvatar = false;
        uploadFile = false;
        uploadVoice = false;

        if(mWaitDialog != null)
        {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }

    }

    public String getmCode()
    {
        // Builds a device identifier from ANDROID_ID, the device id and the SIM serial; the same
        // three inputs always give the same UUID.
        final TelephonyManager tm = (TelephonyManager) getBaseContext().
                getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // String concatenation turns a null result into the text "null", so the hashing below
        // never sees null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The hash of ANDROID_ID fills the high 64 bits; for the low 64 bits the device id hash is
        // shifted into the upper half and the SIM serial hash is ORed in.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    @SuppressWarnings("deprecation")
    public WebView getSettingWebView(WebView mWebView, String url)
    {
        // Applies one fixed configuration, attaches the bridge, loads url with the shared client
        // headers, and remembers the view as the target of requestTOJs.
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式
        //HTML5在移动端为内嵌网页提供了一个本地缓存方案
        mWebView.getSettings().setDomStorageEnabled(true);// 开启 DOM storage API功能
        mWebView.getSettings().setDatabaseEnabled(true);// 开启 database storage API功能
        mWebView.getSettings().setAppCacheEnabled(true);// 开启 Application Caches功能

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // 其他细节操作
        mWebView.getSettings().setLoadsImagesAutomatically(true); // 支持自动加载图片
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() +APP_UA );

        // This activity is exposed twice, as wx and as __android, so pages using either name reach
        // the same @JavascriptInterface receive methods.
        mWebView.addJavascriptInterface(this, "wx");
        mWebView.addJavascriptInterface(this, "__android");
        // Downloads are not handled inside the WebView; the URL is passed to FileDownLoadActivity.
        MyWebViewDownLoadListener downloadListener = new MyWebViewDownLoadListener();
        mWebView.setDownloadListener(downloadListener);

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Mixed-content mode exists from Lollipop on; compatibility mode lets an HTTPS page load
        // some HTTP resources.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Lets the page start media without a user tap; this setting is only called on API 17 and
        // later.
        if (android.os.Build.VERSION.SDK_INT >= 17)
        {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // The final user agent, APP_UA included, is also registered as a shared HTTP header, and
        // those shared headers go with this first page load.
        HttpConfig.addHeader("User-Agent", mWebView.getSettings().getUserAgentString());
        mWebView.loadUrl(url, HttpConfig.clientHeaderMap);

        // Set last, so requestTOJs targets the view only once it is fully set up.
        this.mWebView = mWebView;
        return mWebView;
    }

    public void setWebView(WebView mWebView)
    {
        // For screens that configure their own WebView but still want requestTOJs to reach it.
        this.mWebView = mWebView;
    }

    private class MyWebViewDownLoadListener implements DownloadListener
    {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
        {
            // Only the url is passed on; user agent, mime type and length are dropped.
            IntentUtil.startActivity(mContext, FileDownLoadActivity.class, url);
        }
    }

    /**
     * EventBus callback: forwards the event to the page
     */
    public void onEvent(BaseData data)
    {
        // EventBus calls this for posted BaseData only while the activity is registered, between
        // onResume and onPause; name and payload go unchanged to requestTOJs.
        MyLog.d("WWW==onEvent:" + data.getData());
        MyLog.d("WWW==onEvent:" + data.getName());
        requestTOJs(data.getName(), data.getData());
    }

    @JavascriptInterface
    public void receive(final String protocol)
    {
        // Called from page script on the WebView bridge thread, not the UI thread. The raw
        // protocol text is the action, and its parsed params are passed alongside it.
        final BasicProtocol basicProtocol = new BasicProtocol(protocol);
        EventProcessor.getInstance(mContext).addAction(protocol, basicProtocol.getParams(), mContext);
    }

    @JavascriptInterface
    public void receive(final String type, final String bodyString)
    {
        // Overload for pages that send the action type and a body string separately.
        MyLog.d("RRR=js2=data:" + bodyString);
        EventProcessor.getInstance(mContext).addAction(type, bodyString, mContext);
    }

    @JavascriptInterface
    public void receive(final String name , final String data , final Object obj){
        // Of the three arguments only name and data reach EventProcessor.
        MyLog.d("RRR=js2=data:" + data);
        EventProcessor.getInstance(mContext).addAction(name, data, mContext);
    }

    public void requestTOJs(String name,Object data)
    {
        // A String is sent as a quoted and escaped JS literal; anything else, such as a Map, is
        // serialized by fastjson into a JSON literal. For name "x" and data {avatar=a.png} the
        // call becomes UmsApp.receive('x', {"avatar":"a.png"}).
        String jsonData = "";
        if( data instanceof String ) {
            // escaped so the value stays one JS string literal
            jsonData = "'"+escapeJsString((String)data)+"'";
        }else {
            jsonData = JSON.toJSONString(data);
        }

        MyLog.d("WWW==to js name:" + name + "  data:" + jsonData);

        // Without a WebView from getSettingWebView or setWebView the message is dropped. WebView
        // methods such as loadUrl are meant to be called on the UI thread.
        if(mWebView != null)
        {
            mWebView.loadUrl("javascript:UmsApp.receive('"+escapeJsString(name)+"', " +jsonData+")");
        }
    }

    private static String escapeJsString(String value)
    {
        // null becomes an empty string rather than the text "null".
        if(value == null)
        {
            return "";
        }
        // Backslashes are escaped first, so the backslashes added for quotes are not doubled. For
        // a'b the output is a\'b, and a real newline becomes a backslash followed by n; U+2028 and
        // U+2029 are escaped because JavaScript source treats them as line terminators.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Both are replaced by each initLocation call; an earlier client is not reused.
     */
    private AMapLocationClient mlocationClient = null;
    private AMapLocationClientOption mLocationOption = null;

    public void initLocation()
    {
        // A one-shot, high-accuracy request: the listener gets a single result, after which the
        // client stops locating on its own.
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(amListener);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    public  void getLocation()
    {
        initLocation();
        // The toast only announces the request; the result arrives later in amListener.
        String loadingMsg = getResources().getString(R.string.get_locationing);
        UIUtils.showToast(mContext, loadingMsg);
    }

    private AMapLocationListener amListener = new AMapLocationListener()
    {

        @Override
        public void onLocationChanged(AMapLocation location)
        {
            // Only error code 0 counts as a fix; other codes are logged and nothing is sent to the
            // page.
            if (location != null)
            {
                if (location.getErrorCode() == 0)
                {
                    location.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    // Coordinates and address are kept in fields rather than passed as arguments,
                    // and sendLocation reads them right after.
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    location.getAccuracy();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(location.getTime());
                    String time =  df.format(date);
                    addrStr = location.getAddress();
                    sendLocation();

                    MyLog.d("========longitude:" + longitude + " latitude" + latitude);
                } else
                {
                    MyLog.d("location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
                }
            }
        }
    };

    private void sendLocation()
    {
        try
        {
            // Converts the provider's coordinates with GDToGPS.delta before sending, so x and y on
            // the page are the converted longitude and latitude, not the raw ones.
            DPoint startPoint = new DPoint(latitude, longitude);
            DPoint wgsPoint = GDToGPS.delta(startPoint);

            // A zero longitude or latitude shows the failure toast; there is no return here, so
            // the data below is sent in both cases.
            if(longitude == 0 || latitude == 0)
            {
                String loadingMsg = getResources().getString(R.string.get_location_fail);
                UIUtils.showToast(mContext, loadingMsg);
            }

            Map<String,String> data = ObjectFactory.newHashMap();
            data.put("x", ""+wgsPoint.getLongitude());
            data.put("y", ""+wgsPoint.getLatitude());

            MyLog.d("========longitude: 转换后" + wgsPoint.getLongitude() + " latitude：" + wgsPoint.getLatitude());

            data.put("name", addrStr);
            // The page gets x, y and name through the data/location action; any exception on the
            // way is only printed.
            EventProcessor.getInstance(mContext).addAction("umsapp://data/location", data, mContext);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void chooseFile()
    {
        // Any MIME type is accepted, and the pick returns to onActivityResult under
        // FLAG_CHOOSE_FILE; setUploadFile must run first for the reply to count as a file upload.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        startActivityForResult(i, FLAG_CHOOSE_FILE);
    }

    public void chooseImage()
    {
        // The dialog offers camera or gallery, and its buttons lead to mOnButtonClickListener.
        ChangeAvastarDialog dialog=new ChangeAvastarDialog();
        dialog.onCallBackListener(mOnButtonClickListener);
        showDialog(null, dialog);
    }

    private ChangeAvastarDialog.OnButtonClickListener mOnButtonClickListener =  new ChangeAvastarDialog.OnButtonClickListener() {

        @Override
        public void onTakePhoto()
        {
            // The photo is written to external storage, so capture needs that storage mounted;
            // otherwise only a log line is written and no camera opens.
            String status = Environment.getExternalStorageState();
            MyLog.d("WWW==status:" + status);
            if (status.equals(Environment.MEDIA_MOUNTED))
            {
                try
                {
                    MyLog.d("WWW==正常");
                    localTempImageFileName = "";
                    // A millisecond timestamp plus .png gives each capture its own file name, kept
                    // in the static field so onActivityResult can rebuild the path.
                    localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
                    File filePath = FILE_PIC_SCREENSHOT;
                    if (!filePath.exists())
                    {
                        filePath.mkdirs();
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Passing a file Uri as EXTRA_OUTPUT makes the camera write the full image
                    // there instead of returning a thumbnail.
                    Uri uri = Uri.fromFile(new File(filePath, localTempImageFileName));
                    intent.putExtra("orientation", 0);
                    // 更改系统默认存储路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, FLAG_TAKE_PHOTO);
                } catch (ActivityNotFoundException e)
                {
                    MyLog.d("WWW==e:" + e);
                }
            }else
            {
                MyLog.d("WWW==not status:");
            }
        }

        @Override
        public void onPickPhoto() {

            // ACTION_PICK for images; the result is handled under FLAG_CHOOSE_IMG.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, FLAG_CHOOSE_IMG);
        }
    } ;

    /**
     * Receives UploadUtil's completion messages, whose arg1 and obj are filled by UploadUtil; only
     * UPLOAD_FILE_DONE is read, and any other message just closes the wait dialog.
     */
    private HttpHandler myHandler = new HttpHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case UPLOAD_FILE_DONE:
                    String result = "";
                    int requestCode = msg.arg1;
                    // For arg1 equal to 2 or 3 the result is forced to "false", so the reply is
                    // not parsed and the branches below end in the failure toast.
                    if (requestCode == 2 || requestCode == 3)
                    {
                        Object o = msg.obj;
                        result = o.toString();
                        result = "false";
                    }

                    Map<String,String>  result2 = ObjectFactory.newHashMap();
                    // Otherwise obj is parsed as JSON and its errcode picks the branch: for
                    // {"errcode":"0","url":"u"} result becomes "0".
                    if(!"false".equals(result))
                    {
                        result2 = JSON.parseObject(msg.obj.toString(), Map.class);
                        result =MapUtil.getString(result2, "errcode");
                    }

                    // Errcode 4011 clears the push alias, stops push, opens the login view and
                    // returns at once, before dismissLoadingDialog is reached.
                    if("4011".equals(result))
                    {
                        String errMsg = MapUtil.getString(result2, "errmsg");
                        Toast.makeText(MainApp.getApp(), errMsg, Toast.LENGTH_SHORT).show();

                        JPushInterface.setAlias(MainApp.getApp(), 0, "");
                        JPushInterface.stopPush(MainApp.getApp());
                        EventProcessor.getInstance(mContext).addAction("umsapp://view/login",mContext);
                        return;
                    }else if(HTTP_OK.equals(result))
                    {
                        // On success the flags pick the page action: avatar sends data/load with
                        // the new avatar URL, file sends data/upload-file, voice sends
                        // data/upload-sound, and otherwise data/photo; an empty URL sends nothing.
                        if(uploadAvatar)
                        {
                            String newUrl = MapUtil.getString(result2, "avatar");
                            if(!"".equals(newUrl))
                            {
                                String loadingMsg = getResources().getString(R.string.submit_succeed);
                                UIUtils.showToast(mContext, loadingMsg);
                                Map<String, String> data = ObjectFactory.newHashMap();
                                data.put("avatar", newUrl);
                                EventProcessor.getInstance(mContext).addAction("umsapp://data/load", data, mContext);

                                // When the user also appears in the local contacts, a preference
                                // flag is written and saveMyInfo fetches the user's info so the
                                // stored avatar can be updated.
                                if(isInContact())
                                {
                                    MyManager.getMyPreference().write("contactChangeFlag", true);
                                    saveMyInfo();
                                }

                            }
                        }else if(uploadFile)
                        {
                            String newUrl = MapUtil.getString(result2, "url");
                            if(!"".equals(newUrl))
                            {
                                String loadingMsg = getResources().getString(R.string.submit_succeed);
                                UIUtils.showToast(mContext, loadingMsg);
                                EventProcessor.getInstance(mContext).addAction("umsapp://data/upload-file", newUrl, mContext);
                            }
                        }else if(uploadVoice)
                        {
                            String newUrl = MapUtil.getString(result2, "url");
                            if(!"".equals(newUrl))
                            {
                                String loadingMsg = getResources().getString(R.string.submit_succeed);
                                UIUtils.showToast(mContext, loadingMsg);
                                EventProcessor.getInstance(mContext).addAction("umsapp://data/upload-sound", newUrl, mContext);
                            }
                        }else
                        {
                            String newUrl = MapUtil.getString(result2, "url");
                            if(!"".equals(newUrl))
                            {
                                String loadingMsg = getResources().getString(R.string.submit_succeed);
                                UIUtils.showToast(mContext, loadingMsg);
                                EventProcessor.getInstance(mContext).addAction("umsapp://data/photo", newUrl, mContext);
                            }
                        }
                    }else
                    {
                        // Any other errcode, including a missing one, shows the failure toast.
                        String loadingMsg = getResources().getString(R.string.submit_fail);
                        UIUtils.showToast(mContext, loadingMsg);
                    }

                    dismissLoadingDialog();
                    break;
                default:
                    dismissLoadingDialog();
                    break;
            }
        }
    };

    public void toUploadFile()
    {
        // UploadUtil is a shared instance, so the handler is set again on every call to route this
        // reply to this activity's myHandler; each upload carries the current memberId.
        UploadUtil uploadUtil= UploadUtil.getInstance();
        uploadUtil.setHandler(myHandler);
        Map<String, String> param = new HashMap<String,String>();
        Map<String, String> map = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(map, "memberId");
        param.put("memberId", memberId);
        // Endpoint keys follow the flag order: api_0009 for avatars, api_0050 for files and voice,
        // api_0023 for plain photos. Voice sends voicePath and all others send picPath, which
        // onActivityResult sets before calling here.
        if(uploadAvatar)
        {
            showWaitDialog(getString(R.string.upload_avtar));
            uploadUtil.uploadFile(picPath, MapUtil.getString(UrlData.getUrlData(), "api_0009"), param);
        }else if(uploadFile)
        {
            showWaitDialog(getString(R.string.upload_file));
            uploadUtil.uploadFile(picPath, MapUtil.getString(UrlData.getUrlData(), "api_0050"), param);
        }else if(uploadVoice)
        {
            showWaitDialog(getString(R.string.upload_voice));
            uploadUtil.uploadFile(voicePath, MapUtil.getString(UrlData.getUrlData(), "api_0050"), param);
        }else
        {
            showWaitDialog(getString(R.string.upload_pic));
            uploadUtil.uploadFile(picPath, MapUtil.getString(UrlData.getUrlData(), "api_0023"), param);
        }
    }



    public void scanQRCode() {
        Intent intent = new Intent();
        // The scan result comes back under SCANNIN_GREQUEST_CODE.
        intent.setClass(mContext, CaptureActivity.class);
        // 设置任务栈标识 FLAG_ACTIVITY_CLEAR_TOP 在当前的activity的上边的其他的都结束掉
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    /**
     * Delivers the stored scan text to the page; onActivityResult posts here with a 500 ms delay,
     * and the message contents are not read.
     */
    private Handler qrHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EventProcessor.getInstance(mContext).addAction("umsapp://data/qr-scan", result, mContext);
        }
    };

    private void runRecord()
    {
        // Each tick adds one second and carries into minute at 60, so after 125 ticks minute is 2
        // and second is 5.
        final TimerTask task = new TimerTask()
        {
            public void run()
            {
                second++;
                if (second >= 60)
                {
                    second = 0;
                    minute++;
                }
            }
        };
        timer = new Timer();
        // First tick after one second, then one every second.
        timer.schedule(task, 1000, 1000);
        //开启定时器--累计录音时间
        try {
            // Every call records into a new timestamp-named AMR-NB file, so resuming after a pause
            // starts a fresh segment rather than appending.
            String name = getTime();
            //创建媒体录音-进行录音，保存为录音文件
            voicePath = Environment.getExternalStorageDirectory().getPath()
                    + "/Government/voice/" + name + SUFFIX;

            myRecAudioFile = new File(voicePath);
            mMediaRecorder01 = new MediaRecorder();
            // The setters run in the order MediaRecorder needs: source, output format, encoder,
            // output file, then prepare and start.
            mMediaRecorder01.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder01.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder01.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder01.setOutputFile(myRecAudioFile.getAbsolutePath());
            mMediaRecorder01.prepare();
            mMediaRecorder01.start();

        } catch (IOException e) {
            e.printStackTrace();
            // On failure the recorder is released, the timer stopped and the state returned to
            // RECORD_NONE, so the next startRecord begins from scratch.
            if (mMediaRecorder01 != null) {
                mMediaRecorder01.release();
                mMediaRecorder01 = null;
            }
            timer.cancel();
            recordState = RECORD_NONE;
            hadPaused = false;
        }
    }

    /**
     * 录音停止
     */
    protected void recodeStop() {
        // stop and release end the current segment; with no active recorder only the timer is
        // cancelled.
        if (mMediaRecorder01 != null) {
            // 停止
            mMediaRecorder01.stop();
            mMediaRecorder01.release();
            mMediaRecorder01 = null;
        }
        if (timer != null) timer.cancel();
    }

    /**
     * 获取输入流集合，这是主要的还是部分分段存储下来的，这里用来整合成一个完整的语音片段
     */

    public void getInputCollection(List list, boolean deleteLast ) {

        // The merged result goes into a new timestamp-named file and voicePath now points to it,
        // so playback and upload use the merged file.
        String name = getTime();
        voicePath = Environment.getExternalStorageDirectory().getPath()
                + "/Government/voice/" + name + SUFFIX;
        //创建最终的语音文件
        File mRecAudioFile = new File(voicePath);
        if (!mRecAudioFile.exists()) {
            try {
                mRecAudioFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mRecAudioFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File mFile3gp;
        FileInputStream inStream;

        // The first segment is copied whole; later segments skip their first 6 bytes, the per-file
        // header the first segment already supplies, so the output holds one header followed by
        // all audio.
        for (int i = 0; i < list.size(); i++) {
            mFile3gp = new File((String) list.get(i));
            Log.d("list的长度", list.size() + "");
            try {
                inStream = new FileInputStream(mFile3gp);
                // The buffer is sized from available() right after opening, so that one read can
                // hold the whole segment.
                byte[] buffer = new byte[inStream.available()];
                int len = buffer.length;
                //除第一个保留语音的头信息以外，其他的都将其去除
                if (i == 0) {
                    while (inStream.read(buffer) != -1) {
                        fos.write(buffer, 0, len);
                    }
                } else {
                    while (inStream.read(buffer) != -1) {
                        fos.write(buffer, 6, len - 6);
                    }
                }
                fos.flush();
                inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Segment files are deleted only after the merged file is closed.
        deleteListRecord(deleteLast);

    }

    /**
     * 为最后录音添加语音文件后，对分段的语音文件进行删除，此时list中保存的是需要删除的语音文件的地址
     */
    private  void deleteListRecord(   boolean deleteLast)
    {
        // Deletes every path in the segment list; deleteLast also deletes myRecAudioFile.
        for (int i = 0; i < list.size(); i++)
        {
            File sFile = new File(list.get(i));
            if (sFile.exists())
            {
                sFile.delete();
            }
        }
        if( deleteLast )
        {
            myRecAudioFile.delete();
        }
    }

    /**
     * 记录音频
     */
    public void startRecord()
    {
        // Marks the next upload as voice even before anything is recorded; cancelRecord and
        // removeRecord clear the mark again.
        uploadVoice = true;
        // Only RECORD_NONE starts a recording; calls while recording or paused are ignored.
        switch (recordState)
        {
            case RECORD_NONE:
                recordState = RECORDING;
                String dirString = Environment.getExternalStorageDirectory()
                        .getPath() + "/Government/voice";
                myRecAudioDir = new File(dirString);
                if (!myRecAudioDir.exists()) {
                    myRecAudioDir.mkdirs();
                }
                //所有状态参数重启--初始化
                second = 0;
                // Segment paths left from an earlier session are cleared before the first segment
                // starts.
                minute = 0;
                list.clear();
                runRecord();

                break;
        }
    }

    public void pauseRecord()
    {
        // A pause stops the current segment and queues its path; the next call resumes by starting
        // a new segment through runRecord, which also starts a new timer.
        if (recordState == RECORDING)
        {
            recordState = RECORD_PAUSE;
            //暂停录制过
            hadPaused = true;
            // 将当前文件加入list
            list.add(myRecAudioFile.getPath());
            recodeStop();
            // 关闭计时器--但是保有现有数据
            timer.cancel();
        } else if (recordState == RECORD_PAUSE)
        {
            recordState = RECORDING;
            runRecord();
        }
    }

    public void finishRecord()
    {
        // From RECORD_NONE this does nothing.
        if (recordState != RECORD_NONE)
        {
            timer.cancel();
            // Segmented recordings are merged. Finishing while paused finds the last segment
            // already in the list, while finishing while recording adds and stops the running
            // segment first; without any pause the single file at voicePath is kept as it is.
            if (hadPaused)
            {
                if (recordState == RECORD_PAUSE)
                {
                    getInputCollection(list, false);
                } else
                {
                    list.add(myRecAudioFile.getPath());
                    recodeStop();
                    getInputCollection(list, true);
                }
                hadPaused = false;
            } else {
                recodeStop();
            }
            recordState = RECORD_NONE;
        }
    }

    public void cancelRecord()
    {
        if (recordState != RECORD_NONE)
        {
            // Stops recording and clears voicePath and uploadVoice, so neither playAudio with an
            // empty path nor the next upload uses this recording.
            recodeStop();
            voicePath = "";
            recordState = RECORD_NONE;
            hadPaused = false;
            uploadVoice = false;
        }
    }

    public void removeRecord()
    {
        // The same reset as cancelRecord but in any state, so it also clears a finished recording.
        recodeStop();
        voicePath = "";
        recordState = RECORD_NONE;
        hadPaused = false;
        uploadVoice = false;
    }

    /**
     * 播放语音
     */
    public void playAudio(String filePath) {
        // An empty path plays the last recording in voicePath; if that is empty too, nothing
        // happens.
        if ("".equals(filePath)) {
            filePath = voicePath;
        }
        if (!"".equals(filePath)) {

            // One player is reused; reset brings it back to idle, so setDataSource is allowed even
            // after an earlier playback.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // prepare is synchronous and blocks until the file is ready; on completion the
                // player is reset so the next call can load a new source.
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mediaPlayer.reset();

                            }
                        });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 暂停语音
     */
    public void pausePlayAudio()
    {
        if( mediaPlayer != null )
        {
            // Toggles playback: a playing track is paused, and otherwise start is called to
            // continue.
            if( mediaPlayer.isPlaying() ) {
                mediaPlayer.pause();
            }else
            {
                mediaPlayer.start();
            }
        }
    }

    /**
     * 停止播放语音
     */
    public void stopPlayAudio() {
        if (mediaPlayer != null) {
            // reset stops playback but keeps the player for reuse rather than releasing it.
            mediaPlayer.reset();
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Serves the WebView file chooser: the chosen Uri, or null on cancel, goes to
        // mUploadMessage, which is then cleared so the next chooser request can set a new
        // callback.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }else if(requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK)
        {
            //图库
            if(intent != null)
            {
                Uri uri = intent.getData();
                // A Uri with an authority is resolved through the media store DATA column; one
                // without an authority is treated as a file Uri and its path goes straight to
                // cropping.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    // 查询选择图片
                    Cursor cursor = mContext.getContentResolver().query(
                            uri,
                            new String[] { MediaStore.Images.Media.DATA },
                            null,
                            null,
                            null);
                    // 返回 没找到选择图片
                    if (null == cursor)
                    {
                        String loadingMsg = getResources().getString(R.string.not_found_pic);
                        UIUtils.showToast(mContext, loadingMsg);
                        return;
                    }
                    // 光标移动至开头 获取图片路径
                    int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // An empty cursor or a missing DATA column also counts as not found, and the
                    // cursor is closed on every way out.
                    if (!cursor.moveToFirst() || dataIndex < 0)
                    {
                        cursor.close();
                        String loadingMsg = getResources().getString(R.string.not_found_pic);
                        UIUtils.showToast(mContext, loadingMsg);
                        return;
                    }
                    String pathImage = cursor.getString(dataIndex);
                    cursor.close();
                    // Avatars are cropped first and uploaded from FLAG_MODIFY_FINISH; other images
                    // are decoded and re-saved as a new PNG under FILE_PIC_SCREENSHOT, so the
                    // gallery original is never overwritten, and then uploaded.
                    if(uploadAvatar)
                    {
                        Intent intent2 = new Intent(mContext, CropImageActivity.class);
                        intent2.putExtra("path", pathImage);
                        startActivityForResult(intent2, FLAG_MODIFY_FINISH);
                    }else {
                        picPath = pathImage;
                        Bitmap bm = ImageUtils.decodeFile(picPath);
                        try {
                            FILE_PIC_SCREENSHOT.mkdirs();
                            String tempPath = new File(FILE_PIC_SCREENSHOT, String.valueOf((new Date()).getTime()) + ".png").getAbsolutePath();
                            ImageUtils.saveMyBitmap(tempPath, bm);
                            // If saving fails, picPath keeps the gallery path and that file is
                            // uploaded instead.
                            picPath = tempPath;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        toUploadFile();
                    }
                }else
                {
                    Intent intent2 = new Intent(mContext, CropImageActivity.class);
                    intent2.putExtra("path",   uri.getPath());
                    startActivityForResult(intent2, FLAG_MODIFY_FINISH);
                }
            }
        }else if(requestCode == FLAG_TAKE_PHOTO && resultCode == RESULT_OK)
        {
            //照相机
            File out = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
            // The photo's stored rotation is read so the non-avatar path can decode it upright
            // before overwriting the same file.
            int readPictureDegree = ImageUtils.readPictureDegree(out.getAbsolutePath());
            if(uploadAvatar)
            {
                Intent intent2 = new Intent(mContext, CropImageActivity.class);
                intent2.putExtra("path", out.getAbsolutePath());
                startActivityForResult(intent2, FLAG_MODIFY_FINISH);
            }else
            {
                picPath = out.getAbsolutePath();
                Bitmap bm = ImageUtils.decodeFile(picPath, readPictureDegree);
                try {
                    ImageUtils.saveMyBitmap(picPath, bm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                toUploadFile();
            }
        }else if(requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK)
        {
            if(intent != null)
            {
                // CropImageActivity returns the cropped file's path, which is decoded, saved again
                // in place and uploaded.
                picPath = intent.getStringExtra("path");
                Bitmap bm = ImageUtils.decodeFile(picPath);
                try {
                    ImageUtils.saveMyBitmap(picPath, bm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                toUploadFile();
            }
        }else if(requestCode == SCANNIN_GREQUEST_CODE)
        {
            MyLog.d("WWW==resultCode:" + resultCode);
            if(resultCode == RESULT_OK)
            {
                // An OK result stores the scan text in result; delivery to the page happens
                // through qrHandler half a second later.
                Bundle bundle = intent.getExtras();
                //显示扫描到的内容
                result = bundle.getString("result");
                qrHandler.sendEmptyMessageDelayed(0, 500);
            }
        }else if(requestCode == FLAG_CHOOSE_FILE && resultCode == RESULT_OK)
        {
            Uri uri = intent.getData();
            // A Uri that resolves to a null or empty path turns file upload mode off and shows a
            // toast instead of uploading.
            picPath = GetPathFromUri4kitkat.getPath(mContext, uri);
            if("".equals(picPath) || picPath == null)
            {
                uploadFile = false;
                String loadingMsg = getString(R.string.cannot_upload_file);
                UIUtils.showToast(MainApp.getApp(), loadingMsg);
                return;
            }

            toUploadFile();
        }else if(requestCode == VIDEO_PLAY_CODE && intent != null)
        {
            // Forwards id, position, duration and state from the player to the page as
            // data/close-video; resultCode is not checked, so any returned intent is reported.
            Map<String,String> playBackMap = ObjectFactory.newHashMap();
            playBackMap.put("id", intent.getStringExtra("id"));
            playBackMap.put("position", intent.getStringExtra("position"));
            playBackMap.put("duration", intent.getStringExtra("duration"));
            playBackMap.put("state", intent.getStringExtra("state"));
            MyLog.d("=========playBackMap============" + playBackMap);
            EventProcessor.getInstance(mContext).addAction(
                    "umsapp://data/close-video", playBackMap, mContext);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        //注册事件总线
        EventBus.getDefault().register(mContext);
        // Registering here and unregistering in onPause limits onEvent to the time the activity is
        // resumed.
        super.onResume();
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(mContext);
        super.onPause();
    }

    public FragmentHelper getFragmentHelper()
    {
        // Can be null when nothing has created the helper yet.
        return this.mFragmentHelper;
    }

    public void setUploadAvatar()
    {
        // Must be called before chooseImage, so the picked or taken photo goes through cropping
        // and the avatar endpoint.
        this.uploadAvatar = true;
    }

    public void setUploadFile()
    {
        // Must be called before chooseFile, so the reply is reported as data/upload-file.
        this.uploadFile = true;
    }

    private boolean isInContact()
    {
        // True when the contacts database returns a non-empty row for the current memberId.
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(userInfo, "memberId");

        Map<String, String> dataList = ContactsDB.getInstance(mContext).selectContactBymemberId(memberId);

        return !dataList.isEmpty();
    }


    /**
     * Ties the shared loading dialog to the request lifecycle for subclasses' HTTP tasks: shown on
     * request, hidden on response, message or exception.
     */
    public class MyBaseHttpHandler extends BaseHttpHandler
    {
        @Override
        protected void onMessageHandle(Message msg)
        {
            showLoadingHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
            showLoadingHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);

            // The exception payload is read as a map; an empty resultMsg falls back to the generic
            // HTTP error string.
            Map<String, String> map = (Map<String, String>)msg.obj;
            String resultMsg = MapUtil.getString(map, "resultMsg");
            resultMsg = Utils.isEmpty(resultMsg) ? getString(R.string.http_exception) : resultMsg;
            UIUtils.showToast(MainApp.getApp(), resultMsg);
        }

        @Override
        public void onHttpRequest()
        {
            showLoadingHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }

        @Override
        public void onHttpResponse(BaseUserTask task) {
            showLoadingHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
        }
    }

    /**
     * Handles the api_0016 reply that saveMyInfo requests: with errcode 0 and a non-empty avatar,
     * the contact row for the returned memberId gets the new avatar.
     */
    private BaseHttpHandler myInfoHandle = new BaseHttpHandler()
    {
        @Override
        protected void onMessageHandle(Message msg) {
           Map<String, String> result = (Map<String, String>)msg.obj;
            String resultCode = MapUtil.getString(result, "errcode");
            if (!HTTP_OK.equals(resultCode)) {
                return;
            }

            String myAvatar = MapUtil.getString(result, "avatar");
            if (!"".equals(myAvatar)) {
                String memberId = MapUtil.getString(result, "memberId");
                ContactsDB.getInstance(mContext).updateUserAvatar(myAvatar, memberId);
            }
        }
    };

    private void saveMyInfo()
    {
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(userInfo, "memberId");

        Map<String, String> paramData = new HashMap<String, String>();
        paramData.put("memberId", memberId);

        // Runs through the shared HttpController, so the reply arrives later in myInfoHandle.
        String url = (String)UrlData.getUrlData().get("api_0016");
        HttpAsyncTask ht = TaskFactory.createTask(myInfoHandle, url, paramData);
        HttpController.getInstance().execute(ht);
    }

    private String getTime() {
        // Timestamp down to milliseconds used as a file name, so names differ between calls at
        // least a millisecond apart; the pattern includes non-ASCII characters.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH：mm：ssSSS");
        java.util.Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    protected void setBackColor(Context context,View view, TextView view2)

    {
        // Delegates the title background color to TitleNavigationColorUtil for view.
        TitleNavigationColorUtil.setTitleBackColor(context, view);
    }

    public void startVideoPlayActivity(Map<String,String> map)
    {
        // The result returns to onActivityResult under VIDEO_PLAY_CODE.
        IntentUtil.startActivityForResult(this, VideoPlayerActivity.class, map, VIDEO_PLAY_CODE);
    }

    /** Listens for one shake and sends it to the page as data/shake. */
    public void menuShake()
    {
        // The listener is created once and reused; it stops itself on a shake, so each call
        // reports at most one shake, and calling again re-arms it.
        if (mShakeListener == null)
        {
            mShakeListener = new ShakeListener(this);
            mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener()
            {
                @Override
                public void onShake()
                {
                    mShakeListener.stop();
                    // The shake reaches the page through DataShakeSend with the ShakeDataSend tag
                    // and no payload.
                    new DataShakeSend(Tag.ShakeDataSend, null, mContext).render();
                }
            });
        }
        mShakeListener.start();
    }
}
