/*
 * Independent static helpers with no shared state. They cover relative-time and duration text,
 * megabyte sizes, colour strings, MD5 hex digests, a phone-number length check, bitmap loading,
 * process-name, version and device lookups through Android system services.
 */
package com.solnevia.android.live.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StringUtils {

  /**
   * time is in epoch seconds. Anything under an hour old, including future times, yields "刚刚". For
   * example, a delta of 7200 gives "2小时前" and 172800 gives "2天前".
   */
  public static String formatRelativeTime(long time) {
    long curr = System.currentTimeMillis() / 1000;
    long delta = curr - time;

    if (delta < 3600L) {
      return "刚刚";
    }
    else if (delta < 86400L) {
      return (delta / 3600L) + "小时前";
    }
    else if (delta < (86400L * 10L)) {
      return (delta / 86400L) + "天前";
    }
    else {
      // Ten days or older: the date is shown in the device's default time zone.
      return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
    }
  }

  /**
   * Searches the running app processes for pid and returns null if the list is null or no entry
   * matches.
   */
  public static String getProcessName(Context context, int pid) {
    ActivityManager mActivityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> runningApps =
        mActivityManager.getRunningAppProcesses();

    if (runningApps == null) {
      return null;
    }

    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
      if (procInfo.pid == pid) {
        return procInfo.processName;
      }
    }
    return null;
  }

  /**
   * Only the length is checked, so any 11-character string passes whatever its characters.
   */
  public static boolean isPhoneNumber(String phone) {
    if (phone != null && !phone.equals("") && phone.length() == 11) {
      return true;
    }
    else {
      return false;
    }
  }

  // 图片类
  public static Bitmap loadBitmap(String filename) {
    BitmapFactory.Options opt = new BitmapFactory.Options();
    // Decodes to 32-bit ARGB; decodeFile returns null if the file cannot be decoded.
    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
    return BitmapFactory.decodeFile(filename, opt);
  }

  /**
   * Returns the uppercase hex MD5 of s, always 32 characters for the 16-byte digest. getBytes uses
   * the platform default charset. A null s throws inside the try, so the result is null.
   */
  public static final String md5(final String s) {
    final String MD5 = "MD5";
    try {
      // Create MD5 Hash
      byte[] uniqueKey = s.getBytes();
      java.security.MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
      digest.update(uniqueKey);
      byte[] messageDigest = digest.digest();

      // Create Hex String
      StringBuilder builder = new StringBuilder();
      char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
          'F'};
      for (byte aMessageDigest : messageDigest) {
        // >>> works on the sign-extended int, so the & 0xf is what keeps the high nibble within
        // 0-15.
        builder.append(digits[(aMessageDigest >>> 4) & 0xf]);
        builder.append(digits[aMessageDigest & 0xf]);
      }
      return builder.toString();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String getVersionName(Context context) {
    // Returned unchanged if the package lookup fails.
    String version = "1.0.0";
    PackageManager pm = context.getPackageManager();
    PackageInfo pinfo;
    try {
      pinfo = pm.getPackageInfo(context.getPackageName(), 0);
      // For example, versionName "2.1" and versionCode 30 give "2.1 (Build30)", with no space
      // after Build.
      version = pinfo.versionName + " (Build" + pinfo.versionCode + ")";
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return version;
  }

  /**
   * Maker, screen size in pixels and app version, e.g. "Xiaomi, 1080x1920, 2.1 (Build30)".
   */
  public static String getDeviceInfo(Context context) {
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    return Build.MANUFACTURER + ", " + dm.widthPixels + "x" + dm.heightPixels + ", "
        + getVersionName(context);
  }

  /**
   * Divides by 1024², groups thousands and keeps at most one decimal: 1572864 gives "1.5M".
   */
  public static String formatMegabytes(long bytes) {
    return (bytes <= 0) ? "0M" : (new DecimalFormat("#,##0.#"))
        .format(bytes / Math.pow(1024, 2)) + "M";
  }

  /**
   * Same, but in whole megabytes. DecimalFormat rounds half-even by default, so 1572864 (1.5)
   * gives "2M".
   */
  public static String formatMegabytesWhole(long bytes) {
    return (bytes <= 0) ? "0M" : (new DecimalFormat("#,###")).format(bytes / Math.pow(1024, 2)) + "M";
  }

  /**
   * Hours do not wrap at 24: 3725 gives "01:02:05" and 90000 gives "25:00:00".
   */
  public static String formatDuration(int second) {
    int hour = second / 3600;
    int minute = (second % 3600) / 60;
    int seconds = ((second % 3600) % 60);
    return String.format("%02d:%02d:%02d", hour, minute, seconds);
  }

  /**
   * 将字符串转换为颜色值，支持 #RGB、#RRGGBB 和 #AARRGGBB 格式，其他输入返回 0
   */
  public static int parseColor(String color) {
    if (null == color || (color.length() != 4 && color.length() != 7 && color.length() != 9))
      return 0;

    // Each hex digit is doubled, as in "#FF8800", so "#F80" gives rgb(255, 136, 0).
    // The leading character is never checked, and non-hex digits throw NumberFormatException.
    if (color.length() == 4) {
      int red = Integer.valueOf(color.substring(1, 2), 16) * 17;
      int green = Integer.valueOf(color.substring(2, 3), 16) * 17;
      int blue = Integer.valueOf(color.substring(3, 4), 16) * 17;
      return Color.rgb(red, green, blue);
    }
    else if (color.length() == 7) {
      return Color.parseColor(color);
    }
    else if (color.length() == 9) {
      // The first pair is alpha, followed by red, green and blue.
      int alpha = Integer.valueOf(color.substring(1, 3), 16);
      int red = Integer.valueOf(color.substring(3, 5), 16);
      int green = Integer.valueOf(color.substring(5, 7), 16);
      int blue = Integer.valueOf(color.substring(7, 9), 16);
      return Color.argb(alpha, red, green, blue);
    }
    else {
      return 0;
    }
  }

  /**
   * Reads the number as hundredths and keeps one decimal by truncation: "1234" gives "12.3" and
   * "5" gives "0.0". Negative, null or non-numeric input gives "", since Integer.valueOf throws
   * NumberFormatException for null.
   */
  public static String formatTenths(String tenths) {
    int a = 0;
    int b = 0;
    int c = 0;

    String result = "";

    try {
      int value = Integer.valueOf(tenths);
      if (value < 0)
        return result;

      a = value % 10; // 百分位
      value = value / 10;

      b = value % 10; // 十分位
      value = value / 10;

      c = value; // 整数部分

      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(c).append(".").append(b);

      result = stringBuilder.toString();

    }
    catch (NumberFormatException e) {
      return result;
    }

    return result;
  }

}
