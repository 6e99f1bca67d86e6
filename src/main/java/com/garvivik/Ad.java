package com.garvivik;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

public class Ad {
  /**
   * Posts text under the app's name and icon; tapping it sends pendingIntent. A later call with
   * the same id replaces the notification.
   */
  public static void ShowNotification(
      Context context, String text, PendingIntent pendingIntent, int id) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    ApplicationInfo info = context.getApplicationInfo();
    Notification.Builder builder;
    // Channels exist from Android 8 (API 26); minSdkVersion is lower.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(new NotificationChannel(
          "wedo1", info.loadLabel(context.getPackageManager()),
          NotificationManager.IMPORTANCE_DEFAULT));
      builder = new Notification.Builder(context, "wedo1");
    } else {
      builder = new Notification.Builder(context);
    }
    builder.setSmallIcon(info.icon)
        .setContentTitle(info.loadLabel(context.getPackageManager()))
        .setContentText(text)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true);
    manager.notify(id, builder.build());
  }
}
