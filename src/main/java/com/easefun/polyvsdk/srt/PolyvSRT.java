/*
 * Loads subtitle tracks for a video and reports the subtitle at the current playback position to a
 * listener. loadLocalSRT or loadNetSRT record the video, then parse its tracks on a single
 * background thread into a map keyed by track key and select one track as current; changeSRT
 * switches tracks later. start runs a timer once per second that, while subtitles are on and the
 * view is playing, looks up the item for the position and posts it to the listener on the main
 * thread. start returns at once without a video or tracks, so load first; destroy stops the timer
 * and the worker thread.
 */
package com.easefun.polyvsdk.srt;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PolyvSRT {
	/**
	 * Subtitle callbacks are sent only while this is true; it starts false, so setOpenSRT(true) is
	 * needed before any are sent.
	 */
	private boolean isOpenSRT = false;
	private PolyvVideoView polyvVideoView;
	private PolyvVideoVO videoVO = null;
	private ExecutorService executorService;
	private IPolyvOnVideoSRTListener onVideoSRTListener = null;
	private PolyvSRTVO srtVO = null;
	/**
	 * Parsed tracks by key; it is null until a load finishes and is cleared by resetProperty.
	 */
	private Map<String, PolyvSRTItemList> srtListMap = null;
	private Timer timer = null;
	/**
	 * Bound to the main looper so listener calls run on the UI thread even though the timer fires
	 * on its own thread.
	 */
	private Handler handler;
	
	public PolyvSRT(PolyvVideoView polyvVideoView) {
		handler = new Handler(Looper.getMainLooper());
		this.polyvVideoView = polyvVideoView;
		
		// A single worker thread runs loads in submission order, so a newer load starts only after
		// an older one ends.
		executorService = Executors.newSingleThreadExecutor();
	}
	
	public void start() {
		// Cancelling any earlier timer first keeps only one polling timer running.
		stop();
		if (videoVO == null || videoVO.getVideoSRT().isEmpty()) {
			return;
		}
		
		timer = new Timer();
		// Zero delay and a 1000 ms period, so the subtitle shown can lag the playback position by
		// up to about a second.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Read once, because destroy may clear the field while this runs.
				PolyvVideoView polyvVideoView = PolyvSRT.this.polyvVideoView;
				if (isOpenSRT && polyvVideoView != null && polyvVideoView.isInPlaybackState() && polyvVideoView.isPlaying()) {
					if ((srtVO == null) || (srtVO.getSRTItemList() == null)) {
						// Reporting null lets the listener clear its display when no track is
						// selected.
						callOnVideoSRTListener(null);
						return;
					}
					PolyvSRTItemVO srtItem = PolyvSRTUtil.binarySearch(srtVO.getSRTItemList(), polyvVideoView.getCurrentPosition());
					callOnVideoSRTListener(srtItem);
				}
			}
		}, 0, 1000);
	}
	
	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	public void loadLocalSRT(PolyvVideoVO videoVO) {
		if (videoVO == null) {
			return;
		}
		
		// resetProperty runs before the empty check, so the old track and map are cleared even
		// when the new video has no subtitles.
		resetProperty(videoVO);
		if (videoVO.getVideoSRT().isEmpty()) {
			return;
		}
		
		Runnable loadSRTRunanble = new LoadLocalSRTRunnable(videoVO);
		executorService.execute(loadSRTRunanble);
	}
	
	public void loadNetSRT(PolyvVideoVO videoVO) {
		resetProperty(videoVO);
		if (videoVO.getVideoSRT().isEmpty()) {
			return;
		}
		
		Runnable loadSRTRunanble = new LoadNetSRTRunnable(videoVO);
		executorService.execute(loadSRTRunanble);
	}
	
	/**
	 * An empty or null key turns subtitles off and counts as success; a key missing from the
	 * loaded map also clears the track but returns false.
	 */
	public boolean changeSRT(String key) {
		if (TextUtils.isEmpty(key)) {
			srtVO = null;
			return true;
		}
		
		if ((srtListMap == null) || srtListMap.isEmpty() || !srtListMap.containsKey(key)) {
			srtVO = null;
			return false;
		}
		
		srtVO = new PolyvSRTVO();
		srtVO.setKey(key);
		srtVO.setSRTItemList(srtListMap.get(key));
		return true;
	}
	
	public String getCurrSRTKey() {
		if (srtVO == null) {
			return "";
		}
		
		return srtVO.getKey();
	}
	
	/**
	 * The background loads compare their own video against the one stored here and drop their
	 * results when it has changed.
	 */
	public void resetProperty(PolyvVideoVO videoVO) {
		this.videoVO = videoVO;
		srtVO = null;
		srtListMap = null;
	}

	public void setOpenSRT(boolean isOpenSRT) {
		this.isOpenSRT = isOpenSRT;
	}

	public void setOnVideoSRTListener(IPolyvOnVideoSRTListener onVideoSRTListener) {
		this.onVideoSRTListener = onVideoSRTListener;
	}
	
	/**
	 * Stops polling, clears the video and track state and shuts the worker down; shutdown still
	 * lets tasks that were already queued run.
	 */
	public void destroy() {
		stop();
		resetProperty(null);
		if (executorService != null) {
			executorService.shutdown();
			executorService = null;
		}
		polyvVideoView = null;
		onVideoSRTListener = null;
	}
	
	private void callOnVideoSRTListener(final PolyvSRTItemVO subTitleItem) {
		if (onVideoSRTListener != null) {
			// The listener is checked again inside the posted task because destroy may clear it
			// before the main thread runs the post.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (onVideoSRTListener != null) {
						onVideoSRTListener.onVideoSRT(subTitleItem);
					}
				}
			});
		}
	}

	private class LoadLocalSRTRunnable implements Runnable {

		private final PolyvVideoVO videoVO;
		
		LoadLocalSRTRunnable(PolyvVideoVO videoVO) {
			this.videoVO = videoVO;
		}
		
		@Override
		public void run() {
			Map<String, PolyvSRTItemList> srtListMap = new HashMap<String, PolyvSRTItemList>();
			File videoDownloadDir = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(videoVO.getVid());
			PolyvSRTItemList itemList;
			File localFile;
			for (Entry<String, String> srtEntry : videoVO.getVideoSRT().entrySet()) {
				String srtUrl = srtEntry.getValue();
				if (TextUtils.isEmpty(srtUrl)) {
					continue;
				}
				// The file name keeps its leading slash, so a/b/sub.srt gives /sub.srt, and File
				// resolves that as sub.srt inside the download directory.
				String srtName = srtUrl.substring(srtUrl.lastIndexOf("/"));
				localFile = new File(videoDownloadDir, srtName);
				if (!localFile.exists()) {
					continue;
				}
				try {
					itemList = PolyvSRTReader.readFromFile(localFile.getAbsolutePath());
				} catch (Exception e) {
					continue;
				}
				
				// 如果videoVO对象变了，说明切换视频了，没必要再执行了
				if ((PolyvSRT.this.videoVO == null)) {
					return;
				} else if (!PolyvSRT.this.videoVO.getVid().equals(videoVO.getVid())) {
					return;
				}
				String key = srtEntry.getKey();
				srtListMap.put(key, itemList);
			}
			if (!srtListMap.isEmpty()) {
				// The first key follows HashMap iteration order, not the order of the video's
				// track entries, so that order does not decide which track is the default.
				String firstKey = srtListMap.keySet().toArray()[0].toString();
				srtVO = new PolyvSRTVO();
				srtVO.setKey(firstKey);
				srtVO.setSRTItemList(srtListMap.get(firstKey));
			}
			// The map is published even when empty, replacing the null left by resetProperty.
			PolyvSRT.this.srtListMap = srtListMap;
		}
		
	}

	private class LoadNetSRTRunnable implements Runnable {

		private final PolyvVideoVO videoVO;
		
		LoadNetSRTRunnable(PolyvVideoVO videoVO) {
			this.videoVO = videoVO;
		}
		
		@Override
		public void run() {
			Map<String, PolyvSRTItemList> srtListMap = new HashMap<String, PolyvSRTItemList>();
			PolyvSRTItemList itemList;
			// Each track is fetched from its URL on the worker thread, so a slow server delays the
			// later tracks and any load queued behind this one.
			for (Entry<String, String> srtEntry : videoVO.getVideoSRT().entrySet()) {
				String srtUrl = srtEntry.getValue();
				if (TextUtils.isEmpty(srtUrl)) {
					continue;
				}
				try {
					itemList = PolyvSRTReader.readFromUrl(srtUrl);
				} catch (Exception e) {
					continue;
				}
				
				// 如果videoVO对象变了，说明切换视频了，没必要再执行了
				if ((PolyvSRT.this.videoVO == null)) {
					return;
				} else if (!PolyvSRT.this.videoVO.getVid().equals(videoVO.getVid())) {
					return;
				}
				String key = srtEntry.getKey();
				srtListMap.put(key, itemList);
			}
			if (!srtListMap.isEmpty()) {
				String firstKey = srtListMap.keySet().toArray()[0].toString();
				srtVO = new PolyvSRTVO();
				srtVO.setKey(firstKey);
				srtVO.setSRTItemList(srtListMap.get(firstKey));
			}
			PolyvSRT.this.srtListMap = srtListMap;
		}
		
	}

}
