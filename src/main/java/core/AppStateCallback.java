/*
 * Passes battery changes on to WidgetUpdateService: every reported change triggers a widget
 * refresh through the service's static sendRefresh.
 */
package core;

import app.theme.oh.my.god.sketchynature.WidgetUpdateService;

/**
 * A new battery level redraws the widgets, so their battery image follows it.
 */
public class AppStateCallback {
    private final WidgetUpdateService service;

    public AppStateCallback(WidgetUpdateService service) {
        this.service = service;
    }

    public void onStateChanged(int level) {
        WidgetUpdateService.sendRefresh(service);
    }
}
