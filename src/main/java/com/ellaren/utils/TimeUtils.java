/*
 * Formats epoch milliseconds as a date-time string and turns a millisecond difference into an
 * upper-case relative-time label. formatTimeAgo picks the largest whole unit, checking days, then
 * hours, then minutes, then seconds.
 */
package com.ellaren.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
   private static DateFormat fullTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
   private static DateFormat shortTimestampFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);

   public static String formatTimestamp(long timestamp) {
      Date date = new Date(timestamp);
      // A new formatter is built for each call with the default locale and time zone, and the time
      // part also uses hyphens.
      DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");

      return formatter.format(date);
   }

   public static String formatTimeAgo(long timeDifference) {
      StringBuffer stringBuffer = new StringBuffer();

      // Anything under one second, including negative differences, is reported as "AGORA".
      if(timeDifference < 1000) {
         return "AGORA";
      }

      // There are 86,400,000 ms in a day; 90,000,000 ms gives 1 and the result "HÁ 1 DIA " — only
      // this branch adds the trailing space.
      long days = timeDifference / 86400000L;
      if(days > 0) {
         stringBuffer.append(days).append(days == 1 ? " DIA" : " DIAS");
         return "HÁ " + stringBuffer.toString() + " ";
      }
      // Reached only below one day; for example, 7,200,000 ms gives "HÁ 2 HORAS".
      long hours = timeDifference / 3600000L;
      if(hours > 0) {
         stringBuffer.append(hours);
         stringBuffer.append(hours == 1 ? " HORA" : " HORAS");
         return "HÁ " + stringBuffer.toString();
      }
      // Reached only below one hour; 60,000 ms gives "HÁ 1 MINUTO".
      long minutes = timeDifference / 60000L;
      if(minutes > 0) {
         stringBuffer.append(minutes);
         stringBuffer.append(minutes == 1 ? " MINUTO" : " MINUTOS");
         return "HÁ " + stringBuffer.toString();
      }
      long seconds = timeDifference / 1000L;
      // Here the difference is between 1,000 and 59,999 ms, so seconds is always positive; the
      // unit is always plural, so 1,500 ms gives "HÁ 1 SEGUNDOS".
      if(seconds > 0) {
         stringBuffer.append(seconds);
         stringBuffer.append(" SEGUNDOS");
      }
      return "HÁ " + stringBuffer.toString();
   }
}
