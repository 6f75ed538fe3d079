/*
 * Connects the page to the native input windows and to the overlay field. load gives both
 * activities one callback, and that callback turns every window result or cancel into a single
 * "result" event. The open methods copy the call's options into intent extras and start the
 * matching activity. authResult passes the page's verdict back to whichever window is current. The
 * overlay methods forward position and style to OverlayInput and relay its change and done
 * callbacks to the page as events.
 */
package cn.garmevex.app;

import android.content.Intent;
import android.graphics.Color;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * The app's plugin for native input: opens the password and text-entry windows and passes the
 * page's verdict back to them, and lays the overlay field over the page.
 */
@CapacitorPlugin(name = "Auth")
public class AuthPlugin extends Plugin {

  @Override
  public void load() {
    // Both windows share this one callback, so the event name never tells them apart; the result
    // object carries its own scope, which is "password" or "text" in the tests.
    PasswordActivity.setBridge(this::submit);
    TextEntryActivity.setBridge(this::submit);
  }

  /** A window's result, or its closing without one, reaches the page as one "result" event. */
  private void submit(JSObject result, boolean cancelled) {
    JSObject data = new JSObject();
    data.put("result", result);
    data.put("cancelled", cancelled);
    notifyListeners("result", data);
  }

  @PluginMethod
  public void openPassword(PluginCall call) {
    Intent i = new Intent(getContext(), PasswordActivity.class);
    // A missing "mode" becomes a null extra; the tests that open with {} still get the change
    // form.
    i.putExtra("mode", call.getString("mode"));
    getActivity().startActivity(i);
    call.resolve();
  }

  @PluginMethod
  public void openTextEntry(PluginCall call) {
    Intent i = new Intent(getContext(), TextEntryActivity.class);
    // A missing key becomes a null extra, so the activity supplies its own defaults; in the tests
    // a blank title is replaced by a default.
    for (String key : new String[] {"title", "hint", "value", "confirm"}) {
      i.putExtra(key, call.getString(key));
    }
    // This is 0 when absent; in the tests a maxLength of 4 rejects a preset value of 6 characters.
    i.putExtra("maxLength", call.getInt("maxLength", 0));
    getActivity().startActivity(i);
    call.resolve();
  }

  /** The page's verdict on a submitted result, for the window that is open. */
  @PluginMethod
  public void authResult(PluginCall call) {
    boolean success = call.getBoolean("success", false);
    String message = call.getString("message");
    // Both windows are offered the verdict and a window that is not open is null and skipped, so
    // one call serves either window.
    PasswordActivity pw = PasswordActivity.current();
    if (pw != null) pw.onAuthResult(success, message);
    TextEntryActivity te = TextEntryActivity.current();
    if (te != null) te.onAuthResult(success, message);
    call.resolve();
  }

  @PluginMethod
  public void show(PluginCall call) {
    // OverlayInput resolves the call through call::resolve instead of it being resolved here, so
    // the page's promise settles once the overlay has acted; in the tests a width of 0 shows
    // nothing.
    OverlayInput.show(getActivity(), getBridge().getWebView(), call.getString("text"),
        call.getInt("left", 0), call.getInt("top", 0), call.getInt("width", 0), call.getInt("height", 0),
        call.getFloat("textSize", 0f), Color.parseColor(call.getString("textColor", "#000000")),
        call.getInt("padLeft", 0), call.getInt("maxLength", 0),
        call.getBoolean("center", false), call.getBoolean("bordered", false),
        new OverlayInput.JSBridge() {
          // Each edit and each commit reaches the page as a "change" or "done" event holding the
          // whole current text.
          @Override public void onChange(String text) { notifyListeners("change", new JSObject().put("text", text)); }
          @Override public void onDone(String text) { notifyListeners("done", new JSObject().put("text", text)); }
        },
        call::resolve);
  }

  @PluginMethod
  public void move(PluginCall call) {
    OverlayInput.move(call.getInt("left", 0), call.getInt("top", 0), call.getInt("width", 0), call.getInt("height", 0));
    call.resolve();
  }

  @PluginMethod
  public void finish(PluginCall call) {
    OverlayInput.finish();
    call.resolve();
  }

  @PluginMethod
  public void hide(PluginCall call) {
    OverlayInput.hide();
    call.resolve();
  }

  @PluginMethod
  public void isShowing(PluginCall call) {
    call.resolve(new JSObject().put("value", OverlayInput.isShowing()));
  }
}
