/*
 * Arms and disarms a half-hourly alarm that starts WidgetUpdateService. schedule and cancel build
 * the PendingIntent the same way, so AlarmManager treats them as the same alarm: scheduling again
 * replaces it, and cancel removes it.
 */
package util;

import app.theme.oh.my.god.sketchynature.WidgetUpdateService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The periodic redraw: an inexact repeating alarm that starts WidgetUpdateService with the
 * action that redraws the widgets.
 */
public class WidgetScheduler {
    private static final long INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

    public static void schedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so an alarm that falls due waits for the next wake; the
        // first firing is one interval from now.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL, INTERVAL,
                createUpdateIntent(context));
    }

    public static void cancel(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createUpdateIntent(context));
    }

    private static PendingIntent createUpdateIntent(Context context) {
        Intent intent = new Intent("app.theme.oh.my.god.sketchynature.ACTION_TItHABihNyH");
        intent.setComponent(new ComponentName(context, WidgetUpdateService.class));
        return PendingIntent.getService(context, 0, intent, 0);
    }
}
