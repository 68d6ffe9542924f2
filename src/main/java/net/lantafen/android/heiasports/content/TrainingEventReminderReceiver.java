/*
 * Turns a reminder broadcast into a status-bar notification that opens the app's main activity
 * when tapped. The broadcast supplies the title, the text and the reminder id through the three
 * extras keys defined here. The reminder id serves as both the notification id and the
 * PendingIntent request code.
 */
package net.lantafen.android.heiasports.content;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;

import net.lantafen.android.heiasports.R;

public class TrainingEventReminderReceiver extends BroadcastReceiver {

  public static final String TITLE = "net.lantafen.android.heiasports.TrainingEventReminder.TITLE";
  public static final String TEXT = "net.lantafen.android.heiasports.TrainingEventReminder.TEXT";
  public static final String REMINDER_ID = "net.lantafen.android.heiasports.TrainingEventReminder.REMINDER_ID";
  
  private static final String TAG = "TrainingEventReminder";
  
  @Override
  public void onReceive(Context context, Intent intent) {
    Class<?> clazz;
    try {
      // The activity class is looked up by name from a string resource. If it can't be loaded, the
      // error is logged and no notification is shown.
      clazz = Class.forName(context.getString(R.string.main_class));
    } catch (ClassNotFoundException e) {
      Log.e(TAG, "Cannot find main activity class.");
      return;
    }
    
    // The long id is narrowed to int, and a missing extra gives 0. Reusing an id replaces the
    // notification shown earlier under it.
    int reminderId = (int) intent.getLongExtra(REMINDER_ID, 0);
    String title = intent.getStringExtra(TITLE);
    String text = intent.getStringExtra(TEXT);

    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = new Notification(R.drawable.notification_icon, null, System.currentTimeMillis());
    Intent mainIntent = new Intent(context, clazz);
    mainIntent.setAction(Intent.ACTION_MAIN);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras.
    PendingIntent launchIntent = PendingIntent.getActivity(context, reminderId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    notification.defaults |= Notification.DEFAULT_VIBRATE;
    notification.defaults |= Notification.DEFAULT_LIGHTS;
    // Auto-cancel removes the notification once it is tapped.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    notification.setLatestEventInfo(context, title, text, launchIntent);

    notificationManager.notify(reminderId, notification);
  }

}
