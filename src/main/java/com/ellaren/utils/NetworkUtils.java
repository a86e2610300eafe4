/*
 * Answers connectivity questions from the ConnectivityManager's active network. Each check fetches
 * the active NetworkInfo afresh. isConnected accepts any connected type, while isConnectedAny
 * accepts only Wi-Fi or mobile, so an active Ethernet connection passes the first check but not
 * the second.
 */
package com.ellaren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
   public static NetworkInfo getNetworkInfo(Context context) {
      ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // getActiveNetworkInfo returns null when no network is active, which is why every caller
      // checks for null first.
      return connMgr.getActiveNetworkInfo();
   }

   public static boolean isConnectedAny(Context context) {
      // Makes two separate lookups, so the answer could change between the Wi-Fi check and the
      // mobile check.
      return isWifiConnected(context) || isMobileConnected(context);
   }

   public static boolean isConnected(Context context){
      NetworkInfo activeNetwork = getNetworkInfo(context);
      return activeNetwork != null && activeNetwork.isConnected();
   }

   /**
    * Check if there is a mobile connection.
    */
   public static boolean isMobileConnected(Context context){
      NetworkInfo info = getNetworkInfo(context);
      return (info != null
              && info.isConnected()
              && info.getType() == ConnectivityManager.TYPE_MOBILE);
   }

   /**
    * Check if there is a WiFi connection.
    */
   public static boolean isWifiConnected(Context context) {
      NetworkInfo info = getNetworkInfo(context);
      return (info != null
              && info.isConnected()
              && info.getType() == ConnectivityManager.TYPE_WIFI);
   }
}
