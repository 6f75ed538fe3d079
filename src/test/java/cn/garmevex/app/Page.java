/*
 * Plays the page's side of the Capacitor bridge. Each message is posted as JSON to the bridge's
 * "androidBridge" interface with a fresh callback id. Answers are found by scanning the scripts
 * the WebView evaluated for that id, and events by scanning for a listener's id.
 */
package cn.garmevex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.MessageHandler;

import java.util.List;

/** Calls the Auth plugin as the page's JavaScript does, through the bridge's "androidBridge". */
final class Page {

  static final List<String> scripts = ShadowRecordingWebView.scripts;

  private final MessageHandler handler;
  private int callbacks;

  Page(MainActivity app) {
    // The handler is taken from the interfaces the shadow WebView recorded, so MainActivity's
    // bridge must already be built.
    handler = (MessageHandler) shadowOf(app.getBridge().getWebView()).getJavascriptInterface("androidBridge");
  }

  /** Calls a method with options given as JSON and waits until the page has its answer. */
  void call(String method, String options) {
    String id = send(method, options);
    await("\"callbackId\":\"" + id + "\"");
  }

  /** Listens for a plugin event; returns the callback id its events carry. */
  String listen(String event) { return send("addListener", "{\"eventName\":\"" + event + "\"}"); }

  private String send(String method, String options) {
    // Ids run cb1, cb2 and so on within one Page.
    String id = "cb" + ++callbacks;
    handler.postMessage("{\"type\":\"message\",\"pluginId\":\"Auth\",\"methodName\":\"" + method
        + "\",\"options\":" + options + ",\"callbackId\":\"" + id + "\"}");
    return id;
  }

  /** Runs the main looper until the WebView has evaluated a script holding text. */
  static String await(String text) {
    // The loop runs up to 500 rounds with a 10 ms sleep each, about five seconds of wall time,
    // before the test fails.
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      for (String js : scripts) if (js.contains(text)) return js;
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
    }
    fail("no script with " + text);
    // This line is never reached, because fail throws.
    return null;
  }

  static long count(String text) { return scripts.stream().filter(js -> js.contains(text)).count(); }
}
