/*
 * Plays a camera or recorded stream, a cloud download or a local file through a native decoder
 * port onto an Android SurfaceHolder or SurfaceTexture, and keeps start-up, stall and error
 * statistics. openUrl creates a stream client; start then either opens the local file or starts
 * the stream, which arms watchdog messages on a Handler bound to the task manager's looper. Stream
 * errors and fired watchdogs go through handleStreamError and handleMessage into retryForError,
 * which restarts the stream on a new thread under streamLock until retryCount reaches 2 and then
 * reports to the error listener. A static map, guarded by retryMapLock and sampled every 10 ms by
 * one shared thread, buckets each player's frame gaps into stall times that stopPlayback turns
 * into ratios. Listener callbacks are always posted to the handler thread.
 */
package com.oblatix.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.oblatix.statistics.ErrorStats;
import com.oblatix.statistics.PlaybackStats;
import com.oblatix.statistics.StatisticsReporter;
import com.oblatix.statistics.StatsItem;
import com.oblatix.statistics.StatsRecord;
import com.oblatix.stream.DownloadCloudParam;
import com.oblatix.stream.EZStreamCallback;
import com.oblatix.stream.EZStreamClientManager;
import com.oblatix.stream.InitParam;
import com.oblatix.stream.JsonParser;
import com.oblatix.stream.Logger;
import com.oblatix.stream.StreamClient;
import com.oblatix.stream.TaskManager;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * Implements Handler.Callback to receive its own watchdog messages 100 to 103, and
 * EZStreamCallback so that it can be registered on the stream client in openUrl.
 */
public class EZMediaPlayer implements android.os.Handler.Callback, EZStreamCallback{
	/** 
     * 播放器状态监听器。 
     */  
    public static interface StateListener {
    }
	public enum ErrorCode {
		MEDIA_ERROR_UNKNOWN, // 错误未知
		MEDIA_ERROR_INVALID_TOKEN, // AccessToken错误
		MEDIA_ERROR_OUTOF_MEMORY, // 内存不足
		MEDIA_ERROR_SECRET_KEY, // 秘钥为空
		MEDIA_ERROR_TIMEOUT, // 连接超时
		MEDIA_ERROR_NO_SURFACE, // 没有 Surface 
	}
	public interface ErrorListener {
        /**
         * result is the raw code passed to notifyError, such as a stream error, 21 for a missing
         * secret key, or a player error offset by 5000, 6000, 8000 or 9000 depending on the setup
         * step that failed.
         */
        boolean onError(EZMediaPlayer mp, ErrorCode error, int result);//error表示错误类型，result表示返回值
    }
	
	public enum InfoCode {
        /**
         * 视频分辨率改变信息
         */
        MEDIA_INFO_VIDEO_SIZE_CHANGED,  
        /**
         * 请求token信息
         */
        MEDIA_INFO_NEED_TOKENS,  
        
        /**
         * 直连设备内网情况下，切换到内网流地址播放
         */
        MEDIA_INFO_SWITCH_TO_DIRECT_INNER,
        /**
         * 直连设备公网情况下，切换到外网流地址播放
         */
        MEDIA_INFO_SWITCH_TO_DIRECT_OUTER,
        /**
         * 平台取流方式，切换到P2P播放
         */
        MEDIA_INFO_SWITCH_TO_P2P,
        /**
         * 平台取流方式，切换到私有协议流播放
         */
        MEDIA_INFO_SWITCH_TO_PRIVATE_STREAM,
        /**
         * 穿透直连下，切换到穿透模式播放
         */
        MEDIA_INFO_SWITCH_TO_DIRECT_REVERSE,
        
        /**
         * 将要播放时调用
         */
        MEDIA_INFO_PLAY_PREPARED,  
        
        /**
         * 重试播放时调用
         */
        MEDIA_INFO_RETRY_PLAYING,  
	}
	
	/** 
     * 播放消息监听器。 
     */  
    public static interface InfoListener {
        boolean onInfo(EZMediaPlayer mp, InfoCode result);
    }

    public interface Callback {
    }

    public static class SystemTime {
    	/**
    	 * Field values are copied in order from the player's time structure in getSystemTime.
    	 */
    	SystemTime(int year, int month, int day, int hour, int minute, int second, int milliSecond) {
    		this.year = year;
    		this.month = month;
    		this.day = day;
    		this.hour = hour;
    		this.minute = minute;
    		this.second = second;
    		this.milliSecond = milliSecond;
    	}
    	
    	public int year;
    	public int month;
    	public int day;
    	public int hour;
    	public int minute;
    	public int second;
    	public int milliSecond;
    }
    
	StreamClient streamClient;
	/**
	 * Held by retryForError while it stops and restarts the stream and by releaseResources while
	 * it releases the client, so the client is not released halfway through a restart.
	 */
	ReentrantLock streamLock = new ReentrantLock();

	EZStreamClientManager clientManager = null;
	
	TaskManager taskManager = null;

	String startTime = null;
	String endTime = null;
	String deviceTime = null;
	
	byte[] keyBytes = null;

	int videoWidth = 0;
	int videoHeight = 0;
	String secretKey = null;
	/**
	 * Counts restarts made by retryForError; once it reaches 2 the next retry stops playback and
	 * reports the error instead. start, openUrl and pausePlayback reset it to 0.
	 */
	volatile int retryCount = 0;

	InitParam streamParam = null;
	
	String sessionId = null;
	
	String fileName = null;
	
	DownloadCloudParam downloadParam = null;
	
	boolean enableFec = false;

	/**
	 * When true, openFile applies secretKey before opening, and canStart refuses to start while
	 * stream params are set but no key is.
	 */
	volatile boolean encryptEnabled = false;

	volatile boolean started = false;
	
	volatile boolean paused = false;
	
	Handler handler = null;
	
	/**
	 * -1 means no decoder port is open; each player call and several getters check this first.
	 */
	volatile int playerPort = -1;
	
	/**
	 * Delay for watchdog message 101. setStreamParam replaces it with the param's timeout unless
	 * the manager's custom timeout is enabled.
	 */
	int timeoutMs = 15 * 1000;
	
	FileOutputStream fileOutput = null;
	
	String filePath = null;
	
	BufferedOutputStream bufferedOutput = null;
	
	PlaybackStats playbackStats = new PlaybackStats();
	
	// 当前播放状态的统计记录
	StatsRecord statsRecord = null;
	
	// 端到端播放耗时统计
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss:SSS", Locale.ENGLISH);
	/**
	 * Replaced with a fresh instance on each startStream, so costs computed in updateStatistics
	 * measure only the latest attempt.
	 */
	TimingStats timingStats = new TimingStats();
	
	// 播放器的实例
	Player player;
	
	// 是否结束播放
	AtomicBoolean released = new AtomicBoolean(false);
	
	String lastStatus = null;
	StreamClient.CameraViewListener streamStatus = null;
	
	/**
	 * Holds either a SurfaceHolder or a SurfaceTexture; bindSurface picks the player call by
	 * checking which type it is.
	 */
	Object surface;

	PlayerCallBack.PlayerDisplayCBEx displayCallback = new PlayerCallBack.PlayerDisplayCBEx() {

		@Override
		public void onDisplayYUV(Player param, ByteBuffer buffer, int length, int type,
				int width, int height, int cameraNo) {

			// Frames are ignored after release or when nobody listens, so size tracking only runs
			// while an info listener is set.
			if (released.get() || infoListener == null) {
				return;
			}

			if (width == 0 || height == 0) {
				return;
			}

			// Only a real change fires MEDIA_INFO_VIDEO_SIZE_CHANGED; for example repeated
			// 1280x720 frames notify once, and a switch to 640x360 notifies again.
			if (width != videoWidth || height != videoHeight) {
				videoWidth = width;
				videoHeight = height;
				notifyInfo(InfoCode.MEDIA_INFO_VIDEO_SIZE_CHANGED);
			}
		}
	};
	
	PlayerCallBack.PlayerPlayEndCB playEndCallback = new PlayerCallBack.PlayerPlayEndCB() {
		
		@Override
		public void onPlayEnd(int param, int state) {
			// The end of the played data is treated as a full stop, which clears started and frees
			// the port.
			EZMediaPlayer.this.stop();
		}
	};
	
	PlayerCallBack.PlayerEncryptTypeCB encryptCallback = new PlayerCallBack.PlayerEncryptTypeCB() {
		
		@Override
		public void onGetDecKey(int paramInt1, ByteBuffer buffer, int length, int paramInt2,
				int cameraNo) {
			// keyApplied is set by applyKey, so the decryption key from the player is applied at
			// most once, and not at all when openFile already applied secretKey.
			if (buffer == null || keyApplied) {
				return;
			}
			
			byte []bytes = new byte[length];
			buffer.get(bytes, 0, length);
			applyKey(bytes);
		}
	};

	ReentrantLock listenerLock = new ReentrantLock();

	EZMediaPlayer self;
	
	/**
	 * Throws a RuntimeException if the manager has no task manager, because the Handler used for
	 * every callback and watchdog needs its looper.
	 */
	public EZMediaPlayer(EZStreamClientManager manager) {
		this.clientManager = manager;
		taskManager = clientManager.getTaskManager();
		if (null == taskManager) {
			throw new RuntimeException("EZTaskMgr cannot be null");
		}
		
		handler = new Handler(taskManager.getLooper(), this);
		player = Player.f();
		self = this;
	}
	
	/**
	 * Starts the stream in one of three modes, chosen the same way in stopStreamClient: a download
	 * when downloadParam is set, live preview when neither deviceTime nor startTime is set,
	 * otherwise playback of the time range. Returns the client's result, or 4000 when there is no
	 * client.
	 */
	private int startStream() {
		released.set(false);
		if (null == streamClient) {
			handleStreamError(4000);
			return 4000;
		}
		
		timingStats = new TimingStats();
		Logger.debug("EZMediaPlayer", "streamtime_log startStream begin"); 
		int ret;
		if (downloadParam != null) {
			ret = streamClient.startDownload(downloadParam);
		} else if (deviceTime == null && startTime == null) {
			ret = streamClient.startPreview();
		} else {
			ret = streamClient.startPlayback(startTime, endTime, deviceTime);
		}
		Logger.debug("EZMediaPlayer", "streamtime_log startStream leave ret = " + ret); 
		
		// On success a watchdog is armed. Message 102 uses the header timeout only when a config
		// applies and headerTime is not yet set; otherwise message 101 uses timeoutMs (15000 ms
		// unless changed). On failure the error is recorded and then routed through
		// handleStreamError.
		if (ret == 0) {
			TimeoutConfig config = getHeaderTimeout();
			handler.removeMessages(102);
			if (config != null && timingStats.headerTime == 0) {
				handler.sendEmptyMessageDelayed(102, config.headerTimeout);
				Logger.debug("EZMediaPlayer", "send msg for header " + " timeout = " + config.headerTimeout);
			} else {
				handler.sendEmptyMessageDelayed(101, timeoutMs);
			}
		} else {
			// A failed start is first recorded as a start or play error by recordStreamTime, then
			// routed to a retry or a listener.
			recordStreamTime(ret);
			handleStreamError(ret);
		}
		
		return ret;
	}
	
	/**
	 * Statistics are collected before the client is stopped, since updateStatistics reads the
	 * client's statistics JSON.
	 */
	void stopStream() {
		updateStatistics();
		stopStreamClient();
	}
	
	private void stopStreamClient() {
		if (streamClient == null) {
			return;
		}
				
		if (downloadParam != null) {
			streamClient.stopDownload();
		} else if (deviceTime == null && startTime == null) {
			streamClient.stopPreview();
		} else {
			streamClient.stopPlayback();
		}
	}
	
	/**
	 * Codes 11 and 15 come from watchdogs and retries as well as from the client. 0 is ignored; 11
	 * retries after 500 ms through message 100; 7 and 8 go to the listener as an invalid token;
	 * other codes are retried when shouldRetry allows and otherwise reported as unknown.
	 */
	private void handleStreamError(int nRet) {
		switch (nRet) {
		case 0:
			return;
		case 11:
			scheduleRetryMessage();
			break;
		// Does not notify anyone; it only sets secretKeyErrorFlag, and only when started and
		// paused with streamMode 3.
		case 10423:
			if (started && paused) {
				if (streamParam != null && 3 == streamParam.streamMode) {
					secretKeyErrorFlag = true;
				}
			}
			break;
		case 7:
		case 8:
			notifyError(ErrorCode.MEDIA_ERROR_INVALID_TOKEN, nRet);
			break;
		// These codes first send an ErrorStats report carrying the current token, when one is set,
		// then fall through to the default handling below.
		case 20001:
		case 21008:
		case 21009:
		case 21208:
		case 21209:
			if (streamParam != null && streamParam.token != null && streamParam.token.length() > 0) {
				ErrorStats stats = new ErrorStats();
				stats.streamId = playbackStats.streamId;
				stats.time = System.currentTimeMillis();
				stats.token = streamParam.token;
				stats.errorCode = nRet;
				StatisticsReporter.getInstance().report(stats);
			}
			// 上报后按普通错误继续处理
		default:
			if (shouldRetry(nRet)) {
				retryForError(nRet);
				return;
			}
			notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, nRet);
			break;
		}	
	}
	
	private void reportSpeed(float speed) {
		// 不做处理
	}
	
	/**
	 * Keeps the first error in playbackStats.errorCode only while that value is -2, so later
	 * errors do not overwrite it. The listener runs on the handler thread under listenerLock, the
	 * same lock setErrorListener takes.
	 */
	private void notifyError(final ErrorCode error, final int result) {
		if (null != streamParam) {
			Logger.info("EZMediaPlayer", "onError sn = " + streamParam.deviceSerial +"_" + streamParam.channelNo +",error = " + error + "_" + result); 
		}
		
		if (playbackStats.errorCode == -2) {
			playbackStats.errorCode = result;
		} 
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					listenerLock.lock();
					if (EZMediaPlayer.this.errorListener != null) {
						EZMediaPlayer.this.errorListener.onError(EZMediaPlayer.this, error, result);
					}
				} finally {
					listenerLock.unlock();
				}
			} 
		});
	}
			
	private void notifyInfo(final InfoCode info) {
		
		if (infoListener == null) {
			return;
		}
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Checked again on the handler thread because destroy may clear the listener
				// between posting and running.
				if (EZMediaPlayer.this.infoListener != null) {
					EZMediaPlayer.this.infoListener.onInfo(EZMediaPlayer.this, info);
				}
			} 
		});
	}
	
	private void scheduleRetryMessage() {
		handler.sendEmptyMessageDelayed(100, 500);
	}
	
	/**
	 * Used by retryForError between stopping and restarting the stream; does nothing when no port
	 * is open.
	 */
	private void resetPlayerOptions() {
		if (playerPort != -1 && player != null) {
			player.q(playerPort, 1);
			player.q(playerPort, 2);
			player.q(playerPort, 3);
			player.q(playerPort, 4);
			player.q(playerPort, 5);
			player.q(playerPort, 6);
		}
	}
	
	/**
	 * Opens a local file on a newly obtained port and wires the display, end-of-file and key
	 * callbacks before binding the surface. Each failure after the port is obtained reports the
	 * player error plus an offset specific to that step (6000, 9000, 5000 or 8000), frees the port
	 * and resets playerPort to -1. The result is true only if every step succeeded.
	 */
	boolean openFile(String path) {
		playerPort = player.j();
		if (-1 == playerPort) {
			return false;
		}
		
		player.v(playerPort, new PlayerCallBack.PlayerFileRefCB() {
			
			@Override
			public void onFileRefDone(int param) {
			}
		});
		
		// The key must be applied before the file is opened; an apply failure returns false with
		// no error notification.
		if (encryptEnabled && secretKey != null && secretKey.length() > 0) {
			if (!applyKey(secretKey.getBytes())) {
				return false;
			}
		}
		
		if (!player.l(playerPort, path)) {
			Logger.error("EZMediaPlayer", "openFile is failed with: " + player.h(playerPort));
			return false;
		}
		 		
		if (!player.s(playerPort, displayCallback)) {
			int error = player.h(playerPort);
			player.d(playerPort);
			playerPort = -1;
			Logger.debug("EZMediaPlayer", "mPlayer.setDisplayCB error");
			notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, error + 6000);
			return false;
		}
		
		if (!player.u(playerPort, playEndCallback)) {
			int error = player.h(playerPort);
			player.d(playerPort);
			playerPort = -1;
			Logger.debug("EZMediaPlayer", "mPlayer.setFileEndCB error");
			notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, error + 9000);
			return false;
		}
		
		player.y(playerPort, 1);
		
		if (fastMode) {
			player.w(playerPort, 1);
		} else {
			player.w(playerPort, 0);
		}
		
		player.p(playerPort, 1, 0);
		player.p(playerPort, 2, 0);
		player.p(playerPort, 4, 0);
		player.p(playerPort, 8, 0);
		player.p(playerPort, 16, 0);
		player.p(playerPort, 32, 0);
		
		if (!player.t(playerPort, 1, encryptCallback)) {
			int error = player.h(playerPort);
			Logger.debug("EZMediaPlayer", "mPlayer.setEncryptTypeCallBack error = " + error);
			notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, error + 5000);
			player.d(playerPort);
			playerPort = -1;
			return false;
		}
		
		if (!bindSurface()) {
			int error = player.h(playerPort);
			player.a(playerPort);
			player.d(playerPort);
			playerPort = -1;
			Logger.debug("EZMediaPlayer", "mPlayer.play error");
			notifyError(ErrorCode.MEDIA_ERROR_UNKNOWN, error + 8000);
			return false;
		}
		
		// Sent only after the surface is bound, so listeners see PLAY_PREPARED only when output
		// can be shown.
		notifyInfo(InfoCode.MEDIA_INFO_PLAY_PREPARED);
		
		// A failure to enable FEC is only logged and does not fail the open.
		if (enableFec) {
			if (!player.c(playerPort)) {
				Logger.error("EZMediaPlayer", "enableFEC is failed with: " 
						+ player.h(playerPort));
			}
		}
		
		return true;
	}
	
	/**
	 * Starts the stream through checkAndStart and, on success, re-arms timeout 101, records this
	 * player in the shared stall map (except in download mode) and starts the shared monitor
	 * thread if none is alive.
	 */
	private boolean startPlaying() {
		final int result = checkAndStart();
		if (result == 0) {
			handler.removeMessages(101);
			handler.sendEmptyMessageDelayed(101, timeoutMs);
			if (downloadParam == null) {
				retryMapLock.lock();
				RetryInfo info = new RetryInfo();
				info.startTime = System.currentTimeMillis();
				retryInfoMap.put(self, info);
				retryMapLock.unlock();
			}
			
			if ((retryThread == null || !retryThread.isAlive()) && !retryInfoMap.isEmpty()) {
				retryThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Samples every registered player about every 10 ms and stops once the map
						// is empty, or clears the map and stops when interrupted.
						while (true) {
							if (retryInfoMap.isEmpty()) {
								break;
							}
							
							retryMapLock.lock();
							for (EZMediaPlayer player : retryInfoMap.keySet()) {
								RetryInfo info = retryInfoMap.get(player);
								if (player.player.e(player.playerPort, 5) > 0) {
									long now = System.currentTimeMillis();
									// Gaps count as stalls only after 15 misses, about 150 ms at
									// the 10 ms sampling rate. 15 to 29 misses go to shortStall,
									// 30 to 99 to mediumStall and 100 or more to longStall; for
									// example 40 misses with a 410 ms gap add 410 to mediumStall.
									if (info.missCount >= 15) {
										float duration = now - info.lastFrameTime;
										if (info.missCount < 30) {
											info.shortStall += duration;
											if (startTime == null && downloadParam == null && deviceTime == null) {
												player.reportSpeed(duration);
											}
										} else if (info.missCount >= 100) {
											info.longStall += duration;
										} else {
											info.mediumStall += duration;
											if (startTime == null && downloadParam == null && deviceTime == null) {
												player.reportSpeed(duration);
											}
										}
									}
									info.missCount = 0;
									info.lastFrameTime = now;
								} else {
									// Misses are counted only after a first positive result has
									// set lastFrameTime, so time before the first frame is not
									// counted as stall.
									if (info.lastFrameTime > 0) {
										info.missCount++;
										if (info.missCount % 100 == 0) {
											// 连续约1s没有取到数据
											if (startTime == null && downloadParam == null && deviceTime == null) {
												player.reportSpeed(1000);
											}
										}
									}
								}
							}
							retryMapLock.unlock();
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								retryMapLock.lock();
								retryInfoMap.clear();
								retryMapLock.unlock();
								break;
							}
						}
					}
				});
				retryThread.start();
			}
		}

		return result == 0;
	}
	
	/**
	 * Returns 2 when no client exists (reporting 4001) or when start was not called (reporting
	 * 4002), otherwise the result of startStream.
	 */
	private int checkAndStart() {
		int ret; 
		if (streamClient != null && started) {
			streamClient.setCancelled(false);
			ret = startStream();
		} else {
			ErrorCode error;
			if (streamClient == null) {
				Logger.debug("EZMediaPlayer", "mStreamClient = null");
				error = ErrorCode.MEDIA_ERROR_UNKNOWN;
				ret = 4001;
			} else {
				Logger.debug("EZMediaPlayer", "mIsStartPlaying = false");
				error = ErrorCode.MEDIA_ERROR_UNKNOWN;
				ret = 4002;
			}
			notifyError(error, ret);
			ret = 2;
		}
		return ret;
	}
	
	/**
	 * Tears down stream playback. Statistics are collected before freePlayer and stopStreamClient
	 * so the client's JSON is still readable.
	 */
	private void stopPlayback() {
		videoWidth = 0;
		videoHeight = 0;
		cancelPendingMessages();
		updateStatistics();
		
		// Each ratio is stall time over the elapsed time since startPlaying; for example 300 ms of
		// short stall over a 60000 ms session gives 0.005.
		RetryInfo info = retryInfoMap.get(this);
		if (info != null && statsRecord != null) {
			long now = System.currentTimeMillis();
			if (now - info.startTime > 0) {
				statsRecord.shortStallRatio = info.shortStall / (now - info.startTime);
				statsRecord.mediumStallRatio = info.mediumStall / (now - info.startTime);
				statsRecord.longStallRatio = info.longStall / (now - info.startTime);
			}
		}
		retryMapLock.lock();
		for (EZMediaPlayer player : retryInfoMap.keySet()) {
			if (player == self) {
				retryInfoMap.remove(player);
				break;
			}
		}
		retryMapLock.unlock();
		
		// freePlayer detaches the port from the client before stopStreamClient stops it.
		freePlayer();
		stopStreamClient();
	}
	
	/**
	 * Runs the retry on a new thread named after the device serial, channel and code, so the
	 * handler thread is not blocked while the stream is stopped and restarted.
	 */
	void retryForError(final int result) {
		StringBuilder builder = new StringBuilder("retryForError");
		if (null != streamParam) {
			builder.append("_").append(streamParam.deviceSerial)
				.append("_").append(streamParam.channelNo)
				.append("_").append(result);
			
			Logger.info("EZMediaPlayer", "retry sn = " + streamParam.deviceSerial +"_" + streamParam.channelNo 
					+",mRetryCount = " + retryCount +",result = " + result);
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// After two restarts, or once stop has cleared started, playback is torn down and
				// the error is reported; code 15 is reported as MEDIA_ERROR_TIMEOUT, anything else
				// as unknown.
				if (retryCount >= 2 || !started) {
					stopPlayback();
					ErrorCode error = ErrorCode.MEDIA_ERROR_UNKNOWN;
					if (result == 15) {
						error = ErrorCode.MEDIA_ERROR_TIMEOUT;
					}

					notifyError(error, result);
				} else {
					// On a timeout, the stream type that timed out is excluded from the next
					// attempt: type 1 sets bit 4, type 2 bit 1, type 3 bit 2 and type 6 bit 8 in
					// disabledTypes; type 7 resets mduAddressType to -1. Types 0 and 7 also clear
					// streamFlag.
					if (result == 15) {
						Logger.debug("EZMediaPlayer", "timeout");
						int streamType = getStreamType();
						if (streamParam != null) {
							timeoutFlag = true;
							if (streamType == 1) {
								streamParam.disabledTypes |= 4;
							} else if (streamType == 2) {
								streamParam.disabledTypes |= 1;
							} else if (streamType == 3) {
								streamParam.disabledTypes |= 2;
							} else if (streamType == 6) {
								streamParam.disabledTypes |= 8;
							} else if (streamType == 7) {
								streamParam.mduAddressType = -1;
							}
							
							if (streamType == 0 || streamType == 7) {
								if (streamParam.streamFlag != 0) {
									streamParam.streamFlag = 0;
								}
							}
							
							setStreamParam(streamParam);
						}
					} else if (result >= 10355 && result <= 10357) {
						if (streamParam != null) {
							streamParam.disabledTypes = -1;
							setStreamParam(streamParam);
						}
					}
					
					// 重置起始时间
					if ((startTime != null || downloadParam != null || deviceTime != null)) {
						// For playback, download or any set deviceTime, the restart resumes from
						// the player's current time, written as zero-padded year, month, day, T,
						// hour, minute, second and Z, 16 characters in all.
						SystemTime time = getSystemTime();
						if (time != null) {
							startTime = String.format("%04d%02d%02dT%02d%02d%02dZ", 
									time.year, time.month, time.day, time.hour, time.minute, time.second);
							}
						}
					
					// stop old stream
					videoWidth = 0;
					videoHeight = 0;
					player.m(playerPort, 1);
					cancelPendingMessages();
					
					// Stop, option reset and restart happen under streamLock so that
					// releaseResources cannot release the client in between; the restart is
					// skipped if stop ran meanwhile.
					try {
						streamLock.lock();
						stopStream();
						
						resetPlayerOptions();
	                    
						notifyInfo(InfoCode.MEDIA_INFO_RETRY_PLAYING);
						
						if (started) {
							// start new stream
							startStream();
						}
					} finally {
						streamLock.unlock();
					}
					
					// The play timeout is re-armed after every restart, so a new attempt that also
					// shows nothing retries again until retryCount reaches 2.
					handler.sendEmptyMessageDelayed(101, timeoutMs);
					player.m(playerPort, 0);
					
					retryCount++;
				}
			}
		}, builder.toString()).start();
	}
	
	void stopPlayerLocked() {
		videoWidth = 0;
		videoHeight = 0;
		cancelPendingMessages();
		freePlayer();
	}
	
	/**
	 * Returns 2 without storing anything when the param is null or there is no client; otherwise
	 * stores the param, may update timeoutMs, and returns the client's result.
	 */
	int setStreamParam(InitParam param) {
		if (param == null || streamClient == null) {
			return 2;
		}
		
		streamParam = param;
		if (param.timeout > 0 && !clientManager.customTimeoutEnabled) {
			timeoutMs = param.timeout;
		}
		
		return streamClient.setInitParam(param);
	}
	
	void releaseStreamClient() {
		if (streamClient != null) {			
			streamClient.detachPlayer(playerPort);
		}
	}
	
	/**
	 * The key length is passed in bits, so a 16-byte key is passed as 128. keyApplied is set even
	 * if the call fails.
	 */
	boolean applyKey(byte[] key) {
		keyApplied = true;
		return player.x(playerPort, 1, key, 8 * key.length);
	}
	
	/**
	 * Per-stream-type header and frame timeouts in milliseconds; startStream uses headerTimeout
	 * for message 102.
	 */
	static class TimeoutConfig {
		TimeoutConfig(int header, int frame) {
			headerTimeout = header;
			frameTimeout = frame;
		}
		
		int headerTimeout;
		int frameTimeout;
	}
	
	/**
	 * An error after a first frame goes to playErrorCode, and only the first is kept; before a
	 * first frame it goes to startErrorCode while that is 0 or negative, so the -2 set by
	 * updateStatistics can be replaced.
	 */
	void recordStreamTime(int result) {
		if (statsRecord == null) {
			return;
		}
		if (timingStats.firstFrameTime > 0 || statsRecord.firstFrameCost > 0) {
			if (statsRecord.playErrorCode == 0) {
				statsRecord.playErrorCode = result;
			}
		} else {
			if (statsRecord.startErrorCode <= 0) {
				statsRecord.startErrorCode = result;
			} 
		}
	}
	
	/**
	 * Returns null unless custom timeouts are enabled and the mode is live preview, then picks by
	 * stream type: type 0 gets 10000 ms for the header, types 1 gets 5000, types 2, 3 and 7 get
	 * 3000, and others null.
	 */
	TimeoutConfig getHeaderTimeout() {
		// 仅在开启超时定制且为预览取流时生效
		if (!clientManager.customTimeoutEnabled) {
			return null;
		}
		
		if (downloadParam != null || deviceTime != null || startTime != null) {
			return null;
		}
		
		int streamType = getStreamType();
		if (streamType == 0) {
			return new TimeoutConfig(10 * 1000, 15 * 1000);
		} else if (streamType == 1) {
			return new TimeoutConfig(5 * 1000, 4 *1000);
		} else if (streamType == 2) {
			return new TimeoutConfig(3 * 1000, 4 *1000);
		} else if (streamType == 3) {
			return new TimeoutConfig(3 * 1000, 4 *1000);
		} else if (streamType == 7) {
			return new TimeoutConfig(3 * 1000, 4 *1000);
		} else {
			return null;
		}
	}
	
	/**
	 * Static list of players opened through openUrl, guarded by playerListLock.
	 */
	static ArrayList<EZMediaPlayer> playerList = new ArrayList<EZMediaPlayer>();
		        
	// 每个播放器的卡顿统计
	static Map<EZMediaPlayer, RetryInfo> retryInfoMap = new HashMap<EZMediaPlayer, RetryInfo>();
	/**
	 * Guards retryInfoMap for the monitor thread, startPlaying and stopPlayback.
	 */
	static ReentrantLock retryMapLock = new ReentrantLock();
	/**
	 * One monitor thread is shared by all players; startPlaying starts a new one only when none is
	 * alive.
	 */
	static Thread retryThread = null;
	static class CloudStats {
		long beginTime;
		long serverTime;
		long finishTime;
	}
	
	static class TimingStats {
		long dataSize;
		long startTime = 0;
		long connectTime = 0;
		long headerTime = 0;
		long beginTime = 0;
		long finishTime = 0;
		long firstFrameTime = 0;
	}
	
	/**
	 * Returns null when there is no client or no JSON. beginTime and finishTime are divided by
	 * 1000, for example 5000000 becomes 5000.
	 */
	CloudStats fetchCloudStats() {
		if (null == streamClient) {
			return null;
		}
		String strJson = streamClient.getStatisticsJson();
		if (null == strJson) {
			return null;
		}
		CloudStats stats = JsonParser.fromJson(strJson, CloudStats.class);
		
		if (stats != null) {
			stats.beginTime /= 1000;
			stats.finishTime /= 1000;
		}
		
		return stats;
	}
	
	public void setStateListener(StateListener l) {
        this.stateListener = l;
    }
	/** 
     * 直接播放视频 
     *  
     * @param url 接口获得视频地址 
     * @param encryptEnabled 视频是否加密 
     */  
	public void openUrl(String url, boolean encryptEnabled) {
		// Stops and fully releases any previous session first, so each call starts with a new
		// client, cleared time and download settings, and retryCount 0.
		releaseResources();
		
		try {
			playerListLock.lock();
			this.downloadParam = null;
			this.streamParam = null;
			fileName = null;
			sessionId = url;
			retryCount = 0;					
			streamClient = clientManager.createClient(url);
			
			streamClient.setCallback(this);
			
			startTime = null;
			endTime = null;
			deviceTime = null;
			this.encryptEnabled = encryptEnabled;
			
			// playerList.add runs while playerListLock is held, matching the removal in
			// releaseResources.
			playerList.add(self);
			Logger.info("EZMediaPlayer", "add player playerCount = " + playerList.size() +",this = " + this);
		} finally {
			playerListLock.unlock();
		}
	}
	
	/**
	 * Order matters: stop tears down the port and watchdogs before the client is released under
	 * streamLock, and the player leaves the static list last.
	 */
	void releaseResources() {
	        stop();
	        
        try {
            this.streamLock.lock();
    		if (this.streamClient != null) {
    	        this.streamClient.release();
    	        this.streamClient = null;
    	    }
        } finally {
            this.streamLock.unlock();
        }
        
        try {
            playerListLock.lock();
        
    	    // Compares by identity and removes only the first match.
    	    for (int i = 0; i < playerList.size(); i++) {
    	        if (playerList.get(i) == this) {
    	             playerList.remove(i);
    	             Logger.info("EZMediaPlayer", "remove player playerCount = " 
    	                     + playerList.size() + ",this = " + this);
    	             break;
    	         }
            }
    	} finally {
    	    playerListLock.unlock();
    	}
	}
	
    /**
     * Clears all four watchdogs: 100 retry, 101 play timeout, 102 header timeout, 103 data
     * timeout.
     */
    void cancelPendingMessages() {
		handler.removeMessages(101);
		handler.removeMessages(100);
		handler.removeMessages(102);
		handler.removeMessages(103);
	}
	
	public void setErrorListener(ErrorListener listener) {
        try {
            listenerLock.lock();
            this.errorListener = listener;
        }  finally {
            listenerLock.unlock();
        }
	}
	
	public void setInfoListener(InfoListener l) {
        this.infoListener = l;
    }
	
	// 将Surface保存，在开始播放的时候传入
	public void setSurfaceHolder(SurfaceHolder sh) {
		// before is true only when a surface arrives where there was none. In that case, while
		// started, message 101 is armed again, because a 101 that fired without a surface did
		// nothing.
		boolean before = surface == null && sh != null;
		surface = sh;
		if (playerPort != -1 && player != null) {
			player.z(playerPort, 0, sh);
			
			if (before && started) {
				handler.sendEmptyMessageDelayed(101, timeoutMs);
			}
		}
	}
	
	/**
	 * Same as setSurfaceHolder but for a SurfaceTexture; both share the surface field, so the last
	 * call wins.
	 */
	public void setSurfaceTexture(SurfaceTexture st) {
		boolean before = surface == null && st != null;
		surface = st;
		if (playerPort != -1 && player != null) {
			player.A(playerPort, 0, st);
			
			if (before && started) {
				handler.sendEmptyMessageDelayed(101, timeoutMs);
			}
		}
	}
	
	void logStatisticItems(ArrayList<? extends StatsItem> items) {
		for (StatsItem item : items) {
			Logger.info("EZMediaPlayer", item.describe());
		}
	}
	
	void logStatistics() {
		Logger.info("EZMediaPlayer", "statistics begin");
		Logger.info("EZMediaPlayer", playbackStats.describe());
		logStatisticItems(playbackStats.firstItems);
		logStatisticItems((ArrayList) playbackStats.secondItems);
		logStatisticItems((ArrayList) playbackStats.thirdItems);
		logStatisticItems((ArrayList) playbackStats.fourthItems);
		logStatisticItems((ArrayList) playbackStats.fifthItems);
		logStatisticItems((ArrayList) playbackStats.sixthItems);
		logStatisticItems((ArrayList) playbackStats.seventhItems);
		logStatisticItems((ArrayList) playbackStats.eighthItems);
		Logger.info("EZMediaPlayer", "statistics end");
	}
	
	/**
	 * Releases everything and logs the accumulated statistics before dropping the listeners, so
	 * late callbacks find null listeners.
	 */
	public void destroy() {
		releaseResources();
		logStatistics();
		stateListener = null;
		this.errorListener = null;
		this.infoListener = null;
	}
	
	@Deprecated
	public Bitmap getCurrentFrame() {
		if (player == null || playerPort == -1) {
			return null;
		}
		if (videoWidth <= 0 || videoHeight <= 0) {
			return null;
		}
		
		// Buffer size is width times height times 3/2; for 1280x720 that is 1382400 bytes. Only
		// the returned length is decoded, and an OutOfMemoryError yields null.
		int bufSize = videoWidth * videoHeight * 3 / 2;
		try {
		    byte[] yuvBuffer = new byte[bufSize];
	        Player.MPInteger length = new Player.MPInteger();
	        if (true == player.g(playerPort, yuvBuffer, bufSize, length)) {
	            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	            return BitmapFactory.decodeByteArray(yuvBuffer, 0, length.a, bitmapOptions);
	        }
		} catch (OutOfMemoryError error) {
			return null;
		}
		
        return null;
	}
	
    /**
     * Returns -1 when there is no client; the timeout and header-timeout logic treat that as
     * matching no known type.
     */
    public int getStreamType() {
        return streamClient != null ? streamClient.getStreamType() : -1;
    }
	
    public SystemTime getSystemTime() {
        
        Player.MPSystemTime sysTime = new Player.MPSystemTime();
        // Returns null when no port is open or the player call fails; pause and retry then keep
        // the old startTime.
        if (playerPort == -1 || !player.k(playerPort, sysTime)) {
            return null;
        }
        return new SystemTime(sysTime.a, sysTime.b, sysTime.c, sysTime.d,
                sysTime.e, sysTime.f, sysTime.g);
    }
    /**
     * Runs on the task manager's looper. Message 101 acts only when a surface is set, 102 only if
     * no header time was recorded, and 103 only if no data begin time was recorded; each fired
     * watchdog is handled as error 15.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        Logger.debug("EZMediaPlayer", "handleMessage = " + what);
        switch (what) {
        case 100:
            // 取流错误后重试
            recordStreamTime(11);
            retryForError(11);
            break;
        case 101:
            // 播放超时
            if (surface != null) {
                recordStreamTime(15);
                retryForError(15);
            }
            break;
        case 102:
            // 头超时
            if (timingStats.headerTime == 0) {
                recordStreamTime(15);
                retryForError(15);
            }
            break;
        case 103:
            // 数据超时
            if (timingStats.beginTime == 0) {
                recordStreamTime(15);
                retryForError(15);
            }
            break;
        }
        return true;
    }
    
    /**
     * Starting is refused only when encryption is on, stream params are set, and no secret key is
     * given.
     */
    boolean canStart() {
            return !this.encryptEnabled || this.streamParam == null || this.secretKey != null;
        }
        
    /**
     * Detaches the port from the stream client before setting playerPort to -1, since
     * releaseStreamClient reads playerPort. Local files and streams use different close calls on
     * the port.
     */
    void freePlayer() {
        if (-1 != playerPort && player != null) {
            Logger.info("EZMediaPlayer", "freePlayer:" + playerPort);
            player.B(playerPort);            
            // 关闭快速模式
            player.w(playerPort, 0);           
            
            if (fileName != null) {
                player.a(playerPort);
            } else {
                player.b(playerPort);
            }
            player.d(playerPort);
        }
        
        releaseStreamClient();
        playerPort = -1;
    }

    /**
     * Has an effect only in playback, download or file mode while started and not already paused.
     * For a stream it saves the current player time into startTime, so the next startStream
     * resumes there, then stops the stream; nothing happens if that time cannot be read.
     */
    public synchronized void pausePlayback() {
        if (startTime == null && downloadParam == null && deviceTime == null && fileName == null) {
            return;
        }
        if (!started || paused) {
            return;
        }
        paused = true;
        if (fileName != null) {
            player.m(playerPort, 1);
        } else {
            SystemTime time = getSystemTime();
            
            if (time != null) {
                startTime = String.format("%04d%02d%02dT%02d%02d%02dZ", time.year, time.month, 
                        time.day, time.hour, time.minute, time.second);
                retryCount = 0;
                player.m(playerPort, 1);
                cancelPendingMessages();
                stopStream();
            }
        }
    }
    
    // 创建播放器后，将Surface交给Player开始播放
    boolean bindSurface() {
        // Any surface that is not a SurfaceHolder, null included, is passed as a SurfaceTexture.
        if (surface instanceof SurfaceHolder) {
            return player.n(playerPort, (SurfaceHolder) surface);
        } else {
            return player.o(playerPort, (SurfaceTexture) surface);
        }
    }
    
	/**
	 * Does nothing if already started. playbackStats.startTime is set only while negative, so it
	 * keeps the first start of this instance.
	 */
	public synchronized void start() {
		if (started) {
			return;
		}
		if (playbackStats.startTime < 0) {
			playbackStats.startTime = System.currentTimeMillis();
		}
		retryCount = 0;
		
		// Fails with MEDIA_ERROR_SECRET_KEY and code 21, leaving started false.
		if (!canStart()) {
			notifyError(ErrorCode.MEDIA_ERROR_SECRET_KEY, 21);
			return;
		}
		
		started = true;
		cancelPendingMessages();
		
		if (null != fileName) { // 本地视频播放
			openFile(fileName);
		} else {
			startPlaying();
		}
	}
    
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	
	/**
	 * Setting startTime or deviceTime switches startStream to playback; with both null it uses
	 * live preview unless a download param is set.
	 */
	public void setStreamParams(String startTime, String endTime, String deviceTime) {
		this.deviceTime = deviceTime;
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	/**
	 * Clears started before teardown so that a retry thread still running sees it and neither
	 * restarts nor loops.
	 */
	public void stop() {
		synchronized (this) {
			started = false;
			paused = false;
			cancelPendingMessages();
			if (null != fileName) { // 本地视频播放
				stopPlayerLocked();
			} else {
				stopPlayback();
			}
		}
	}
	
	public PlaybackStats getPlaybackStats() {
		return playbackStats;
	}
	
	public String getStreamId() {
		return playbackStats.streamId;
	}
	
	/**
	 * Queries the player only while the cached height is 0 and a port is open; both cached
	 * dimensions are updated together.
	 */
	public int getVideoHeight() {
		if (videoHeight == 0 && playerPort != -1) {
			Player.MPInteger width = new Player.MPInteger();
			Player.MPInteger height = new Player.MPInteger();
			player.i(playerPort, width, height);
			videoHeight = height.a;
			videoWidth = width.a;
		}
		return videoHeight;
	}
	
	public int getVideoWidth() {
		if (videoWidth == 0 && playerPort != -1) {
			Player.MPInteger width = new Player.MPInteger();
			Player.MPInteger height = new Player.MPInteger();
			player.i(playerPort, width, height);
			videoHeight = height.a;
			videoWidth = width.a;
		}
		return videoWidth;
	}

	private void updateStatistics() {
		// getAndSet marks the record as reported, so statistics are collected at most once per
		// record even though stop, pause and retry all call this.
		if (null == statsRecord || statsRecord.reported.getAndSet(true)) {
			return;
		}
		
		// When the client provides cloud statistics they replace the locally timed begin and
		// finish; serverTime is stored as the data size.
		CloudStats stats = fetchCloudStats();
		if (stats != null) {
			timingStats.beginTime = stats.beginTime;
			timingStats.finishTime = stats.finishTime;
			timingStats.dataSize = stats.serverTime;
		}
		
		statsRecord.beginTime = timingStats.beginTime;
		statsRecord.finishTime = timingStats.finishTime;
		// Rounds bytes up to whole KB: 1 byte gives 1, 1024 gives 1, 1025 gives 2.
		statsRecord.dataSizeKb = (timingStats.dataSize + 1023) >> 10;

		// 这些取流类型不统计各阶段耗时
		if (statsRecord.streamType != 8 
				&& statsRecord.streamType != 23
				&& statsRecord.streamType != 26 ) {
			// Each cost is measured from the stream start and is set only when its time was
			// recorded; for example a start at 1000 and a header at 1350 give a headerCost of 350.
			if (timingStats.startTime > 0) {
				if (timingStats.connectTime > 0) {
					statsRecord.connectCost = (int)(timingStats.connectTime - timingStats.startTime);
				}
				if (timingStats.headerTime > 0) {
					statsRecord.headerCost = (int)(timingStats.headerTime - timingStats.startTime);
				}
				if (timingStats.firstFrameTime > 0) {
					statsRecord.firstFrameDecodeCost = (int)(timingStats.firstFrameTime - timingStats.beginTime);
					statsRecord.firstFrameCost = (int)(timingStats.firstFrameTime - timingStats.startTime);
				}
				if (timingStats.beginTime > 0) {
					statsRecord.dataCost = (int)(timingStats.beginTime - timingStats.startTime);
				}
			}
		} else {
			// Stream types 8, 23 and 26 get -1 for every cost.
			statsRecord.connectCost = -1;
			statsRecord.headerCost = -1;
			statsRecord.firstFrameDecodeCost = -1;
			statsRecord.dataCost = -1;
			statsRecord.firstFrameCost = -1;
		}
		
		// 记录首帧
		if (playbackStats.firstFrameType == -1) {
			// The first record with a first frame fixes firstFrameType and its times and clears
			// the error code; later records leave these alone.
			if (timingStats.firstFrameTime > 0) {
				playbackStats.firstFrameType = statsRecord.streamType;
				playbackStats.firstFrameBeginTime = timingStats.beginTime;
				playbackStats.firstFrameTime = timingStats.firstFrameTime;
				playbackStats.errorCode = 0;
			}
		}
		// With no first frame yet, a start error still at 0 is marked -2.
		if (playbackStats.firstFrameType == -1) {
			if (statsRecord.startErrorCode == 0) {
				statsRecord.startErrorCode = -2;
			}			
		} else {
			playbackStats.errorCode = 0;
		}
	}

	/**
	 * Codes 10355 to 10357 are always retried outside download mode, and the first time this
	 * happens with retryCount at 2 or more, retryCount is decremented once, allowing one extra
	 * attempt. Codes strictly between 20000 and 30000 are mapped by subtracting 20000: 25410 is
	 * retried only for playback, listed codes are not retried, and any other code is. All codes
	 * outside both ranges are not retried.
	 */
	boolean shouldRetry(int ret) {
		if (!isDownloadMode() && ret >= 10355 && ret <= 10357) {
			if (retryCount >= 2 && !timeoutRetried) {
				retryCount --;
				timeoutRetried = true;
			}
			return true;
        }
		if (ret > 20000 && ret < 30000) {
			int mappedErr = ret - 20000;
			switch (mappedErr) {
			case 0:
				return false;
			case 5410:
				return startTime == null ? false : true;
			case 5400:
			case 5402:
			case 5404:
			case 5407:
			case 5409:
			case 5415:
			case 5451:
			case 5452:
			case 5454:
			case 5503:
			case 5544:
			case 5545:
			case 5546:
			case 5600:
			case 3:
				return false;
			default:
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True for every mode except live preview from a stream.
	 */
	boolean isDownloadMode() {
		return startTime != null || downloadParam != null || deviceTime != null || fileName != null;
	}
    
    /**
     * Static lock shared by all instances for playerList.
     */
    static ReentrantLock playerListLock = new ReentrantLock();
    
    // 配置是否支持快播，默认为false
    boolean fastMode = false;

	StateListener stateListener;

	private InfoListener infoListener;

	/**
	 * Replaced and read under listenerLock, except in destroy.
	 */
	ErrorListener errorListener;

	volatile int errorCount = 0;

	/**
	 * Set once by shouldRetry when it grants the single extra retry.
	 */
	volatile boolean timeoutRetried = false;

	/**
	 * Set by retryForError when a timeout retry updates the stream param.
	 */
	volatile boolean timeoutFlag = false;

	volatile boolean keyApplied = false;

	volatile boolean stoppedFlag = false;

	/**
	 * Set only by handleStreamError for code 10423 in the case described there.
	 */
	volatile boolean secretKeyErrorFlag = false;

	volatile int portState = -1;
}
