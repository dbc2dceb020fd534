package core;

import android.os.Binder;

/**
 * The binder WidgetUpdateService hands to clients that bind to it; they call nothing on it.
 */
public class LocalBinder extends Binder {
}
