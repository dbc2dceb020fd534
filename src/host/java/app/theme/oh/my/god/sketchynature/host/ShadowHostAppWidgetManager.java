/*
 * Robolectric shadow of AppWidgetManager that turns an update addressed to a provider's
 * ComponentName into the id-based update of every widget bound to that provider.
 */
package app.theme.oh.my.god.sketchynature.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host part: Robolectric's AppWidgetManager drops updates addressed by ComponentName, which is how
 * all three providers push their picture. As the launcher would, this delivers such an update to
 * every widget placed for that provider.
 */
@Implements(AppWidgetManager.class)
public class ShadowHostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // The ids come from earlier bindAppWidgetId calls, so a provider must be bound before it
        // pushes.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
