/*
 * Plays a video from a URL passed in the launching intent on a surface view, with a control pad
 * that shows or hides on tap and has a 0–1000 seek bar. Once the surface exists, surfaceCreated
 * hands the URL, the holder and two handlers to the player obtained in onStart. The player then
 * posts codes to playerHandler to start playback, resize the view or finish. timeUpdateHandler
 * ticks once a second, copying position and duration into fields and widgets. On back, the back
 * button or completion, the id, position and duration in whole seconds and the play state are
 * returned with result code 21.
 */
package com.android.app.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.app.manager.media.IPlayer;
import com.android.app.manager.media.MediaUtils;
import com.android.app.manager.media.SystemPlayer;
import com.android.app.ui.view.MediaSurfaceView;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Map;

/**
 * 播放信号播放
 */
public class VideoPlayerActivity extends MyBaseActivity implements SurfaceHolder.Callback, View.OnTouchListener {

    private Dialog playListDialog;

    private GestureDetector gestrueDetector;

    /**
     * Range of the seek bar, so progress is in thousandths of the duration; onProgressChanged and
     * onStopTrackingTouch divide by a literal 1000f, so changing this constant means changing
     * those too.
     */
    private static final int MAX_LENGTH = 1000;

    // 显示控制面板的时长
    private static final long VIEW_TIMEOUT = 5000;

    /**
     * Message code on mHandler that runs hideControlPad after VIEW_TIMEOUT.
     */
    public static final int FADE_OUT = 1;

    private MediaSurfaceView surface;

    private SurfaceHolder surfaceHolder;

    private RelativeLayout playerBaseLayout;

    private ImageView mPlayButton;

    private SeekBar mProgress;

    private TextView mCurrentTime;

    private DisplayMetrics dm;

    private TextView mTotalTime;

    private RelativeLayout controlPad;

    private IPlayer mPlayer;

    /**
     * Last seek bar value in the 0–1000 scale, set by each playback tick or a completed drag; -1
     * until the first of these.
     */
    private float currentProgress = -1;

    private boolean isControlPadShow = false;

    /**
     * While true, hideControlPad reschedules the fade instead of hiding, which keeps the pad up
     * during a seek drag.
     */
    private boolean isControlPadAlive = false;

    private Context context;

    /**
     * Set to "1" by doPlay and to "0" or "2" by onComplete, and returned to the caller as "state".
     */
    private String playState;// 0未播放1播放中2播放完成

    private String videoId;

    private String playUrl;

    /**
     * Playback position in milliseconds: the resume offset from initData, then the value each tick
     * reads from the player, and 0 after completion.
     */
    private int currentPlayPostion = -1;

    /**
     * Remaining time in milliseconds, duration minus position, shown in mTotalTime.
     */
    private long totalTime = 0;

    private long duration = 0;

    private boolean isSeekFlag = false;

    /**
     * Reset to true on start, restart and pause, then cleared by the first resize message when a
     * resume offset exists.
     */
    private boolean isSeekableOnStart = true;

    /**
     * "0" enables and "1" disables the seek bar; "2" keeps the bar enabled but lets
     * onStopTrackingTouch reject forward drags.
     */
    private String progressMode;
   
	@Override
	public void initView(View playerView, Bundle savedInstanceState) {
	    // The display metrics here are reused by setupVideoSize to fit the video to the screen.
	    dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
            
        // Keeps the screen awake and hides the status bar for the whole time the activity is
        // shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Touches on the base layout go through this detector, so a double tap re-runs the video
        // fit while single clicks still toggle the pad.
        gestrueDetector = new GestureDetector(new DoubleTapGesture());
        context = this;
        
        playerBaseLayout = (RelativeLayout) findViewById(R.id.player_base_layout);
        playerBaseLayout.setOnTouchListener(this);
        playerBaseLayout.setFocusable(true);
        playerBaseLayout.setLongClickable(true);
        playerBaseLayout.setClickable(true);
        playerBaseLayout.setOnClickListener(onClickListener);
        
        controlPad = (RelativeLayout) findViewById(R.id.player_control_pad);
        controlPad.setOnClickListener(onClickListener);
        
        mPlayButton = (ImageView) controlPad.findViewById(R.id.playPro);
        mProgress = (SeekBar) controlPad.findViewById(R.id.media_progress);
        mCurrentTime = (TextView) controlPad.findViewById(R.id.time_current);
        mTotalTime = (TextView) controlPad.findViewById(R.id.total_time);
        
        mPlayButton.setOnClickListener(onClickListener);
        mProgress.setMax(MAX_LENGTH);
        if (mProgress instanceof SeekBar) {
            SeekBar seeker = (SeekBar) mProgress;
            seeker.setOnSeekBarChangeListener(mSeekListener);
        }
        
        surface = (MediaSurfaceView) findViewById(R.id.player_view);
        surface.setZOrderOnTop(false);
        surfaceHolder = surface.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.setFixedSize(dm.heightPixels, dm.widthPixels);
        // Registering the callback makes surfaceCreated, not this method, the point where the
        // player is set up.
        surfaceHolder.addCallback(this);
        
        // Shown until surfaceCreated hides it; playerHandler may show it again after a resize.
        playerBaseLayout.setVisibility(View.VISIBLE);
        playState = "0";
        
        findViewById(R.id.back_layout).setOnClickListener(onClickListener);
	}
	
	
	@Override
	public int getRootViewId() {
		return R.layout.p_player;
	}
    
    @Override
	public void initData(Bundle savedInstanceState) {
	    // Reads mProgress, so initView must already have run; a missing progressBar entry gives no
	    // mode and leaves the bar as the layout set it.
	    Map<String, String> map = (Map<String, String>)IntentUtil.getData(getIntent());
    	MyLog.d("========currentPlayPostion========="+map);
    	String progressBar = MapUtil.getString(map, "progressBar");
    	videoId = MapUtil.getString(map, "id");
    	playUrl = MapUtil.getString(map, "url");
    	Map<String,String> progressMap  = JSONObject.parseObject(progressBar, Map.class);
    	// The offset arrives in seconds and is kept in milliseconds, so an offsetSecond of 12
    	// becomes 12000.
    	currentPlayPostion = MapUtil.getInt(progressMap, "offsetSecond") * 1000;
    	progressMode = MapUtil.getString(progressMap, "mode");
    	if ("0".equals(progressMode)) {
    		mProgress.setEnabled(true);
    	} else if ("1".equals(progressMode)) {
    		mProgress.setEnabled(false);
    	}
    }
    
    
	
	@Override
	protected void onRestart() {
	    isSeekableOnStart = true;
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
	    isSeekableOnStart = true;
		// surfaceCreated calls into mPlayer, so it relies on this assignment having been made
		// first.
		mPlayer = SystemPlayer.getPlayerInstance();
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	    
	@Override
	protected void onPause() {
	    // Pausing in the background keeps the position, and the flag reset makes the next resize
	    // message treat the resume offset as fresh.
	    if (mPlayer != null) {
	    	mPlayer.pause();
	    }
	    isSeekableOnStart = true;
	    super.onPause();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	}
	
	@Override
	protected void onDestroy() {
	    // The tick handler reposts itself, so the pending tick is removed before the player is
	    // released or it would keep reading a released player.
	    timeUpdateHandler.removeMessages(1010);
	    if (mPlayer != null) {
	    	mPlayer.release();
	    }
	    super.onDestroy();
	}
	
    
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
    
	/**
	 * Starts the player on the new surface and hides the base layout; the size fit here does
	 * nothing until the player reports a video height.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
    	surface.setZOrderOnTop(false);
    	this.surfaceHolder = holder;
        initPlayer(playUrl);
        if(mPlayer != null){
        	mPlayer.setHolder(holder);
        }
        playerBaseLayout.setVisibility(View.GONE);
        setupVideoSize();
    }

	public void surfaceDestroyed(SurfaceHolder holder) {
    }
    
    
    /**
     * Passes both handlers to the player, which is how playback events reach playerHandler and
     * timeUpdateHandler.
     */
    private void initPlayer(String filename) {
    	MyLog.d("=========initPlayer============"+filename);
        mPlayer.initPlayer(Uri.parse(filename), surfaceHolder, playerHandler, timeUpdateHandler, context);
    }
    
    @Override
    public void onBackPressed() {
        // Position and duration are sent in whole seconds, so a position of 45500 ms is returned
        // as "45".
        Intent backData = new Intent();
        backData.putExtra("id", videoId);
        backData.putExtra("position", String.valueOf(currentPlayPostion / 1000));
        backData.putExtra("duration", String.valueOf(duration / 1000));
        backData.putExtra("state", playState);
        this.setResult(21, backData);
        this.finish();
    }
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Clicks on any view except the base layout mark the pad as busy; the flag is cleared
            // again at the end of every click.
            if (view.getId() != R.id.player_base_layout) {
                isControlPadAlive = true;
            }
            switch (view.getId()) {
            case R.id.playPro:
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    mPlayButton.setBackgroundResource(R.drawable.btn_player_pause);
                } else {
                    // Resumes from the last position read by the tick handler, or from the resume
                    // offset if no tick has run yet.
                    mPlayer.start(currentPlayPostion);
                    mPlayButton.setBackgroundResource(R.drawable.btn_player_play);
                }
                break;
            case R.id.player_base_layout:
            	MyLog.d(">>>>>>>>>>> player_base_layout isControlPadShow = "+isControlPadShow);
                // A tap on the video area toggles the pad, with isControlPadShow tracking its
                // visibility.
                if (!isControlPadShow) {
                    showControlPad();
                } else {
                    hideControlPad();
                }
                
                break;
            case R.id.back_layout:
            	// Builds the same result as onBackPressed, then falls through to default, which
            	// only breaks.
            	Intent backData = new Intent();
                backData.putExtra("id", videoId);
                backData.putExtra("position", String.valueOf(currentPlayPostion / 1000));
                backData.putExtra("duration", String.valueOf(duration / 1000));
                backData.putExtra("state", playState);
                setResult(21, backData);
                finish();
            default:
                break;
            }
            isControlPadAlive = false;
        }
    };
    
    
    /**
     * Each call restarts the 5-second fade timer, so the pad hides five seconds after the last
     * interaction.
     */
    private void showControlPad() {
        if (controlPad.getVisibility() != View.VISIBLE) {
            isControlPadAlive = false;
            isControlPadShow = true;
            controlPad.setVisibility(View.VISIBLE);
        }
        mHandler.removeMessages(FADE_OUT);
        Message msg = mHandler.obtainMessage(FADE_OUT);
        mHandler.sendMessageDelayed(msg, VIEW_TIMEOUT);
    }
    
    
    private void hideControlPad() {
        // While the play list dialog is open the pad stays visible and no new fade is scheduled.
        if (playListDialog != null && playListDialog.isShowing()) {
            return;
        }
        // If the pad is busy, the fade is pushed back another VIEW_TIMEOUT instead of hiding it.
        if (isControlPadShow && !isControlPadAlive) {
            controlPad.setVisibility(View.INVISIBLE);
            isControlPadShow = false;
        } else {
            mHandler.removeMessages(FADE_OUT);
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.sendMessageDelayed(msg, VIEW_TIMEOUT);
        }
    }
    
    
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FADE_OUT:
                hideControlPad();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * When a dialog using this listener closes, the pad is shown again and its fade timer
     * restarts.
     */
    DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            showControlPad();
        }
    };
    
	private void setupVideoSize() {
		int videoWidth = mPlayer.getVideoWidth();
		int videoHeigth = mPlayer.getVideoHeigth();
		// A zero height means the player has no video size yet; the fit is skipped and tried again
		// on code 1009 or a double tap.
		if (videoHeigth > 0 && dm.heightPixels > 0) {
			int surfaceViewWidth = 0;
			int surfaceViewHeight = 0;
			// The video is fitted to the screen while keeping its aspect ratio. If the video is
			// wider than the screen, it fills the width; otherwise it fills the height. For
			// example, a 640x480 video on a 1920x1080 screen gives 1.33 < 1.78, so the height is
			// 1080 and the width is 1080 * 640 / 480 = 1440.
			if ((float) videoWidth / (float) videoHeigth > (float) dm.widthPixels / (float) dm.heightPixels) {
				surfaceViewWidth = dm.widthPixels;
				surfaceViewHeight = (surfaceViewWidth * videoHeigth) / videoWidth;
			} else
			{
				surfaceViewHeight = dm.heightPixels;
				surfaceViewWidth = (surfaceViewHeight * videoWidth) / videoHeigth;
			}
			setVideoSize(surface, surfaceViewWidth, surfaceViewHeight);
		}
	}
	
	
	/**
	 * Sets both the layout size and the surface size, so the view and the surface it draws into
	 * keep the same dimensions.
	 */
	private void setVideoSize(MediaSurfaceView sf, int width, int height) {
		android.view.ViewGroup.LayoutParams p = sf.getLayoutParams();
		p.width = width;
		p.height = height;
		sf.setLayoutParams(p);
		sf.setSurfaceSize(width, height);
	}
	
	
	/**
	 * Receives player event codes: 1002 starts playback, 1007 finishes, and 1009 refits the video
	 * and may show the base layout.
	 */
	Handler playerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyLog.d("=========playerHandler=========="+msg.what);
            switch (msg.what) {
            case 1002:
            	doPlay(); 
                
                break;
            case 1007:
            	onComplete();
                break;
            case 1009:
            	setupVideoSize();
                // When there is a resume offset, the first 1009 after a start only clears the
                // flag; later ones, or any without an offset, show the base layout.
                if (isSeekableOnStart && currentPlayPostion > 0)
                {
                    isSeekableOnStart = false;
                } else {
                    if (playerBaseLayout != null) {
                        playerBaseLayout.setVisibility(View.VISIBLE);
                    }
                }
                isSeekFlag = false;
                break;
            case 1006:
            	((Integer) msg.obj).intValue();
            	break;
            }
            
        };
    };
    
    private Handler timeUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1010) {
                // Widgets update only when the player reports status 2 and a positive duration;
                // otherwise the tick just reschedules.
                if (null != mPlayer && mPlayer.getCurrentStatus() == 2
                        && mPlayer.duration() > 0) {
                
                    currentPlayPostion = mPlayer.getCurrentPosition();
                    MyLog.d("========currentPlayPostion========="+currentPlayPostion);
                    duration = mPlayer.duration();
                    totalTime = duration - currentPlayPostion;
                    
                    int progress = 0;
                    if (duration > 0) {
                        // The cast to long prevents overflow, since an int position times 1000
                        // passes the int limit after about 35.8 minutes; position 30000 of
                        // duration 120000 gives 250.
                        progress = (int) ((long) currentPlayPostion * MAX_LENGTH / duration);
                    } else
                    {
                        progress = 0;
                    }
                    mCurrentTime.setText(MediaUtils.stringForTime(currentPlayPostion));
                    mTotalTime.setText(MediaUtils.stringForTime(totalTime));
                    mProgress.setProgress(progress);
                    currentProgress = progress;
                }
                // This handler reposts itself every second. onComplete and onDestroy remove the
                // pending tick.
                timeUpdateHandler.sendEmptyMessageDelayed(1010, 1000);
            }
        };
    };
    
    /**
     * A status of 0 shows an error toast; any other status starts from currentPlayPostion, calling
     * prepare first when the status is 6.
     */
    private void doPlay() {
    	if (mPlayer.getCurrentStatus() != 0) {
            if (mPlayer.getCurrentStatus() == 6) {
                mPlayer.prepare();
                mPlayer.start(currentPlayPostion);
            } else if (mPlayer.getCurrentStatus() == 3 ||
                    mPlayer.getCurrentStatus() == 5) {
                mPlayer.start(currentPlayPostion);
            } else{
               mPlayer.start(currentPlayPostion);
            }
            playState = "1";
    	} else {
            Toast.makeText(this, R.string.player_error, 5000).show();
        }
    }
    
    private void onComplete() {
        if (playListDialog != null && playListDialog.isShowing()) {
            playListDialog.dismiss();
        }
        
        mPlayButton.setBackgroundResource(R.drawable.btn_player_pause);
        mCurrentTime.setText(MediaUtils.stringForTime(0));
        mProgress.setProgress(0);
        // The position is cleared before the result is built, so a finished video always reports
        // position "0".
        currentPlayPostion = 0;
        if (timeUpdateHandler != null) {
            timeUpdateHandler.removeMessages(1010);
        }
        // Duration is set only by a tick, so it stays 0 if no tick ever saw the player in status
        // 2, and the state is reported as not played.
        if (duration == 0) {
            playState = "0";
        } else {
            playState = "2";
        }
        
        playerBaseLayout.setVisibility(View.GONE);
        
        Intent backData = new Intent();
        backData.putExtra("id", videoId);
        backData.putExtra("position", String.valueOf(currentPlayPostion / 1000));
        backData.putExtra("duration", String.valueOf(duration / 1000));
        backData.putExtra("state", playState);
        this.setResult(21, backData);
        this.finish();
    }
    
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            isControlPadAlive = true;
            isSeekFlag = true;
        }
        
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (fromuser) {
                // Previews the drag without seeking: progress 250 of a 120000 ms duration shows
                // 30000 elapsed and 90000 remaining.
                float percent = progress / 1000f;
                long position = (long) (duration * percent);
                mCurrentTime.setText(MediaUtils.stringForTime(position));
                mTotalTime.setText(MediaUtils.stringForTime(duration - position));
            }
        }
        
        public void onStopTrackingTouch(SeekBar bar) {
        	
            // In mode "2", a drag past the last tick's progress snaps the bar back and leaves
            // currentProgress as it was, so the seek below goes to the current position.
            if ("2".equals(progressMode) && currentProgress < bar.getProgress()) {
    
                int progress = 0;
                if (duration > 0) {
                    progress = (int) ((long) currentPlayPostion * MAX_LENGTH / duration);
                } else {
                    progress = 0;
                }
                mProgress.setProgress(progress);
            } else {
                currentProgress = bar.getProgress();
            }
            
            // The seek uses the player's own duration; any position at or past it is clamped to
            // the duration.
            float percent = currentProgress / 1000f;
            long position = (long) (mPlayer.duration() * percent);
            if (position >= mPlayer.duration()) {
                mPlayer.seekTo((int) mPlayer.duration());
            } else {
                mPlayer.seekTo((int) position);
            }
            isControlPadAlive = false;
            showControlPad();
        }
    };
    
    private class DoubleTapGesture extends GestureDetector.SimpleOnGestureListener {
        
        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return super.onDoubleTapEvent(event);
        }
        
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            MyLog.d("MyGesture  onDoubleTap");
            // A double tap re-applies the aspect-ratio fit from setupVideoSize.
            setupVideoSize();
            return super.onDoubleTap(e);
        }
        
    }
    
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's result, which tells the framework whether this listener consumed
        // the event.
        return gestrueDetector.onTouchEvent(event);
    }
    
    
    private void playChooseVideo(MediaStore.Video video) {
    	
    }
}
