/*
 * Restarts WidgetUpdateService through its static start whenever NetworkMonitor reports that the
 * device has become connected.
 */
package core;

import app.theme.oh.my.god.sketchynature.WidgetUpdateService;

/**
 * Back online, the service is started again, which reloads the weather.
 */
public class NetworkCallback {
    private final WidgetUpdateService service;

    public NetworkCallback(WidgetUpdateService service) {
        this.service = service;
    }

    public void onConnected() {
        WidgetUpdateService.start(service);
    }
}
