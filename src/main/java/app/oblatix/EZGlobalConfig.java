/*
 * Static holder for the shared Application and the current platform, which starts as
 * EZPlatformTypeNULL; getInstance returns null.
 */
package app.oblatix;

import android.app.Application;

public class EZGlobalConfig
{
  private static boolean initialized = false;
  
  public static EZGlobalConfig getInstance()
  {
    return null;
  }
  
  public static Application application = null;
  private static String appTag = "";
  
  public static EZPlatformType currentPlatform = EZPlatformType.EZPlatformTypeNULL;
}
