/*
 * Posts a reminder notification once a day. SetAlarm schedules a repeating broadcast aimed back at
 * this receiver. Each time the alarm fires, onReceive builds a notification that opens
 * MainActivity when tapped.
 */
package online.lorvovo.download.app.gileghesseh;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Alarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification once the user taps it.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_play_arrow_black_24dp)
                .setContentTitle(context.getString(R.string.alarm_title))
                .setContentText(context.getString(R.string.alarm_text))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each day's notification replace the previous one instead of
        // stacking.
        nm.notify(0, notification);
    }

    public void SetAlarm(Context context) {
        // the same request code and intent each time, so the alarm is replaced, not added
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, Alarm.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. The first firing comes one day
        // after this call, then once every day.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pi);
    }
}
