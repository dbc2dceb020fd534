/*
 * An Android service keeps the app's home-screen widgets updated from two watcher objects and a
 * task scheduler. The static helpers send it commands as explicit intents. onCreate starts the
 * watchers and the scheduler. Each onStartCommand reads the current state from the app-state
 * monitor and routes the intent's action to the three widget providers. onDestroy, reached through
 * stop, tears down everything onCreate set up.
 */
package app.theme.oh.my.god.sketchynature;

import core.AppStateCallback;
import core.AppStateMonitor;
import core.InitHelper;
import core.LocalBinder;
import core.NetworkCallback;
import core.NetworkMonitor;
import core.PreferenceStore;
import core.ServiceCallback;
import core.TaskScheduler;
import core.UpdateDispatcher;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class WidgetUpdateService extends Service {

    /**
     * Handed unchanged to every client that binds through onBind.
     */
    private LocalBinder binder = new LocalBinder();
    /**
     * Holds the last value read from the app-state monitor. It is 0 until the first read, and it
     * keeps its old value while the monitor is null.
     */
    private int state = 0;
    private NetworkMonitor networkMonitor;
    private TaskScheduler taskScheduler;
    private AppStateMonitor appMonitor;

    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent("app.theme.oh.my.god.sketchynature.ACTION_WxiHlvpOGfw");
            // The explicit component sends the action only to this service, not to any other
            // receiver.
            intent.setComponent(new ComponentName(context, WidgetUpdateService.class));
            context.startService(intent);
        }
    }

    public static void sendRefresh(Context context) {
        if (context != null) {
            Intent intent = new Intent("app.theme.oh.my.god.sketchynature.ACTION_UepLHqlBVvl");
            intent.setComponent(new ComponentName(context, WidgetUpdateService.class));
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, WidgetUpdateService.class);
            // There is no action here. Stopping the service leads to onDestroy, which stops the
            // watchers and the scheduler.
            context.stopService(intent);
        }
    }

    /**
     * These static hooks let code holding a service reference switch the private watchers on or
     * off.
     */
    public static void startWatchersOf(WidgetUpdateService service) {
        service.startWatchers();
    }

    public static void stopWatchersOf(WidgetUpdateService service) {
        service.stopWatchers();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.startWatchers();
        this.taskScheduler = TaskScheduler.getInstance(this);
        this.taskScheduler.setCallback(new ServiceCallback(this));
        this.taskScheduler.start();
        InitHelper.init(this);
    }

    /**
     * Each monitor and its callback are created only while the field is null, but start runs on
     * every call. After stopWatchers clears the fields, the next call fetches the instances again
     * and attaches fresh callbacks.
     */
    private void startWatchers() {
        if (this.networkMonitor == null) {
            this.networkMonitor = NetworkMonitor.getInstance(this);
            this.networkMonitor.setCallback(new NetworkCallback(this));
        }
        this.networkMonitor.start();
        if (this.appMonitor == null) {
            this.appMonitor = AppStateMonitor.getInstance(this.getApplication());
            this.appMonitor.setCallback(new AppStateCallback(this));
        }
        this.appMonitor.start();
    }

    private void stopWatchers() {
        if (this.networkMonitor != null) {
            this.networkMonitor.stop();
            // Clearing the field makes startWatchers fetch the monitor and set its callback again.
            this.networkMonitor = null;
        }

        if (this.appMonitor != null) {
            this.appMonitor.stop();
            this.appMonitor = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }

        // If the watchers have been stopped, the providers get the previous state rather than a
        // fresh one.
        if (this.appMonitor != null) {
            this.state = this.appMonitor.getState();
        }

        // Each action refreshes the widget providers with the current state
        if ("app.theme.oh.my.god.sketchynature.ACTION_WxiHlvpOGfw".equals(action)) {
            MainWidgetProvider.refreshBattery(this, true, this.state);
            AlternateWidgetProvider.updateBatteryWithState(this, true, this.state);
            ExtraWidgetProvider.refreshWidgetWithBattery(this, true, this.state);
            UpdateDispatcher.dispatch(this);
        }
        else if ("app.theme.oh.my.god.sketchynature.ACTION_TItHABihNyH".equals(action)) {
            MainWidgetProvider.refreshWidget(this);
        }
        else if ("app.theme.oh.my.god.sketchynature.ACTION_UepLHqlBVvl".equals(action)) {
            MainWidgetProvider.setBatteryLevel(this, this.state);
            AlternateWidgetProvider.updateBatteryLevel(this, this.state);
            ExtraWidgetProvider.refreshBattery(this, this.state);
        }

        // This runs for every command, even when the action is null or unrecognised and no widget
        // was refreshed.
        PreferenceStore.getInstance(this.getApplicationContext()).refresh();

        // The system may restart a sticky service with a null intent. That intent gives a null
        // action, and the checks above handle it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopWatchers();
        // The null check covers a scheduler that was never set up or was already released.
        if (this.taskScheduler != null) {
            this.taskScheduler.stop();
            this.taskScheduler = null;
        }
    }
}
