/*
 * Turns each time broadcast from TaskScheduler into a widget refresh through WidgetUpdateService's
 * static sendRefresh.
 */
package core;

import app.theme.oh.my.god.sketchynature.WidgetUpdateService;

/**
 * Each minute, or on a change of time, the widgets are redrawn so that their clocks follow.
 */
public class ServiceCallback {
    private final WidgetUpdateService service;

    public ServiceCallback(WidgetUpdateService service) {
        this.service = service;
    }

    public void onTimeChanged() {
        WidgetUpdateService.sendRefresh(service);
    }
}
