/*
 * Lets a web page put a native live-video view over itself and drive it: play a device channel,
 * record, take snapshots, talk back, switch sound and go full screen, plus a file search that
 * needs no view. A non-null videoView is the gate that most methods check, and they answer code -1
 * when no view is open. openPlayerView must come first and builds a RealPlayZF that startPlayer
 * later starts, and startTalk reuses the device and channel that startPlayer stored. The search
 * runs apart from the view: NetClient returns a handle, and SearchRunnable polls it on mHandler
 * until stopSearch closes it.
 */
package com.dorrobex.cmsv6;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.babelstar.gviewer.NetClient;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Arrays;
import java.util.Calendar;

import net.babelstar.common.play.Talkback;
import net.babelstar.common.play.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  impl UZJsObject method
 */
public class Cmsv6VideoModule extends UZModule implements RealPlayZF.PlayListener, View.OnClickListener{

	/**
	 * Player built by openPlayerView for its view; closing the view clears both fields together.
	 */
	private RealPlayZF mRealPlay;
	/**
	 * Flipped by the full-screen button and reset by leaveFullScreen, so it reflects the current
	 * view only.
	 */
	private boolean isFullScreen;
	private VideoView mVideoView;
	private Talkback mTalkback;
	private View videoView;
	/**
	 * Names given to openPlayerView; startPlayer falls back to them when its own names are
	 * incomplete.
	 */
	private String mDeviceName;
	private String mChannelName;
	/**
	 * Only the latest context from addEventListener is kept, and double taps are reported through
	 * it.
	 */
	private UZModuleContext eventListener;
	/**
	 * Set by each successful startPlayer and read by startTalk, which has no device arguments of
	 * its own.
	 */
	private String mDevIdno;
	private int mChannel = 0;
	TextView mTitle;
	private ImageView mFullBtn;
	private LinearLayout loading;
	
	/**
	 * Created on the thread that builds the module; the search polling runs on this Handler.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Zero means no search is open; stopSearch sets it back to zero after closing the handle.
	 */
	private long mSearchHandle = 0;
	private SearchRunnable mSearchRunnable = new SearchRunnable();

	public Cmsv6VideoModule(UZWebView webView) {
		super(webView);
		isFullScreen = false;
	}

	/**
	 * Same teardown as closePlayerView, but with no JS callback. Keep-screen-on is turned off only
	 * when a view was open. A file search needs no view, so an open one is closed either way.
	 */
	@Override
	protected void onClean() {
		super.onClean();
		stopSearch();
		if(videoView != null){
			stopTalkback();
			leaveFullScreen();
			mRealPlay.StopAV();
			removeViewFromCurWindow(videoView);
			videoView = null;
			mRealPlay = null;
			execScript(null, null, "api.setKeepScreenOn({ keepOn: false });");
		}
	}

	public ModuleResult jsmethod_setDirSvr_sync(UZModuleContext moduleContext) {

		String svrIP = moduleContext.optString("svrIP");
		int port = moduleContext.optInt("port");
		if(!TextUtils.isEmpty(svrIP) && port != 0){

			// The same address is passed for both of the first two arguments.
			NetClient.SetDirSvr(svrIP,svrIP, port, 0);

			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",true);
			return  new ModuleResult(ret);

		}else {

			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",false);
			setJSONObject(ret,"code",-1);
			setJSONObject(ret,"msg","svrIP or port is null");
			return  new ModuleResult(ret);

		}

	}

	/**
	 * A later call replaces the earlier context, so only one listener receives events.
	 */
	public void jsmethod_addEventListener(UZModuleContext moduleContext) {
		eventListener = moduleContext;
	}

	public void jsmethod_openPlayerView(UZModuleContext moduleContext) {
		// projectName becomes the title only when it is not empty.
		String projectName =moduleContext.optString("projectName");
		String deviceName = moduleContext.optString("deviceName");
		String channelName = moduleContext.optString("channelName");
		
		// Opening again replaces the view: full screen is left and playback stopped before the old
		// view is removed, so the new view starts windowed with a fresh player.
		if(videoView != null){
			leaveFullScreen();
			mRealPlay.StopAV();
			removeViewFromCurWindow(videoView);
			videoView = null;
			mRealPlay = null;
		}
		
		// The view is inflated without a parent because insertViewToCurWindow attaches it below.
		videoView = LayoutInflater.from(context()).inflate(R.layout.mo_cmsv6_layout, null);
		mVideoView = videoView.findViewById(R.id.mVideoView);
		loading = videoView.findViewById(R.id.app_video_loading);
		mFullBtn = videoView.findViewById(R.id.app_video_full);
		mFullBtn.setOnClickListener(this);
		
		// Consume touches so they don't reach the web page underneath
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
		
		// fixed defaults to true. That value picks the four-argument insert, and false picks the
		// overload with an extra true.
		String fixedOn = moduleContext.optString("fixedOn");
		boolean fixed = moduleContext.optBoolean("fixed", true);
		RelativeLayout.LayoutParams lp = RectUtils.getRlpByContext(moduleContext);
		
		mDeviceName = deviceName;
		mChannelName = channelName;
		if (fixed) {
            insertViewToCurWindow(videoView, lp, fixedOn, fixed);
        } else {
            insertViewToCurWindow(videoView, lp, fixedOn, fixed, true);
        }
		
		mTitle = videoView.findViewById(R.id.app_video_title);
		if(!TextUtils.isEmpty(projectName)){
			mTitle.setText(projectName);
		}
		
		mRealPlay = new RealPlayZF(context());
		mRealPlay.setTitleInfo(deviceName, channelName);
		mRealPlay.setVideoView(mVideoView);
		mRealPlay.setPlayerListener(this);
		// Keep-screen-on stays set while a view is open; closePlayerView and onClean turn it off.
		execScript(null, null, "api.setKeepScreenOn({ keepOn: true });");
		
		JSONObject ret = new JSONObject();
		setJSONObject(ret,"status",true);
		// The reply only means the view is shown; nothing plays until startPlayer.
		moduleContext.success(ret, true);
	}

	@Override
	public void onClick(View view) {
		// Only the full-screen button is handled here; other view ids fall through with no effect.
		switch (view.getId()){
			case R.id.app_video_full:
				isFullScreen = !isFullScreen;
				if (isFullScreen) {
					execScript(null, null, "api.setFullScreen({fullScreen: true});");
					activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					
					// The view is removed and inserted again with zero-margin WRAP_CONTENT params
					// and no fixedOn, so it leaves its fixed place in the page while in landscape.
					removeViewFromCurWindow(videoView);
					RelativeLayout.LayoutParams fullLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					fullLp.leftMargin = 0;
					fullLp.topMargin = 0;
					insertViewToCurWindow(videoView, fullLp);
					
					mFullBtn.setImageResource(R.drawable.cmsv6_video_unfull);
				} else {
					execScript(null, null, "api.setFullScreen({fullScreen: false});");
					activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					removeViewFromCurWindow(videoView);
					// The windowed layout comes back from RectUtils rather than from the original
					// call's context, using the same fixed and non-fixed choice as openPlayerView.
					RelativeLayout.LayoutParams lp = RectUtils.getRlpByCache();
					String fixedOn = RectUtils.fixedOn;
					boolean fixed = RectUtils.fixed;
					if (fixed) {
						insertViewToCurWindow(videoView, lp, fixedOn, fixed);
					} else {
						insertViewToCurWindow(videoView, lp, fixedOn, fixed, true);
					}
					
					mFullBtn.setImageResource(R.drawable.cmsv6_video_full);
				}
				break;
		}
		
	}

	/**
	 * Hides the loading indicator that startPlayer and stopPlayer show. The change is posted to
	 * the UI thread because views may only be touched there.
	 */
	@Override
	public void onBeginPlay() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Sends {"evenType":"onDoubleTap"} with false as the second argument, unlike the one-shot
	 * replies, and only when a listener was registered.
	 */
	@Override
	public void onDbClick(VideoView videoView, int ch) {
		if(eventListener != null){
			JSONObject ret = new JSONObject();
			setJSONObject(ret,"evenType","onDoubleTap");
			eventListener.success(ret, false);
		}

	}

	/**
	 * The PlayListener interface requires these handlers; single taps, PTZ and swipes are ignored.
	 */
	@Override
	public void onClick(VideoView videoView, int ch) {
		
	}

	@Override
	public void onPtzCtrl(VideoView videoView, int ch) {
		
	}

	@Override
	public void onMoveLeft(VideoView videoView, int ch) {
		
	}

	@Override
	public void onMoveRight(VideoView videoView, int ch) {
		
	}

	/**
	 * Teardown order matters: talk is stopped while its device is still known, full screen is left
	 * before the view goes away, and playback stops before the view is removed.
	 */
	public void jsmethod_closePlayerView(UZModuleContext moduleContext) {

		if(videoView == null){

			JSONObject ret = new JSONObject();
			JSONObject err = new JSONObject();
			setJSONObject(ret,"status",false);
			setJSONObject(err,"code",-1);
			setJSONObject(err,"msg","openPlayerView is no runing");
			moduleContext.error(ret, err,true);

		}else{

			stopTalkback();
			leaveFullScreen();
			mRealPlay.StopAV();
			removeViewFromCurWindow(videoView);
			videoView = null;
			mRealPlay = null;
			execScript(null, null, "api.setKeepScreenOn({ keepOn: false });");

			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",true);
			moduleContext.success(ret, true);
		}		
	}

	/**
	 * Example of the title choice: startPlayer({devIdno:"123", channelName:"Front"}) without
	 * deviceName uses the names from openPlayerView if both were given, and otherwise the title is
	 * "123" with "CH1".
	 */
	public void jsmethod_startPlayer(UZModuleContext moduleContext) {

		if(videoView == null){

			JSONObject ret = new JSONObject();
			JSONObject err = new JSONObject();
			setJSONObject(ret,"status",false);
			setJSONObject(err,"code",-1);
			setJSONObject(err,"msg","openPlayerView is no runing");
			moduleContext.error(ret, err,true);

		}else{
			String devIdno = moduleContext.optString("devIdno");
			// The channel defaults to 0 when absent.
			int channel = moduleContext.optInt("channel", 0);
			String deviceName = moduleContext.optString("deviceName");
			String channelName = moduleContext.optString("channelName");

			if(TextUtils.isEmpty(devIdno)){

				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				setJSONObject(ret,"status",false);
				setJSONObject(err,"code",-1);
				setJSONObject(err,"msg","devIdno is null");
				moduleContext.error(ret, err,true);

			}else{

				mDevIdno = devIdno;
				mChannel = channel;
				// Any current stream is stopped before the new device and channel are set, so
				// switching channels does not leave the old one running.
				if(mRealPlay != null) {
					mRealPlay.StopAV();
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The indicator stays visible until onBeginPlay reports the first picture.
						loading.setVisibility(View.VISIBLE);
					}
				});

				mRealPlay.setViewInfo(devIdno,devIdno,channel);

				if(!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(channelName)){
					mRealPlay.setTitleInfo(deviceName, channelName);
				}else {
					if(!TextUtils.isEmpty(mDeviceName) && !TextUtils.isEmpty(mChannelName)) {
						mRealPlay.setTitleInfo(mDeviceName, mChannelName);
					}else {
						mRealPlay.setTitleInfo(devIdno, "CH1");
					}	
				}
				
				mRealPlay.setDrawScale(true);
				// The reply is sent as soon as StartAV is called; it does not wait for video to
				// arrive.
				mRealPlay.StartAV(true, true);

				JSONObject ret = new JSONObject();
				setJSONObject(ret,"status",true);
				moduleContext.success(ret, true);

			}
		}

	}

	/**
	 * Stops the stream but keeps the view and player, so startPlayer can play again without
	 * reopening.
	 */
	public void jsmethod_stopPlayer(UZModuleContext moduleContext) {

		if(videoView == null){

			JSONObject ret = new JSONObject();
			JSONObject err = new JSONObject();
			setJSONObject(ret,"status",false);
			setJSONObject(err,"code",-1);
			setJSONObject(err,"msg","openPlayerView is no runing");
			moduleContext.error(ret, err,true);

		}else{

			mRealPlay.StopAV();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loading.setVisibility(View.VISIBLE);
				}
			});

			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",true);
			moduleContext.success(ret, true);
		}

	}

	/**
	 * status carries the recording state itself. A closed view also gives false, but with code -1
	 * added.
	 */
	public ModuleResult jsmethod_isRecording_sync(UZModuleContext moduleContext) {

		if(videoView == null){

			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",false);
			setJSONObject(ret,"code",-1);
			setJSONObject(ret,"msg","openPlayerView is no runing");
			return  new ModuleResult(ret);

		}else{

			boolean isRecord = mRealPlay.isRecording();
			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",isRecord);
			return  new ModuleResult(ret);
		}

	}

	/**
	 * On success the reply includes RealPlayZF.RECORD_PATH as rootPath; on failure only status
	 * false.
	 */
	public ModuleResult jsmethod_startRecord_sync(UZModuleContext moduleContext) {

		if(videoView == null){

			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",false);
			setJSONObject(ret,"code",-1);
			setJSONObject(ret,"msg","openPlayerView is no runing");
			return  new ModuleResult(ret);

		}else{

			boolean status = mRealPlay.startRecord();
			JSONObject ret = new JSONObject();
			if(status){
				setJSONObject(ret,"status",true);
				setJSONObject(ret,"rootPath",RealPlayZF.RECORD_PATH);
			}else{
				setJSONObject(ret,"status",false);
			}
			return  new ModuleResult(ret);
		}

	}

	public ModuleResult jsmethod_stopRecord_sync(UZModuleContext moduleContext) {

		if(videoView == null){

			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",false);
			setJSONObject(ret,"code",-1);
			setJSONObject(ret,"msg","openPlayerView is no runing");
			return  new ModuleResult(ret);

		}else{

			boolean status =  mRealPlay.stopRecord();
			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",status);
			return  new ModuleResult(ret);
		}

	}

	/**
	 * The snapshot comes from savePngFile, and its folder is returned as rootPath.
	 */
	public void jsmethod_saveJpgFile(final UZModuleContext moduleContext) {

		if(videoView == null){

			JSONObject ret = new JSONObject();
			JSONObject err = new JSONObject();
			setJSONObject(ret,"status",false);
			setJSONObject(err,"code",-1);
			setJSONObject(err,"msg","openPlayerView is no runing");
			moduleContext.error(ret, err,true);

		}else{

			// Saving runs on a new thread so the JS call does not wait, and the result is
			// delivered through the callback. The player is taken now: closePlayerView may clear
			// the field before the thread runs.
			final RealPlayZF realPlay = mRealPlay;
			new Thread(new Runnable() {

				@Override
				public void run() {

					boolean status =  realPlay.savePngFile();
					JSONObject ret = new JSONObject();
					if(status){
						setJSONObject(ret,"status",true);
						setJSONObject(ret,"rootPath",RealPlayZF.SNAPSHOT_PATH);
					}else{
						setJSONObject(ret,"status",false);
					}
					// The reply is sent from the worker thread once saving ends.
					moduleContext.success(ret, true);

				}
			}).start();
		}

	}

	/**
	 * Talks to the device and channel of the last startPlayer call, not to anything passed here.
	 */
	public ModuleResult jsmethod_startTalk_sync(UZModuleContext moduleContext) {

		if(videoView == null){

			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",false);
			setJSONObject(ret,"code",-1);
			setJSONObject(ret,"msg","openPlayerView is no runing");
			return  new ModuleResult(ret);

		}else {

			// Only one Talkback can run at a time. stopTalk, or a start that fails, clears the
			// field so a new talk can start.
			if (mTalkback != null) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret,"status",false);
				setJSONObject(ret,"code",-1);
				setJSONObject(ret,"msg","startTalk is runing");
				return  new ModuleResult(ret);
			}

			mTalkback = new Talkback();
			// A failed start clears the field straight away, so the next startTalk is not refused
			// as already running.
			boolean status = mTalkback.startTalkback(mDevIdno, mChannel);
			if (!status) {
				mTalkback = null;
			}

			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",status);
			return  new ModuleResult(ret);
		}

	}

	/**
	 * The field is cleared even when stopTalkback returns false, so a new talk can always be
	 * started afterwards.
	 */
	public ModuleResult jsmethod_stopTalk_sync(UZModuleContext moduleContext) {

		if(videoView == null){

			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",false);
			setJSONObject(ret,"code",-1);
			setJSONObject(ret,"msg","openPlayerView is no runing");
			return  new ModuleResult(ret);

		}else {

			if(mTalkback == null){
				JSONObject ret = new JSONObject();
				setJSONObject(ret,"status",false);
				setJSONObject(ret,"code",-1);
				setJSONObject(ret,"msg","startTalk is no runing");
				return  new ModuleResult(ret);
			}

			boolean status = mTalkback.stopTalkback();
			mTalkback = null;

			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",status);
			return  new ModuleResult(ret);
		}

	}

	public ModuleResult jsmethod_isSounding_sync(UZModuleContext moduleContext) {

		if(videoView == null){

			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",false);
			setJSONObject(ret,"code",-1);
			setJSONObject(ret,"msg","openPlayerView is no runing");
			return  new ModuleResult(ret);

		}else{

			boolean isSounding = mRealPlay.isSounding();
			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",isSounding);
			return  new ModuleResult(ret);
		}

	}

	/**
	 * Reports true without checking any result from playSound; stopSound below behaves the same
	 * way.
	 */
	public ModuleResult jsmethod_playSound_sync(UZModuleContext moduleContext) {

		if(videoView == null){

			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",false);
			setJSONObject(ret,"code",-1);
			setJSONObject(ret,"msg","openPlayerView is no runing");
			return  new ModuleResult(ret);

		}else{

			mRealPlay.playSound();
			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",true);
			return  new ModuleResult(ret);
		}

	}

	public ModuleResult jsmethod_stopSound_sync(UZModuleContext moduleContext) {

		if(videoView == null){

			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",false);
			setJSONObject(ret,"code",-1);
			setJSONObject(ret,"msg","openPlayerView is no runing");
			return  new ModuleResult(ret);

		}else{

			mRealPlay.stopSound();
			JSONObject ret = new JSONObject();
			setJSONObject(ret,"status",true);
			return  new ModuleResult(ret);
		}

	}
	
	/**
	 * Both the start and end of the search are today's date, so only today's files are asked for.
	 */
	public void jsmethod_searchFile(UZModuleContext moduleContext) {

		String devIdno = moduleContext.optString("devIdno");
		if(TextUtils.isEmpty(devIdno)){

			JSONObject ret = new JSONObject();
			JSONObject err = new JSONObject();
			setJSONObject(ret,"status",false);
			setJSONObject(err,"code",-1);
			setJSONObject(err,"msg","devIdno is null");
			moduleContext.error(ret, err,true);

		}else{

			Calendar curDate = Calendar.getInstance();
			int syear = curDate.get(Calendar.YEAR);
			// Calendar months count from 0, so March reads 2 and is sent as 3.
			int smonth = curDate.get(Calendar.MONTH) + 1;
			int sday = curDate.get(Calendar.DAY_OF_MONTH);
			int eyear = curDate.get(Calendar.YEAR);
			int emonth = curDate.get(Calendar.MONTH) + 1;
			int eday = curDate.get(Calendar.DAY_OF_MONTH);
			
			// An earlier search still open is stopped and closed first. Polling starts 200 ms
			// later. This method does not need an open view.
			stopSearch();
			mSearchHandle = NetClient.SFOpenSrchFile(devIdno, 1, 2);
            NetClient.SFStartSearchFileEx(
            		mSearchHandle, syear, smonth, sday, 
				            eyear, emonth, eday, 
				            -1, 0, 0, 3600 * 24,
				            1, 0, 0, -1,
				            0, 0, 0, 0);
            mHandler.postDelayed(mSearchRunnable , 200);
		}
	}
	
	/**
	 * The stop comes before the close, and pending polls are removed so the runnable cannot use a
	 * closed handle. With a zero handle the method does nothing, so repeated calls are harmless.
	 */
	protected void stopSearch() {
        if (0 != mSearchHandle) 
        {
            NetClient.SFStopSearchFile(mSearchHandle);
            NetClient.SFCloseSearchFile(mSearchHandle);
            mHandler.removeCallbacks(mSearchRunnable);
            mSearchHandle = 0;
        }
    }

	/**
	 * Stops an open talk as its view closes: without a view, stopTalk could no longer reach it.
	 */
	private void stopTalkback() {
		if (mTalkback != null) {
			mTalkback.stopTalkback();
			mTalkback = null;
		}
	}

	/**
	 * Ends full screen with the view that had it, so the page and the next view start out of it.
	 */
	private void leaveFullScreen() {
		if (isFullScreen) {
			isFullScreen = false;
			execScript(null, null, "api.setFullScreen({fullScreen: false});");
			activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	// Reads search results until the search ends; polls again later while none is ready or no
	// search handle is open
	final class SearchRunnable implements Runnable 
    {
        /**
         * Runs on mHandler's thread, so it shares mSearchHandle with searchFile and stopSearch
         * without locking.
         */
        @Override
        public void run() 
        {
            boolean fsearch = false;
            // With an open handle this loop reads the results that are ready. A result of 100 or 99
            // ends the search; any other value means nothing yet, so it polls again 50 ms later
            // instead of holding the thread mHandler posts to.
            if( 0 != mSearchHandle ){
                while ( true ) 
                {
					Log.i("devlog", "devlog while true");
                    byte[] xmlBuff = new byte[1024];
                    Arrays.fill(xmlBuff, (byte) 0x0);
                    // Each call reads at most 1024 bytes of result into the zeroed buffer.
                    int ret = NetClient.SFGetSearchFile(mSearchHandle, xmlBuff, 1024);
					Log.i("devlog", "devlog ret "+ret);
                    // A result was read, so the loop asks again at once for the next one.
                    if (ret == 0)
                    {
                    	// Length up to the first NUL byte, or the whole buffer
                    	int nul=0;
                    	// Example: the bytes 'a','b','c',0,... give nul = 3, so three bytes are
                    	// kept. A full buffer with no NUL keeps all 1024.
                    	while (nul < 1024 && xmlBuff[nul] != '\0') {
							nul++;
						}
                    	byte[] xml = new byte[nul];
                    	System.arraycopy(xmlBuff, 0, xml, 0, xml.length);
                    	// The text is decoded with the platform default charset and only logged.
                    	Log.i("devlog", "devlog " + new String(xml));
                    }else if (ret == 100) {
                        // Both end codes close the search through stopSearch. That also drops any
                        // queued poll and resets the handle, so the search does not start again.
                        stopSearch();
                        break;
                    }else if (ret == 99) {
                        stopSearch();
                        break;
                    }else {
                        mHandler.postDelayed(mSearchRunnable , 50);
                        break;
                    }
                }
                
                // Once a handle was open, the loop above has already chosen whether to poll again,
                // so the repost below is skipped.
                fsearch = true;
            }
            if( !fsearch ){
                mHandler.postDelayed(mSearchRunnable , 50);
            }
        }
    }
	
	/**
	 * Null or empty keys are skipped. A JSONException is printed and swallowed, so that key is
	 * simply missing from the reply.
	 */
	private void setJSONObject(JSONObject json, String key, Object value) {
		try {
			if(!TextUtils.isEmpty(key)) json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
