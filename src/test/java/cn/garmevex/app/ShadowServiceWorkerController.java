/*
 * Makes getInstance return one shared controller whose settings are null and whose client setter
 * does nothing. The bridge can therefore hand over its client at start without failing. It takes
 * effect only where Robolectric is configured to use it.
 */
package cn.garmevex.app;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the device's ServiceWorkerController, which Robolectric does not supply: the
 * bridge hands it its service-worker client at start, which no service worker here calls.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {

  private static final ServiceWorkerController INSTANCE = new ServiceWorkerController() {
    @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }

    @Override public void setServiceWorkerClient(ServiceWorkerClient c) {}
  };

  @Implementation
  protected static ServiceWorkerController getInstance() { return INSTANCE; }
}
