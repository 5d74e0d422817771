/*
 * A video panel that plays a live or recorded RTSP stream through a Hikvision player onto a
 * TextureView, with stop, resume, capture, sound and full-screen buttons. Live play goes through
 * setDataArr with play set to true; recorded play goes through backPlayRtsp, which adds a start
 * and end time. Both reach playVideo, which picks startRealPlay or startPlayBack by isBackPlay.
 * Those methods start the player on a worker thread. Player status reports are posted as message
 * 152 to MyHandler, and onPlayerState then updates mPlayerStatus and the views. mPlayerStatus
 * decides whether clicks act and whether a play resumes when the surface returns.
 */
package com.dorrobex.HKVideoModel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.R;
import com.dorrobex.other.CalendarUtil;
import com.dorrobex.other.MyUtils;
import com.dorrobex.other.PlayerStatus;
import com.dorrobex.other.ToastUtils;
import com.dorrobex.widget.LoadingView;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;

import hik.common.isms.hpsclient.AbsTime;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Calendar;

public class HKVideoLayout extends RelativeLayout implements View.OnClickListener ,
        HikVideoPlayerCallback, TextureView.SurfaceTextureListener {
    private Context mContext;

    //播放器枚举类
    private PlayerStatus mPlayerStatus = PlayerStatus.IDLE;
    private View view;

    //声音是否打开
    private boolean mSoundOpen = false;//声音

    protected TextureView textureView;
    /**
     * 播放Uri
     */
    private String previewUri;
    /**
     * 播放器
     */
    private HikVideoPlayer mPlayer;
    /**
     * 播放load
     */
    protected LoadingView progressBar;
    /**
     * 错误提示信息
     */
    protected TextView playHintText;

    protected ImageView mRefresh;

    protected ImageView captureButton;
    protected ImageView soundButton;
    protected ImageView btn_full;
    protected ImageView btn_playIng;
    protected ImageView btn_pausing;
    /**
     * Set by the embedding module. It receives full-screen requests and captured images.
     */
    private callBack callBack;


    //回放的相关字段
    private boolean isBackPlay =false;//是否回放
    /**
     * Both times are epoch milliseconds, converted to AbsTime in startPlayBack.
     */
    private long startLongTime;//起始时间
    private long endTime;//截止时间


    public HKVideoLayout(Context context) {
        super(context);
        mContext = context;
        mPlayer = HikVideoPlayerFactory.provideHikVideoPlayer();
        initViews();
    }

    public HKVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPlayer = HikVideoPlayerFactory.provideHikVideoPlayer();
        initViews();
    }

    public HKVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mPlayer = HikVideoPlayerFactory.provideHikVideoPlayer();
        initViews();
    }

    /**
     * Clears replay mode and stores the address. With play false nothing starts, and the current
     * status is kept. With play true the status is reset to IDLE, so playVideo does not skip the
     * start because of an earlier SUCCESS.
     */
    public void setDataArr(String rtsp, boolean play) {
        isBackPlay =false;
        previewUri = rtsp;
        if (play){
            mPlayerStatus = PlayerStatus.IDLE;
            playVideo();
        }
    }

    /**
     * Turns on replay mode and resets the status to IDLE, so playVideo always starts a new
     * playback over any current one.
     */
    public void backPlayRtsp(String rtsp,long startLongTime,long endTime){
        isBackPlay = true;
        previewUri =rtsp;
        this.startLongTime = startLongTime;
        this.endTime = endTime;
        mPlayerStatus = PlayerStatus.IDLE;
        playVideo();

    }

    public void setCallBack(HKVideoLayout.callBack callBack) {
        this.callBack = callBack;

    }

    /**
     * Built in initViews with the no-argument Handler constructor, so it runs on the looper of the
     * thread that constructs this layout.
     */
    private MyHandler mHandler;

    /**
     * 初始化视图
     */
    private void initViews() {
        mHandler = new MyHandler(this);
        // Inflating with this as the root attaches the layout's children to this view and returns
        // this view itself.
        view = LayoutInflater.from(mContext).inflate(R.layout.activity_hkvideo1,this);
        textureView = view.findViewById(R.id.texture_view);
        progressBar = view.findViewById(R.id.progress_bar);
        playHintText = view.findViewById(R.id.result_hint_text);
        captureButton = view.findViewById(R.id.btn_cut);
        mRefresh = view.findViewById(R.id.btn_refush);
        TextView fenbianlv = view.findViewById(R.id.fenbianlv);
        fenbianlv.setVisibility(INVISIBLE);
        btn_full = view.findViewById(R.id.btn_full);
        btn_playIng = view.findViewById(R.id.btn_playing);
        btn_pausing = view.findViewById(R.id.btn_pausing);
        soundButton = view.findViewById(R.id.btn_voice);

        soundButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        btn_playIng.setOnClickListener(this);
        btn_pausing.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
        textureView.setSurfaceTextureListener(this);
        btn_full.setOnClickListener(this);

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Restarts play only after onSurfaceTextureDestroyed marked a running play as STOPPING. It
        // uses isBackPlay to choose live play or replay, and the replay times are still stored.
        if (mPlayerStatus == PlayerStatus.STOPPING) {
            if (isBackPlay){
                startPlayBack(textureView.getSurfaceTexture());
            }else {
                startRealPlay(textureView.getSurfaceTexture());
            }
            Log.d("byl", "onSurfaceTextureAvailable: startRealPlay");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Only a successful play is stopped here. STOPPING marks it for restart when a surface
        // becomes available again; that surface is a new one, so TextureView releases this one.
        if (mPlayerStatus == PlayerStatus.SUCCESS) {
            mPlayerStatus = PlayerStatus.STOPPING;
            mPlayer.stopPlay();
            textureView.setKeepScreenOn(false);
            Log.d("byl", "onSurfaceTextureDestroyed: stopPlay");
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    @Override
    public void onClick(View v) {
        // playVideo shows btn_playing while a play is requested, so tapping it works as stop. The
        // player is stopped only when it reports SUCCESS, and the status then goes to IDLE so the
        // next playVideo starts again.
        if (v.getId() == R.id.btn_playing) {
            btn_playIng.setVisibility(GONE);
            btn_pausing.setVisibility(VISIBLE);
                if (mPlayerStatus==PlayerStatus.SUCCESS){
                    mPlayerStatus = PlayerStatus.IDLE;
                    progressBar.setVisibility(View.GONE);
                    playHintText.setVisibility(VISIBLE);
                    playHintText.setText("");
                    mPlayer.stopPlay();
                    textureView.setKeepScreenOn(false);
                }
        } else if (v.getId() == R.id.btn_pausing) {
            // Resumes the stored address in the current mode, through the same checks as any other
            // start.
            playVideo();
        } else if (v.getId() == R.id.btn_cut) {//抓图
            executeCaptureEvent();
        } else if (v.getId() == R.id.btn_voice) {//开启/关闭声音
            executeSoundEvent();
        } else if (v.getId() == R.id.btn_refush) {//刷新
        } else if (v.getId() == R.id.fenbianlv) {

            playVideo();
        }else if (v.getId() == R.id.btn_full) {
            // The current orientation picks the direction. In portrait the module makes the view
            // full size and the activity is asked for landscape; otherwise it goes back to its box
            // in portrait. The cast requires the view's context to be an Activity.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){//竖屏
                callBack.btnFull();
                btn_full.setSelected(true);
                ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//切换横屏
            }else {
                callBack.btnLessFull();
                btn_full.setSelected(false);
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换竖屏
            }
        }

    }

    /**
     * 捕获图片
     */
    private void executeCaptureEvent() {
        // Capture needs a frame, so it is allowed only once the player has reported SUCCESS.
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showNormalToast(mContext, "没有视频在播放");
            return;
        }

        String capturePath = MyUtils.getCaptureImagePath(mContext);

        // The player writes the picture to capturePath. The file is then checked and sent as
        // Base64 text to the callback. A false return produces no message.
        if (mPlayer.capturePicture(capturePath)) {
            File file = new File(capturePath);
            if (!file.exists()){
                ToastUtils.showNormalToast(mContext, "图片文件不存在");
                return;
            }
            String str = MyUtils.fileToBase64(file);
            callBack.catImageStr(str);
        }
    }



    /**
     * Player callbacks arrive off the UI thread. The status goes in obj and the error code in arg1
     * of message 152, to be handled on the handler's thread.
     */
    @Override
    public void onPlayerStatus(Status status, int errorCode) {
        // Also called by the worker threads when a start call returns false. Every report
        // therefore reaches onPlayerState through the handler, not on the calling thread.
        Message message = new Message();
        message.what = 152;
        message.obj = status;
        message.arg1 = errorCode;
        mHandler.sendMessage(message);
    }

    class MyHandler extends Handler {
        WeakReference<HKVideoLayout> layoutRef;

        public MyHandler(HKVideoLayout hkVideoLayout) {
            layoutRef = new WeakReference<HKVideoLayout>(hkVideoLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference avoids keeping a detached layout alive just because messages are
            // still queued.
            HKVideoLayout layout = layoutRef.get();
            if (msg.what == 152) {//播放状态回调，切换到主线程处理
                layout.onPlayerState((Status) msg.obj, msg.arg1);
            }
        }
    }

    /**
     * 声音事件，用于打开/关闭
     */
    private void executeSoundEvent() {
        // mSoundOpen changes only when enableSound returns true, so a failed toggle leaves the
        // next tap trying the same direction again.
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showNormalToast(mContext, "没有视频在播放");
            return;
        }
        if (!mSoundOpen) {
            if (mPlayer.enableSound(true)) {
                ToastUtils.showNormalToast(mContext, "声音开");
                mSoundOpen = true;
            }
        } else {

            if (mPlayer.enableSound(false)) {
                ToastUtils.showNormalToast(mContext, "声音关");
                mSoundOpen = false;
            }
        }
    }

    /**
     * 预览回调
     *
     * @param status    预览状态 StatusSUCCESS成功，StatusFAILED失败
     * @param errorCode 预览失败错误码
     */
    public void onPlayerState(Status status, int errorCode) {
        // Any report hides the spinner. SUCCESS keeps the screen on. FAILED and EXCEPTION show the
        // error code in hex, for example 17 as 11. EXCEPTION also stops the player, so a later
        // playVideo can start again.
        progressBar.setVisibility(GONE);
        switch (status) {
            case SUCCESS:
                mPlayerStatus = PlayerStatus.SUCCESS;
                playHintText.setVisibility(GONE);
                textureView.setKeepScreenOn(true);
                break;
            case FAILED:
                mPlayerStatus = PlayerStatus.FAILED;
                textureView.setKeepScreenOn(false);
                playHintText.setVisibility(VISIBLE);
                playHintText.setText(MessageFormat.format("预览失败，错误码：{0}", Integer.toHexString(errorCode)));
                break;

            case EXCEPTION:
                mPlayerStatus = PlayerStatus.EXCEPTION;
                mPlayer.stopPlay();
                textureView.setKeepScreenOn(false);
                playHintText.setVisibility(VISIBLE);
                playHintText.setText(MessageFormat.format("取流发生异常，错误码：{0}", Integer.toHexString(errorCode)));
            default:
                break;
        }
    }


    /**
     * 播放视频
     */
    private void playVideo() {
        // The buttons switch to the playing state before any check, so they change even when the
        // checks below return early. The address must be non-empty and contain "rtsp" anywhere in
        // it.
        btn_playIng.setVisibility(VISIBLE);
        btn_pausing.setVisibility(GONE);
        if (TextUtils.isEmpty(previewUri)){
            return;
        }
        if (!previewUri.contains("rtsp")) {
            ToastUtils.showNormalToast(getContext(), "非法URI");
            return;
        }
        // An active play is never restarted here. Callers that want a restart set IDLE first.
        if (mPlayerStatus == PlayerStatus.SUCCESS) {
            return;
        }
        if (isBackPlay){
            startPlayBack(textureView.getSurfaceTexture());
        }else {
            startRealPlay(textureView.getSurfaceTexture());
        }
    }

    /**
     * 开始播放
     *
     * @param surfaceTexture
     */
    private void startRealPlay(final SurfaceTexture surfaceTexture) {
        // LOADING shows the spinner until onPlayerState hides it. The surface is given to the
        // player before the worker thread starts the stream.
        mPlayerStatus = PlayerStatus.LOADING;
        progressBar.setVisibility(VISIBLE);
        playHintText.setVisibility(GONE);
        mPlayer.setSurfaceTexture(surfaceTexture);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!mPlayer.startRealPlay(previewUri, HKVideoLayout.this)) {
                    onPlayerStatus(Status.FAILED, mPlayer.getLastError());
                }
            }
        }).start();
    }

    // 回放
    public void startPlayBack( SurfaceTexture surface) {
        mPlayerStatus = PlayerStatus.LOADING;
        progressBar.setVisibility(VISIBLE);
        playHintText.setVisibility(GONE);
        mPlayer.setSurfaceTexture(surface);

        // The millisecond values are turned into Calendars and then into the player's AbsTime. A
        // value of 0 becomes the 1970 epoch instant.
        Calendar calendar = Calendar.getInstance();
        Calendar stopCalendar = Calendar.getInstance();
        calendar.setTimeInMillis(startLongTime);
        stopCalendar.setTimeInMillis(endTime);
        final AbsTime startTimeST = CalendarUtil.calendarToABS(calendar);
        final AbsTime stopTimeST = CalendarUtil.calendarToABS(stopCalendar);
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (!mPlayer.startPlayback(previewUri, startTimeST, stopTimeST, HKVideoLayout.this)) {
                    onPlayerStatus(Status.FAILED, mPlayer.getLastError());// 播放失败
                }

            }
        }).start();
    }

    /**
     * Implemented by the embedding module. btnFull and btnLessFull are called before the
     * orientation request, and catImageStr is called only after a capture whose file exists.
     */
    public interface callBack {
        void btnFull();
        void btnLessFull();
        void catImageStr(String data);
    }
}
