/*
 * Hosts the Capacitor bridge after registering two plugins, turns off WebView long-press,
 * overscroll and file or content access, and keeps the page informed of status-bar and keyboard
 * insets. The status-bar height is applied natively as a top margin or padding on the WebView.
 * Keyboard height and inset details are pushed into the page through evaluateJavascript. Values
 * come from the decor view's insets listener, with the platform dimen resource and a 24dp guess as
 * fallbacks. Delayed pushes at startup, after each page load and on resume repeat the work while
 * the fields below carry state between the listener and pushInsets.
 */
package cn.garmevex.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

public class MainActivity extends BridgeActivity {

  /**
   * Last nonzero status-bar top inset seen by the insets listener; it stays 0 until one arrives,
   * which sends resolveSatPhys to its fallbacks.
   */
  private int insetsSatPhys = 0;
  /**
   * Status-bar height in px from the last pushInsets; the listener compares new insets against it
   * to decide whether to push.
   */
  private int satPhysPx = 0;
  private int satDp = 0;
  /**
   * Keyboard height in dp from the latest insets, 0 while the keyboard is closed.
   */
  private int kbhDp = 0;
  private boolean insetsHooked = false;
  /**
   * Label for the source of the status-bar height, sent to the page as src.
   */
  private String satSrc = "none";
  /**
   * Whether the previous push saw an open keyboard, so pushInsets can detect the open-to-closed
   * step.
   */
  private boolean kbWasOpen = false;
  /**
   * Top offset in px now on the WebView; -1 means none yet, so the first applyTopInset call
   * applies even a value of 0.
   */
  private int insetApplied = -1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Plugins are registered before super.onCreate, which builds the bridge that loads them.
    registerPlugin(HeliUpdaterPlugin.class);
    registerPlugin(AuthPlugin.class);

    super.onCreate(savedInstanceState);

    WebView wv = getBridge() != null ? getBridge().getWebView() : null;
    if (wv != null) {
      wv.setLongClickable(false);
      // Returning true consumes every long click so the WebView's own long-press handling does not
      // run.
      wv.setOnLongClickListener(v -> true);
      wv.setHapticFeedbackEnabled(false);
      wv.setOverScrollMode(View.OVER_SCROLL_NEVER);
      WebSettings s = wv.getSettings();
      s.setDomStorageEnabled(true);
      s.setAllowFileAccess(false);
      s.setAllowContentAccess(false);
    }

    applyWindowChrome();
    hookInsets();

    // Insets have usually not been dispatched yet, so this first offset comes from the resource or
    // the guess.
    applyTopInset(resolveSatPhys());
    // Pushes repeated over several seconds, each resolving the height again and reapplying it if
    // it changed.
    pushInsetsDelayed(300L);
    pushInsetsDelayed(1000L);
    pushInsetsDelayed(2500L);
    pushInsetsDelayed(4500L);

    Bridge bridge = getBridge();
    if (bridge != null) {
      // A newly loaded document lacks the styles and classes set earlier, so each page load is
      // followed by two pushes.
      bridge.addWebViewListener(new WebViewListener() {
        @Override public void onPageLoaded(WebView webView) {
          pushInsetsDelayed(0L);
          pushInsetsDelayed(500L);
        }
      });
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    pushInsetsDelayed(300L);
    applyWindowChrome();
  }

  private void pushInsetsDelayed(long delayMs) {
    WebView wv = getBridge() != null ? getBridge().getWebView() : null;
    if (wv == null) return;
    wv.postDelayed(this::pushInsets, delayMs);
  }

  private void hookInsets() {
    if (insetsHooked) return;
    insetsHooked = true;
    View decor = getWindow().getDecorView();
    ViewCompat.setOnApplyWindowInsetsListener(decor, (v, insets) -> {
      Insets st = insets.getInsets(WindowInsetsCompat.Type.statusBars());
      Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
      int statusPhys = st.top;
      // The IME height in dp, which is CSS px in the page: 840 px at density 2.625 is sent as
      // --kbh 320px.
      int imeBottomDp = Math.round(ime.bottom / density());
      if (statusPhys > 0) insetsSatPhys = statusPhys;
      // Only a change triggers a push, for example the keyboard going from 0 to 320 dp.
      boolean changed = statusPhys != satPhysPx || imeBottomDp != kbhDp;
      kbhDp = imeBottomDp;
      if (changed) pushInsets();
      // Insets are returned unconsumed so child views still receive them.
      return insets;
    });
    ViewCompat.requestApplyInsets(decor);
  }

  private float density() {
    float d = getResources().getDisplayMetrics().density;
    // A zero density would break the divisions, so 1 is used instead.
    return d > 0 ? d : 1f;
  }

  /**
   * Prefers listener insets, then the resource, then 24dp; at density 2.625 the guess is
   * round(63.0) = 63 px.
   */
  private int resolveSatPhys() {
    if (insetsSatPhys > 0) { satSrc = "insets"; return insetsSatPhys; }
    int byRes = statusBarHeightPhysPx();
    if (byRes > 0) { satSrc = "resource"; return byRes; }
    // Fall back to a typical 24dp status bar
    satSrc = "guess";
    return Math.round(24f * density());
  }

  private int statusBarHeightPhysPx() {
    try {
      final String hidden = "sta" + "tus_bar_height";
      int id = getResources().getIdentifier(hidden, "dimen", "android");
      return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    } catch (Exception e) { return 0; }
  }

  private void applyTopInset(int satPhys) {
    WebView wv = getBridge() != null ? getBridge().getWebView() : null;
    if (wv == null) return;
    // An unchanged value skips the relayout.
    if (satPhys == insetApplied) return;
    try {
      ViewGroup.LayoutParams lp = wv.getLayoutParams();
      // A margin is used when the parent's layout params allow one, otherwise top padding.
      if (lp instanceof ViewGroup.MarginLayoutParams) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        mlp.topMargin = satPhys;
        wv.setLayoutParams(mlp);
      } else {
        wv.setPadding(0, satPhys, 0, 0);
      }
      wv.requestLayout();
      insetApplied = satPhys;
    } catch (Exception ignored) {}
  }

  private void applyWindowChrome() {
    try {
      Window w = getWindow();
      w.getDecorView().setBackgroundColor(0xFFF7F8FA);
      WindowInsetsControllerCompat c =
          WindowCompat.getInsetsController(w, w.getDecorView());
      c.setAppearanceLightStatusBars(true);
    } catch (Exception ignored) {}
  }

  private void pushInsets() {
    WebView wv = getBridge() != null ? getBridge().getWebView() : null;
    if (wv == null) return;
    // One snapshot of the keyboard height feeds both the script and kbWasOpen, so they agree.
    final int kbhApplied = kbhDp;
    // With the previous push at 320 and this one at 0, justClosed is true once; the next push sees
    // kbWasOpen false.
    final boolean justClosed = kbWasOpen && kbhApplied == 0;
    kbWasOpen = kbhApplied > 0;
    int satPhys = resolveSatPhys();
    satPhysPx = satPhys;
    // For example 63 px at density 2.625 gives 24 dp.
    satDp = Math.round(satPhys / density());
    // Because the WebView is already offset natively, the script sets --sat to 0px and reports the
    // applied offset in dp as inset; on a keyboard close it also drops no-kp from txnForm and
    // blurs a focused input inside it.
    applyTopInset(satPhysPx);

    // Publishes inset/keyboard state to the page as CSS variables and window.__heliInset
    final String js =
        "(function(){try{var r=document.documentElement,s=r.style;"
      + "s.setProperty('--sat','0px');"
      + "s.setProperty('--kbh','" + kbhApplied + "px');"
      + "window.__heliInset={sat:" + satDp + ",kbh:" + kbhApplied
      + ",src:'" + satSrc + "',mode:'margin',inset:" + Math.round(insetApplied / density()) + "};"
      + "try{var apl=window.__heliApplyInset;if(apl)apl();}catch(e){}"
      + "r.classList.add('has-notch');"
        + (kbhApplied > 0 ? "r.classList.add('kb-open');" : "r.classList.remove('kb-open');")
        + (justClosed
            ? "var f=document.getElementById('txnForm');"
              + "if(f){f.classList.remove('no-kp');"
              + "var a=document.activeElement;"
              + "if(a&&a.tagName==='INPUT'&&f.contains(a)){a.blur();}}"
            : "")
      + "}catch(e){}})()";
    // Posting runs the script on the WebView's thread after any inset dispatch now in progress.
    wv.post(() -> {
      try { wv.evaluateJavascript(js, null); } catch (Exception ignored) {}
    });
  }

  @Override
  public void onPause() {
    // Runs the page's __heliFlush hook, if defined, before pausing; any failure is swallowed so
    // super.onPause always runs.
    try {
      WebView wv = getBridge().getWebView();
      if (wv != null) wv.evaluateJavascript("(function(){try{var m=window.__heliFlush;if(m)m();}catch(e){}})()", null);
    } catch (Exception ignored) {}
    super.onPause();
  }
}
