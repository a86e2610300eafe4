/*
 * Wraps playback behind one API that delegates to whichever backend exists, checked roughly in
 * this order: a software decoder, an EZMediaPlayer, then the stream player built in the
 * constructor. Media-player start and stop run as tasks on a single-thread executor, off the
 * caller's thread and in call order. Media-player errors and info events become Handler messages
 * through postMessage. Most methods return false, or null for captureBitmap, when neither a media
 * player nor a stream player exists.
 */
package app.oblatix;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import app.decoder.SoftDecoder;
import app.error.PlayerError;
import app.error.PlayerErrors;
import app.log.Logger;

import com.oblatix.player.EZMediaPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EZPlayer
  implements EZMediaPlayer.ErrorListener, EZMediaPlayer.InfoListener, EZMediaPlayer.StateListener
{
  private com.videogo.stream.d_2 streamPlayer = null;
  private EZMediaPlayer mediaPlayer;
  private SoftDecoder softDecoder;
  private boolean useSoftDecoder = false;
  
  /**
   * A single thread keeps queued media-player start and stop tasks in submission order.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  
  private Handler handler;
  private SurfaceHolder surfaceHolder;
  private String streamUrl;
  private boolean enableAudio = false;
  
  private SurfaceTexture surfaceTexture;
  
  /**
   * A timeout maps to PlayerErrors.create(2, 400034), and any other error code is wrapped as
   * create(31, errorCode2). Either error goes out as message 103 with error.code in arg1.
   */
  @Override
  public boolean onError(EZMediaPlayer mediaPlayer, EZMediaPlayer.ErrorCode errorCode, int errorCode2)
  {
    String msg = "mediaplayer onError. error is " + errorCode + ", error code is " + errorCode2;
    Logger.info("EZPlayer", msg);
    
    PlayerError error = null;
    if (EZMediaPlayer.ErrorCode.MEDIA_ERROR_TIMEOUT == errorCode) {
      error = PlayerErrors.create(2, 400034);
    } else {
      error = PlayerErrors.create(31, errorCode2);
    }
    postMessage(103, error.code, error);
    
    return false;
  }
  
  /**
   * Only a video size change produces messages: first 134 carrying "width:height", for example
   * "1280:720", then 102. Every info code returns true.
   */
  @Override
  public boolean onInfo(EZMediaPlayer mediaPlayer, EZMediaPlayer.InfoCode infoCode)
  {
    Logger.info("EZPlayer", "mediaplayer onInfo. info is " + infoCode);
    if (EZMediaPlayer.InfoCode.MEDIA_INFO_VIDEO_SIZE_CHANGED == infoCode)
    {
      postMessage(134, 0, mediaPlayer
        .getVideoWidth() + ":" + 
        mediaPlayer.getVideoHeight());
      postMessage(102, 0, null);
    }
    return true;
  }
  
  public EZPlayer()
  {
    // If the stream player cannot be built, the exception is logged and streamPlayer stays null,
    // so the stream-backed methods become no-ops or return false.
    try
    {
      this.streamPlayer = new com.videogo.stream.d_2(null, null);
    }
    catch (com.videogo.exception.a_2 e)
    {
      Logger.error("EZPlayer", e.fillInStackTrace());
    }
  }
  
  public Bitmap captureBitmap()
  {
    // A media player takes precedence over the stream player for frame capture.
    if (this.mediaPlayer != null) {
      return this.mediaPlayer.getCurrentFrame();
    }
    if (this.streamPlayer == null) {
      return null;
    }
    return this.streamPlayer.b();
  }
  
  public void release()
  {
    if (this.executor != null)
    {
      // shutdownNow after shutdown drops any queued start or stop tasks and interrupts a running
      // one. The executor is then nulled.
      this.executor.shutdown();
      this.executor.shutdownNow();
      this.executor = null;
    }
    if (this.mediaPlayer != null)
    {
      // With a media player present, release ends here after destroy, and softDecoder and
      // streamPlayer are left as they are.
      this.mediaPlayer.destroy();
      return;
    }
    if (this.softDecoder != null)
    {
      this.softDecoder.stop();
      this.softDecoder = null;
    }
    if (this.streamPlayer == null) {
      return;
    }
    this.streamPlayer.d();
    this.streamPlayer = null;
  }
  
  protected void postMessage(int what, int arg1, Object obj)
  {
    // Without a handler the message is dropped silently.
    if (this.handler != null)
    {
      Message message = Message.obtain();
      message.what = what;
      message.arg1 = arg1;
      message.obj = obj;
      this.handler.sendMessage(message);
    }
  }
  
  public boolean setHandler(Handler handler)
  {
    // Only the media-player path keeps the handler in this.handler. Otherwise the handler goes
    // straight to the stream player and this.handler is left unchanged.
    if (this.mediaPlayer != null)
    {
      this.handler = handler;
      return true;
    }
    if (this.streamPlayer == null) {
      return false;
    }
    this.streamPlayer.e(handler);
    
    return true;
  }
  
  public void setStreamUrl(String streamUrl)
  {
    if (this.streamPlayer == null) {
      return;
    }
    this.streamPlayer.f(streamUrl);
  }
  
  public boolean setSurfaceHolder(SurfaceHolder holder)
  {
    // Passing the holder that is already set returns false and changes nothing. The holder is
    // stored before dispatch, so a later startPlay can use it even when no backend takes it now.
    if ((this.surfaceHolder != null) && (holder == this.surfaceHolder)) {
      return false;
    }
    this.surfaceHolder = holder;
    if (this.softDecoder != null)
    {
      this.softDecoder.setSurface(holder);
      
      return true;
    }
    if (this.mediaPlayer != null)
    {
      this.mediaPlayer.setSurfaceHolder(holder);
      
      return true;
    }
    if (this.streamPlayer == null) {
      return false;
    }
    this.streamPlayer.g(holder);
    
    return true;
  }
  
  public void setSoundEnabled(boolean enabled)
  {
    if (this.streamPlayer == null) {
      return;
    }
    this.streamPlayer.h(enabled);
  }
  
  public boolean startPlay()
  {
    // Each call builds a fresh decoder from streamUrl. A SurfaceTexture, if set, is used in
    // preference to the SurfaceHolder.
    if (this.useSoftDecoder)
    {
      this.softDecoder = SoftDecoder.create(this.streamUrl);
      this.softDecoder.setHandler(this.handler);
      if (this.surfaceTexture != null) {
        this.softDecoder.setSurface(this.surfaceTexture);
      } else {
        this.softDecoder.setSurface(this.surfaceHolder);
      }
      this.softDecoder.setAudioEnabled(this.enableAudio);
      this.softDecoder.start();
      
      return true;
    }
    if (this.mediaPlayer != null)
    {
      // Returns true as soon as the task is queued, before start has run. The task rechecks
      // mediaPlayer because the field may have changed by the time it runs.
      this.executor.submit(new Runnable()
      {
        @Override
        public void run()
        {
          if (EZPlayer.this.mediaPlayer != null)
          {
            EZPlayer.this.mediaPlayer.setSurfaceHolder(EZPlayer.this.surfaceHolder);
            EZPlayer.this.mediaPlayer.start();
          }
        }
      });
      return true;
    }
    if (this.streamPlayer == null) {
      return false;
    }
    this.streamPlayer.j();
    
    return true;
  }
  
  public boolean startTalk()
  {
    // Talk works only through the stream player.
    if (this.streamPlayer == null) {
      return false;
    }
    this.streamPlayer.k();
    
    return true;
  }
  
  public boolean stopPlay()
  {
    if (this.useSoftDecoder)
    {
      // If useSoftDecoder is set but no decoder is running, control falls through to the
      // media-player and stream-player paths.
      if (this.softDecoder != null)
      {
        this.softDecoder.stop();
        this.softDecoder = null;
        
        return true;
      }
    }
    if (this.mediaPlayer != null)
    {
      // Message 133 is posted from the executor thread after stop returns.
      this.executor.submit(new Runnable()
      {
        @Override
        public void run()
        {
          if (EZPlayer.this.mediaPlayer != null)
          {
            EZPlayer.this.mediaPlayer.stop();
            EZPlayer.this.postMessage(133, 0, null);
          }
        }
      });
      return true;
    }
    if (this.streamPlayer == null) {
      return false;
    }
    this.streamPlayer.l();
    
    return true;
  }
  
  public boolean stopTalk()
  {
    if (this.streamPlayer == null) {
      return false;
    }
    this.streamPlayer.m();
    
    return true;
  }
}
