/*
 * Wraps the show-alarms intent as the action for a tap on a widget's clock.
 */
package util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

/**
 * Builds the intent behind a tap on a widget's clock area.
 */
public class IntentFactory {

    /**
     * Returns a PendingIntent that opens the clock app, or null when no app shows alarms.
     */
    public static PendingIntent createClockIntent(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        // resolveActivity returns null when no installed activity handles the action, and that is
        // where the null result comes from.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}
