/*
 * Starts MainActivity under Robolectric and checks what it sets up. That covers the bridge's Auth
 * and HeliUpdater plugins and a WebView with no haptics, long press, or file and content access.
 * It also covers a top margin equal to the status bar, light window chrome, and the scripts sent
 * to the page for insets, the keyboard and pausing. Scripts come from the shared recorded list,
 * which startApp clears, so each test sees only its own.
 */
package cn.garmevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.Bridge;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private static final List<String> scripts = Page.scripts;

  private static String lastScript() { return scripts.get(scripts.size() - 1); }

  @Test
  public void startBuildsBridgeWithPluginsAndLockedDownWebView() {
    Bridge bridge = StartExample.startApp().get().getBridge();
    assertNotNull(bridge.getPlugin("Auth"));
    assertNotNull(bridge.getPlugin("HeliUpdater"));
    WebView wv = bridge.getWebView();
    assertFalse(wv.isHapticFeedbackEnabled());
    // The long-click listener returns true, so it consumes every long press.
    assertTrue(shadowOf(wv).getOnLongClickListener().onLongClick(wv));
    WebSettings s = wv.getSettings();
    assertTrue(s.getDomStorageEnabled());
    assertFalse(s.getAllowFileAccess());
    assertFalse(s.getAllowContentAccess());
  }

  @Test
  public void webViewSitsBelowStatusBarAndPageGetsInsetScript() {
    MainActivity app = StartExample.startApp().get();
    // The looper is advanced 400 ms so that work posted with a delay has run before the margin and
    // the script are read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    // Reads the platform's status_bar_height dimen; the script's src:'resource' marks that this is
    // the height sent.
    int id = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
    int statusBar = app.getResources().getDimensionPixelSize(id);
    assertTrue(statusBar > 0);
    ViewGroup.MarginLayoutParams lp =
        (ViewGroup.MarginLayoutParams) app.getBridge().getWebView().getLayoutParams();
    assertEquals(statusBar, lp.topMargin);
    String js = lastScript();
    // The CSS variables stay at 0px while the WebView's top margin holds the height; the raw
    // height reaches the page only in window.__heliInset.
    assertTrue(js.contains("s.setProperty('--sat','0px');"));
    assertTrue(js.contains("s.setProperty('--kbh','0px');"));
    assertTrue(js.contains("window.__heliInset={sat:" + statusBar + ",kbh:0,src:'resource'"));
    assertTrue(js.contains("r.classList.add('has-notch');"));
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void keyboardHeightIsSentInDpAndItsClosingOnce() {
    MainActivity app = StartExample.startApp().get();
    View decor = app.getWindow().getDecorView();
    ViewCompat.dispatchApplyWindowInsets(decor, new WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 840)).build());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(lastScript().contains("s.setProperty('--kbh','420px');"));
    assertTrue(lastScript().contains("r.classList.add('kb-open');"));

    int before = scripts.size();
    // An inset set with nothing in it means the keyboard has closed.
    ViewCompat.dispatchApplyWindowInsets(decor, new WindowInsetsCompat.Builder().build());
    // Five seconds of looper time lets any delayed follow-up run, so the count below proves the
    // txnForm script went out once and was not repeated.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertTrue(scripts.get(before).contains("r.classList.remove('kb-open');"));
    assertEquals(1, Page.count("getElementById('txnForm')"));
    assertTrue(scripts.get(before).contains("getElementById('txnForm')"));
  }

  @Test
  public void windowChromeIsLightWithDarkStatusIcons() {
    MainActivity app = StartExample.startApp().get();
    View decor = app.getWindow().getDecorView();
    // The decor background must be the opaque colour 0xFFF7F8FA.
    assertEquals(0xFFF7F8FA, ((ColorDrawable) decor.getBackground()).getColor());
    assertTrue(WindowCompat.getInsetsController(app.getWindow(), decor).isAppearanceLightStatusBars());
  }

  @Test
  public void pauseLetsThePageFlush() {
    ActivityController<MainActivity> app = StartExample.startApp();
    app.pause();
    // Pausing asks the page to run window.__heliFlush if the page defined it.
    assertTrue(lastScript().contains("var m=window.__heliFlush;if(m)m();"));
  }
}
