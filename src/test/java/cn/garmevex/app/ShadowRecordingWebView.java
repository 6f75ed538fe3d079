/*
 * Records every script passed to evaluateJavascript in a static list, then lets Robolectric's
 * WebView shadow handle it. The list is shared by all tests and cleared by StartExample.startApp.
 */
package cn.garmevex.app;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView shadow, keeping every script evaluated rather than only the last one. */
@Implements(WebView.class)
public class ShadowRecordingWebView extends ShadowWebView {

  static final List<String> scripts = new ArrayList<>();

  @Implementation
  @Override
  protected void evaluateJavascript(String script, ValueCallback<String> callback) {
    scripts.add(script);
    super.evaluateJavascript(script, callback);
  }
}
