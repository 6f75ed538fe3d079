/*
 * Shared start-up for the tests, plus a runnable example. startApp clears the recorded scripts,
 * sets the WebView package Android reports, brings MainActivity up to visible and drains the main
 * looper. The start test then idles five seconds more and prints the loaded URL and each evaluated
 * script.
 */
package cn.garmevex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app under Robolectric, which stands in for Android, and prints what reached the
 * WebView. Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

  /** Does the host's part, then builds MainActivity through create, start, resume and shows it. */
  static ActivityController<MainActivity> startApp() {
    ShadowRecordingWebView.scripts.clear();
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.android.webview";
    webView.versionName = "130.0.6723.58";
    // Sets the package that WebView.getCurrentWebViewPackage returns while the activity starts.
    ShadowWebView.setCurrentWebViewPackage(webView);
    ActivityController<MainActivity> app =
        Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
    // Drains work posted during start so the bridge and its plugins are ready before callers use
    // them.
    shadowOf(Looper.getMainLooper()).idle();
    return app;
  }

  @Test
  public void start() {
    MainActivity app = startApp().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    System.out.println("loaded: " + shadowOf(app.getBridge().getWebView()).getLastLoadedUrl());
    for (String js : ShadowRecordingWebView.scripts) System.out.println("evaluated: " + js);
  }
}
