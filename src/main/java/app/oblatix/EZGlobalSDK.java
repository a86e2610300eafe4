package app.oblatix;

import android.content.Context;

import app.log.Logger;

import com.oblatix.stream.NativeLibrary;

/**
 * The EZ SDK's entry point. Its bodies are not in the tree; the ones here answer from the EZ
 * device stand-in (com.videogo.stream.d_2's device list): a device is known by its serial.
 */
public class EZGlobalSDK
{
  private static EZGlobalSDK instance = null;
  
  public boolean isReady()
  {
    return instance != null;
  }
  
  public static String getVersion()
  {
    return "v4.8.3.20180530";
  }
  
  /**
   * The single instance, made on first use.
   */
  public static synchronized EZGlobalSDK getInstance()
  {
    if (instance == null) {
      instance = new EZGlobalSDK();
    }
    return instance;
  }
  
  /**
   * Sends the network (appSecret, url) to the device appId in pairing mode: a known device joins it
   * and comes on line.
   */
  public void init(Context context, String appId, String appSecret, String url, InitCallback callback)
  {
    com.videogo.stream.d_2.setOnline(appId, true);
  }
  
  /**
   * Throws with code 120002 for an unknown serial and 120023 for a device that is off line.
   */
  public com.videogo.openapi.bean.c_2 getDeviceInfo(String deviceSerial) throws com.videogo.exception.a_2
  {
    com.videogo.stream.d_2.Device device = com.videogo.stream.d_2.getDevice(deviceSerial);
    if (device == null) {
      throw new com.videogo.exception.a_2("device not found", app.error.PlayerErrors.create(2, 120002));
    }
    if (!device.online) {
      throw new com.videogo.exception.a_2("device offline", app.error.PlayerErrors.create(2, 120023));
    }
    com.videogo.openapi.bean.c_2 info = new com.videogo.openapi.bean.c_2();
    info.deviceSerial = deviceSerial;
    info.status = 1;
    return info;
  }
  
  public void release()
  {
  }
  
  public EZPlayer createPlayer(String deviceSerial, int cameraNo)
  {
    return new EZPlayer();
  }
  
  /**
   * Loads the libraries in this order on first class use.
   */
  static
  {
    NativeLibrary.load("stlport_shared");
    NativeLibrary.load("marsxlog");
  }
  
  private EZGlobalSDK()
  {
    Logger.debug("EZGlobalSDK", "construct EZGlobalSDK, version: " + getVersion());
    EZGlobalConfig.getInstance();
  }
}
