/*
 * Re-arms the repeating redraw alarm; scheduling again replaces the earlier alarm that has an
 * equal PendingIntent rather than adding a second one.
 */
package core;

import android.content.Context;

import util.WidgetScheduler;

/**
 * Restores the periodic redraw when the service starts, since a reboot drops the alarm.
 */
public class UpdateDispatcher {

    public static void dispatch(Context context) {
        WidgetScheduler.schedule(context);
    }
}
