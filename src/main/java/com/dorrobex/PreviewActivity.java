/*
 * Plays a live RTSP stream from the Hik player on a TextureView, next to a WebView page, with both
 * addresses taken from the launching Intent. onCreate picks the default stream from the "urlArr"
 * list, and initView wires the views and listeners. Playback starts only from the pause button,
 * from the resolution button, or when a surface comes back after a stream was stopped for it.
 * Player calls run on worker threads and report back through onPlayerStatus, which moves to the UI
 * thread and updates mPlayerStatus. That status gates play, stop, capture, sound and the restart
 * after the surface is lost.
 */
package com.dorrobex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.other.CalendarUtil;
import com.dorrobex.other.MyUtils;
import com.dorrobex.other.PlayerStatus;
import com.dorrobex.other.RecordSegment;
import com.dorrobex.other.ToastUtils;
import com.dorrobex.widget.LoadingView;
import com.dorrobex.widget.TimeBarView;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;

import hik.common.isms.hpsclient.AbsTime;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The activity itself is the click listener, the player callback and the surface listener, so all
 * three kinds of event share the fields below.
 */
public class PreviewActivity extends Activity implements View.OnClickListener, HikVideoPlayerCallback, TextureView.SurfaceTextureListener {
    private static final String TAG = "PreviewActivity";
    //当前分屏率的索引
    private int currentIndex = 0;
    //网页的网址
    private String netUrl="";
    protected TextureView textureView;
    protected ImageView captureButton;
    protected ImageView soundButton;
    protected ImageView btn_full;
    protected ImageView btn_playIng;
    protected LoadingView progressBar;
    protected TextView playHintText;
    private TimeBarView timeBarView;

    //分辨率显示
    private TextView mFenBianLv;
    //播放的url
    private String previewUri;

    /**
     * Created once in onCreate; its blocking calls run on worker threads and answer through
     * onPlayerStatus.
     */
    private HikVideoPlayer mPlayer;
    /**
     * Flipped only when enableSound returns true, so a failed call leaves the recorded state
     * unchanged.
     */
    private boolean mSoundOpen = false;
    /**
     * Written only on the UI thread: LOADING when a start is requested, SUCCESS/FAILED/EXCEPTION
     * from onPlayerStatus, IDLE when the user stops or switches stream, and STOPPING when the
     * surface goes away mid-play.
     */
    private PlayerStatus mPlayerStatus = PlayerStatus.IDLE;

    /**
     * One map per resolution choice, read with the keys "isDefault", "type" (the label) and "url".
     */
    private ArrayList<HashMap<String,String>> dataAll;

    private Calendar mStartCalendar;
    private Calendar mEndCalendar;
    /**
     * Reused by the time-bar callback to hold the picked instant before it is turned into an
     * AbsTime.
     */
    private Calendar mSeekCalendar = Calendar.getInstance();

    private String fenBianLv;

    private WebView webView;

    /**
     * Pixel size of the default display, read in onCreate and used by initView to size
     * frame_layout.
     */
    private int  screenWidth, screenHeight;

    private FrameLayout frame_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //获取屏幕尺寸判断横屏竖屏
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels; //宽度
        screenHeight = dm.heightPixels; //高度

        setContentView(R.layout.activity_hkvideo);

        dataAll = (ArrayList) getIntent().getSerializableExtra("urlArr");


        //遍历获取preview
        for(int i = 0; i < dataAll.size();i++){
            HashMap<String, String> uMap = dataAll.get(i);
            // If several entries are marked "1", the last one wins; if none is, previewUri stays
            // null and playVideo returns without playing.
            if(uMap.get("isDefault").equals("1")){//如果是默认的
                //获取当前索引
                currentIndex = i;
                fenBianLv = uMap.get("type");
                previewUri = uMap.get("url");
            }
        }

        //设置网页的网址
        netUrl = getIntent().getStringExtra("netUrl");

        // Created before initView, so the player exists before any click or surface callback can
        // reach it.
        mPlayer = HikVideoPlayerFactory.provideHikVideoPlayer();

        initView();
    }

    private void initView() {
        textureView = findViewById(R.id.texture_view);
        progressBar = findViewById(R.id.progress_bar);
        playHintText = findViewById(R.id.result_hint_text);
        captureButton = findViewById(R.id.btn_cut);

        timeBarView = findViewById(R.id.time_bar);

        webView = findViewById(R.id.web_view);

        mRefresh = findViewById(R.id.btn_refush);

        mFenBianLv = findViewById(R.id.fenbianlv);
        btn_full = findViewById(R.id.btn_full);

        frame_layout = findViewById(R.id.frame_layout);

        // Hiding the button keeps its click handler, which indexes dataAll, from running on an
        // empty list.
        if (dataAll.size() == 0){
            mFenBianLv.setVisibility(View.GONE);
        }

        // Landscape gives the frame the screen height minus 65 dp (at density 3: 65 * 3 + 0.5 =
        // 195.5, cast to 195 px); portrait gives full width and 200 dp. btn_full's selected state
        // mirrors the orientation.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            frame_layout.getLayoutParams().height = (screenHeight - dip2px(this, 65));
            btn_full.setSelected(true);
        }else {//竖屏
            btn_full.setSelected(false);
            frame_layout.getLayoutParams().width = screenWidth;
            frame_layout.getLayoutParams().height = dip2px(this,200);//竖屏初始高度是200
        }

        mFenBianLv.setText(fenBianLv);

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //关闭滚动条的显示
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // mWebViewClient is a field initializer, so it is already built when onCreate runs.
        webView.setWebViewClient(mWebViewClient);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        //访问自定义函数
        webView.addJavascriptInterface(new mJavascriptInterface(), "invite");

        webView.getSettings().setJavaScriptEnabled(true);
        //开启DOM存储,禁止缩放
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);

        // netUrl comes from the "netUrl" Intent extra read in onCreate.
        webView.loadUrl(netUrl);

        mFenBianLv.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        soundButton = findViewById(R.id.btn_voice);
        soundButton.setOnClickListener(this);

        btn_playIng = findViewById(R.id.btn_playing);
        btn_pausing = findViewById(R.id.btn_pausing);

        btn_playIng.setOnClickListener(this);
        btn_pausing.setOnClickListener(this);
        mRefresh.setOnClickListener(this);

        // Surface callbacks drive the stop when the surface is destroyed and the restart of a
        // STOPPING stream when it becomes available.
        textureView.setSurfaceTextureListener(this);

        //全屏
        btn_full.setOnClickListener(this);
    }



    /**
     * Puts one recording segment on the time bar and sets a callback. Picking a time converts it
     * to AbsTime and calls seekAbsPlayback on a worker thread, and a false return is reported as
     * FAILED through onPlayerStatus, as startRealPlay does.
     */
    private void initTimeBarView() {
        RecordSegment recordSegment = new RecordSegment();
        recordSegment.setBeginTime("2018-09-19T15:20:00.000+08:00");
        recordSegment.setEndTime("2018-09-19T15:30:00.000+08:00");
        timeBarView.addFileInfoList(Arrays.asList(recordSegment));
        timeBarView.setTimeBarCallback(new TimeBarView.TimePickedCallBack() {
            @Override
            public void onTimePickedCallback(long timeStamp) { //可以根据时间戳生成Calendar对象用于回放
                mSeekCalendar.setTimeInMillis(timeStamp);
                Log.e(TAG, "onTimePickedCallback: currentTime = " + CalendarUtil.calendarToyyyy_MM_dd_T_HH_mm_SSSZ(mSeekCalendar));
                final AbsTime start = CalendarUtil.calendarToABS(mSeekCalendar);
                progressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cancelUpdateTime(); //取消更新osd时间
                        if (!mPlayer.seekAbsPlayback(start,PreviewActivity.this)) {
                            onPlayerStatus(Status.FAILED, mPlayer.getLastError());
                        }
                    }
                }).start();
            }

            @Override
            public void onBarMoving(long timeStamp) {
            }

            @Override
            public void onMoveTimeCallback(long timeStamp) {
            }

            @Override
            public void onMaxScale() {
            }

            @Override
            public void onMinScale() {
            }
        });
    }

    /**
     * Reads the player's OSD time, moves the bar for any value of 0 or more, then reposts itself
     * 400 ms later. This forms a polling loop that runs until cancelUpdateTime removes it;
     * startUpdateTime is called only from here.
     */
    private final Runnable mGetOSDTimeTask = new Runnable() {
        @Override
        public void run() {
            long timeStamp = mPlayer.getOSDTime();
            if (timeStamp > -1) {
                timeBarView.setCurrentTime(timeStamp);
            }
            startUpdateTime();
        }
    };

    private void startUpdateTime() {
        // A view's handler belongs to the UI thread, so the task may touch timeBarView safely from
        // run().
        playHintText.getHandler().postDelayed(mGetOSDTimeTask, 400);
    }

    private void cancelUpdateTime() {
        playHintText.getHandler().removeCallbacks(mGetOSDTimeTask);
    }

    /**
     * 播放网络视频
     */
    private void playVideo() {
        // The buttons swap to the playing state before the checks below, so the swap happens even
        // when the URI is empty or rejected.
        btn_playIng.setVisibility(View.VISIBLE);
        btn_pausing.setVisibility(View.GONE);
        if (TextUtils.isEmpty(previewUri)) {
            return;
        }

        if (!previewUri.contains("rtsp")) {
            ToastUtils.showNormalToast(this, "\u975e\u6cd5URI");
            return;
        }
        // A stream already reported as SUCCESS is left running; every other status starts a fresh
        // startRealPlay on the current surface.
        if(mPlayerStatus != PlayerStatus.SUCCESS){//如果没有播放视频
            startRealPlay(textureView.getSurfaceTexture());
        }
    }

    protected ImageView mRefresh;

    protected ImageView btn_pausing;

    //网页加载的回调
    WebViewClient mWebViewClient = new WebViewClient() {

        // 在webview中加载资源时候使用
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Below API 26, http and https links load in this same WebView; links with any other
            // scheme also return true, so they are dropped. From API 26 on, returning false lets
            // the WebView load every link itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                }
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {//证书校验失败时不继续加载
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.getSettings().setBlockNetworkImage(false);
        }
    };

    /**
     * 点击事件
     */

    @Override
    public void onClick(View view) {

        // btn_playing is shown while playing. Clicking it swaps to btn_pausing and stops only a
        // SUCCESS stream, setting IDLE so a later surface loss does not mark the stream for
        // restart.
        if(view.getId() == R.id.btn_playing){//播放暂停播放
            btn_playIng.setVisibility(View.GONE);
            btn_pausing.setVisibility(View.VISIBLE);
            if(mPlayerStatus == PlayerStatus.SUCCESS){
                mPlayerStatus = PlayerStatus.IDLE;
                progressBar.setVisibility(View.GONE);
                playHintText.setVisibility(View.VISIBLE);
                playHintText.setText("");
                mPlayer.stopPlay();//停止播放,判断是否在播放
                textureView.setKeepScreenOn(false);
            }
        }else if(view.getId() == R.id.btn_pausing){
            //播放
            playVideo();

        }else if(view.getId() == R.id.btn_cut){//抓拍
            executeCaptureEvent();
        }else if(view.getId() == R.id.btn_voice){//声音
            executeSoundEvent();
        }else if(view.getId() == R.id.btn_refush){//刷新按钮,不做处理
        }else if(view.getId() == R.id.fenbianlv){//分辨率点击
            //清晰度的递增
            currentIndex ++;
            // The index wraps round the list; with 3 entries, index 2 becomes 3 and then 0.
            if(currentIndex >= dataAll.size()){
                currentIndex = 0;
            }
            HashMap<String, String> uMap = dataAll.get(currentIndex);

            mFenBianLv.setText(uMap.get("type"));

            // The new URL plays at once: the old stream stops, and IDLE keeps playVideo from
            // skipping a stream whose status is SUCCESS.
            previewUri = uMap.get("url");
            mPlayer.stopPlay();
            mPlayerStatus = PlayerStatus.IDLE;
            //播放
            playVideo();
        }else if(view.getId() == R.id.btn_full){//全屏播放
            // Only the requested orientation changes here; initView is where frame sizes and
            // btn_full's selected state are set from the orientation.
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){//竖屏当前是竖屏则播放横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * dp转px
     */
    public  int  dip2px(Context context,  float  dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; for
        // example, 200 dp at density 2.75 gives 550.5, which becomes 550.
        final  float  scale = context.getResources().getDisplayMetrics().density;
        return  (int) (dpValue * scale +  0.5f );
    }

    /**
     * 执行抓拍事件
     */
    private void executeCaptureEvent() {
        // Capture needs a stream in SUCCESS; a false return from capturePicture shows no toast.
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showNormalToast(this, "\u6ca1\u6709\u89c6\u9891\u5728\u64ad\u653e");
            return;
        }
        if (mPlayer.capturePicture(MyUtils.getCaptureImagePath(this))) {
            ToastUtils.showNormalToast(this, "\u6293\u56fe\u6210\u529f");
        }
    }

    /**
     * 执行开关声音事件
     */
    private void executeSoundEvent() {
        // Same SUCCESS gate as capture; each branch asks the player for the opposite of the
        // recorded sound state.
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showNormalToast(this, "\u6ca1\u6709\u89c6\u9891\u5728\u64ad\u653e");
            return;
        }
        if (!mSoundOpen) {
            if (mPlayer.enableSound(true)) {
                ToastUtils.showNormalToast(this, "\u58f0\u97f3\u5f00");
                mSoundOpen = true;
            }
        } else {
            if (mPlayer.enableSound(false)) {
                ToastUtils.showNormalToast(this, "\u58f0\u97f3\u5173");
                mSoundOpen = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //恢复页面后,如果之前停止了播放则重新开始预览
        if (textureView.isAvailable()) {
            Log.e(TAG, "onResume: onSurfaceTextureAvailable");
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //切换到其他页面时停止播放
        if (textureView.isAvailable()) {
            Log.e(TAG, "onPause: onSurfaceTextureDestroyed");
            onSurfaceTextureDestroyed(textureView.getSurfaceTexture());
        }
    }

    /**
     * 开始预览
     */
    private void startRealPlay(final SurfaceTexture surfaceTexture) {
        // Setting LOADING at once on the UI thread moves the status out of STOPPING, so a second
        // onSurfaceTextureAvailable does not start another play.
        mPlayerStatus = PlayerStatus.LOADING;
        progressBar.setVisibility(View.VISIBLE);
        playHintText.setVisibility(View.GONE);
        // The surface is handed over before startRealPlay so that decoded frames have a target.
        mPlayer.setSurfaceTexture(surfaceTexture);

        //方法在sdk内部实现有耗时操作，所以放子线程执行，api通过onPlayerStatus(Status status, int errorCode)回调处理结果
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A false return is reported through the same callback as the player's own
                // results, with getLastError as the code.
                if (!mPlayer.startRealPlay(previewUri, PreviewActivity.this)) {
                    onPlayerStatus(Status.FAILED, mPlayer.getLastError());
                }
            }
        }).start();

    }

    @Override
    public void onPlayerStatus(final Status status, final int errorCode) {
        // The callback can come from the player or from a worker thread, so all view and status
        // changes are moved to the UI thread. The spinner is hidden for every status.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                switch (status) {
                    case SUCCESS:
                        mPlayerStatus = PlayerStatus.SUCCESS;
                        playHintText.setVisibility(View.GONE);
                        textureView.setKeepScreenOn(true);
                        break;
                    case FAILED:
                        mPlayerStatus = PlayerStatus.FAILED;
                        textureView.setKeepScreenOn(false);
                        playHintText.setVisibility(View.VISIBLE);
                        // The code is shown in hex: 255 appears as "ff", and -1 as "ffffffff".
                        playHintText.setText(MessageFormat.format("\u9884\u89c8\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a{0}", Integer.toHexString(errorCode)));
                        break;
                    case EXCEPTION:
                        mPlayerStatus = PlayerStatus.EXCEPTION;
                        // Unlike FAILED, an exception during streaming also stops the player
                        // before the message is shown.
                        mPlayer.stopPlay();
                        textureView.setKeepScreenOn(false);
                        playHintText.setVisibility(View.VISIBLE);
                        playHintText.setText(MessageFormat.format("\u53d6\u6d41\u53d1\u751f\u5f02\u5e38\uff0c\u9519\u8bef\u7801\uff1a{0}", Integer.toHexString(errorCode)));
                        break;
                    // Any other status changes nothing except the spinner hidden above.
                    default:
                        break;
                }
            }
        });
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Only a stream stopped by onSurfaceTextureDestroyed (STOPPING) is restarted; IDLE, FAILED
        // and EXCEPTION wait for a user action.
        if (mPlayerStatus == PlayerStatus.STOPPING) {
            //之前因surfaceTexture销毁而停止的播放,此处重新开启预览
            startRealPlay(textureView.getSurfaceTexture());
            Log.d(TAG, "onSurfaceTextureAvailable: startRealPlay");
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player must be stopped before the surface goes away. STOPPING, not IDLE, marks the
        // stream as one to restart in onSurfaceTextureAvailable, on a new surface. Returning true
        // lets TextureView release this SurfaceTexture; the app keeps no hold of it.
        if (mPlayerStatus == PlayerStatus.SUCCESS) {//当surfacetexture即将被销毁时必须要先调用停止播放
            mPlayerStatus = PlayerStatus.STOPPING;
            mPlayer.stopPlay();
            textureView.setKeepScreenOn(false);
            Log.d(TAG, "onSurfaceTextureDestroyed: stopPlay");
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    class mJavascriptInterface {//网页的回调方法

        @JavascriptInterface
        public void copyMessage() {//复制
        }

    }

}
