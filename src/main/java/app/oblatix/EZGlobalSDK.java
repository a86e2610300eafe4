package app.oblatix;

import android.content.Context;

import app.log.Logger;

public class EZGlobalSDK
{
  private static EZGlobalSDK instance = null;
  
  public boolean isReady()
  {
    throw null;
  }
  
  public static String getVersion()
  {
    return "v4.8.3.20180530";
  }
  
  /**
   * Can return null, because nothing in this class assigns instance. Callers must check.
   */
  public static EZGlobalSDK getInstance()
  {
    return instance;
  }
  
  public void init(Context context, String appId, String appSecret, String url, InitCallback callback)
  {
    throw null;
  }
  
  public com.videogo.openapi.bean.c_2 getDeviceInfo(String deviceSerial)
  {
    throw null;
  }
  
  public void release()
  {
    throw null;
  }
  
  public EZPlayer createPlayer(String deviceSerial, int cameraNo)
  {
    throw null;
  }
  
  /**
   * Loads the libraries in this order on first class use. A missing library throws
   * UnsatisfiedLinkError at that point.
   */
  static
  {
    System.loadLibrary("stlport_shared");
    System.loadLibrary("marsxlog");
  }
  
  private EZGlobalSDK()
  {
    Logger.debug("EZGlobalSDK", "construct EZGlobalSDK, version: " + getVersion());
    EZGlobalConfig.getInstance();
  }
}
